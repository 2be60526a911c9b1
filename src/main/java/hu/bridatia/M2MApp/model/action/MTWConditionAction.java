/*
 * Chooses and runs one of two follow-up actions by reading a string from a JSON object at a data
 * path, through MTWUtil.getContentByPath, and testing it against a fixed condition value. The JSON
 * comes in through setJsonData, for instance from MTWJSONServiceAction with a service result.
 * Execute passes it on to any branch that is itself an MTWConditionAction, so chained conditions
 * test the same response. Both branches and the condition type must be set before execute.
 */
package hu.bridatia.M2MApp.model.action;

import android.content.Context;

import hu.bridatia.M2MApp.util.MTWUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Condition action model
 * 
 * 
 * 
 */
public class MTWConditionAction extends MTWAction {

	private MTWAction trueAction;
	private MTWAction falseAction;

	private String conditionValue;
	private String dataPath;

	/**
	 * Must be set before execute; it is replaced from outside whenever a service result arrives or
	 * a parent condition runs.
	 */
	private JSONObject jsonData;

	private ConditionType conditionType;

	/**
	 * Condition types
	 */
	public enum ConditionType {
		/**
		 * Also used by APWConditionAction, which tests an evaluated expression instead of JSON
		 * content.
		 */
		EQUALS, NOTEQUALS, CONTAINS, NOTCONTAINS, STARTSWITH, ENDSWITH
	}

	@Override
	public void execute(Context context) {

		// A nested MTWConditionAction reads the same data, whatever the type.
		if (trueAction instanceof MTWConditionAction)
			((MTWConditionAction) trueAction).setJsonData(jsonData);
		if (falseAction instanceof MTWConditionAction)
			((MTWConditionAction) falseAction).setJsonData(jsonData);

		// If getContentByPath throws JSONException, neither branch runs and the exception is
		// dropped.
		try {
			switch (conditionType) {
			case EQUALS:
				// The content is the receiver in every comparison, so CONTAINS with content
				// "error: timeout" and conditionValue "timeout" runs trueAction.
				if (MTWUtil.getContentByPath(jsonData, dataPath).equals(conditionValue)) {
					trueAction.execute(context);
				} else {
					falseAction.execute(context);
				}

				break;
			case NOTEQUALS:
				if (!MTWUtil.getContentByPath(jsonData, dataPath).equals(conditionValue))
					trueAction.execute(context);
				else
					falseAction.execute(context);

				break;
			case CONTAINS:
				if (MTWUtil.getContentByPath(jsonData, dataPath).contains(conditionValue))
					trueAction.execute(context);
				else
					falseAction.execute(context);

				break;
			case NOTCONTAINS:
				if (!MTWUtil.getContentByPath(jsonData, dataPath).contains(conditionValue))
					trueAction.execute(context);
				else
					falseAction.execute(context);

				break;
			case STARTSWITH:
				if (MTWUtil.getContentByPath(jsonData, dataPath).startsWith(conditionValue))
					trueAction.execute(context);
				else
					falseAction.execute(context);

				break;
			case ENDSWITH:
				if (MTWUtil.getContentByPath(jsonData, dataPath).endsWith(conditionValue))
					trueAction.execute(context);
				else
					falseAction.execute(context);

				break;
			}
		} catch (JSONException e) {

		}

	}

	/**
	 * Set the true action
	 * 
	 * @param trueAction
	 */
	public void setTrueAction(MTWAction trueAction) {
		this.trueAction = trueAction;
	}

	/**
	 * Set the false action
	 * 
	 * @param falseAction
	 */
	public void setFalseAction(MTWAction falseAction) {
		this.falseAction = falseAction;
	}

	/**
	 * Set the condition's value
	 * 
	 * @param conditionValue
	 */
	public void setConditionValue(String conditionValue) {
		this.conditionValue = conditionValue;
	}

	/**
	 * Set the condition's data path
	 * 
	 * @param dataPath
	 */
	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	/**
	 * Set the condition's json data
	 * 
	 * @param jsonData
	 */
	public void setJsonData(JSONObject jsonData) {
		this.jsonData = jsonData;
	}

	/**
	 * Set the condition type
	 * 
	 * @param conditionType
	 */
	public void setConditionType(ConditionType conditionType) {
		this.conditionType = conditionType;
	}
}
