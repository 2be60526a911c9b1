/*
 * Chooses and runs one of two follow-up actions by testing the value an expression evaluates to,
 * through MTWUtil.getValueOfExpression, against a fixed condition value. Branch actions may be set
 * directly or by id; ids are resolved through Global on the first execute, and the result is
 * cached in the action fields.
 */
package hu.bridatia.M2MApp.model.action;

import android.content.Context;

import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.util.MTWUtil;

/**
 * Condition action model
 * 
 * 
 * 
 */
public class APWConditionAction extends MTWAction {

	private MTWAction trueAction;
	private MTWAction falseAction;

	private String trueActionId;
	private String falseActionId;

	private String expression;
	private String conditionValue;

	/**
	 * Must be set before execute, because the switch runs on it.
	 */
	private MTWConditionAction.ConditionType conditionType;

	@Override
	public void execute(Context context) {


		// A branch that was set by setTrueAction, or resolved on an earlier run, is kept; the id
		// is only looked up while the field is still null.
		if (trueAction == null)
			trueAction = Global.getInstance().getActionById(trueActionId);

		if (falseAction == null)
			falseAction = Global.getInstance().getActionById(falseActionId);

		// If either id does not resolve, neither branch runs and execute ends quietly.
		if (trueAction == null || falseAction == null)
			return;

		switch (conditionType) {
		case EQUALS:
			// EQUALS and NOTEQUALS call equals on conditionValue, so a null evaluated value counts
			// as not equal; the other cases call methods on the evaluated value itself, so that
			// value must not be null.
			if (conditionValue.equals(MTWUtil.getValueOfExpression(expression, context)))
				trueAction.execute(context);
			else
				falseAction.execute(context);

			break;
		case NOTEQUALS:
			if (!conditionValue.equals(MTWUtil.getValueOfExpression(expression, context)))
				trueAction.execute(context);
			else
				falseAction.execute(context);

			break;
		case CONTAINS:
			if (MTWUtil.getValueOfExpression(expression, context).contains(conditionValue))
				trueAction.execute(context);
			else
				falseAction.execute(context);

			break;
		case NOTCONTAINS:
			if (!MTWUtil.getValueOfExpression(expression, context).contains(conditionValue))
				trueAction.execute(context);
			else
				falseAction.execute(context);

			break;
		case STARTSWITH:
			// Example: an evaluated value of "abc123" with conditionValue "abc" runs trueAction
			// here, while ENDSWITH would run falseAction.
			if (MTWUtil.getValueOfExpression(expression, context).startsWith(conditionValue))
				trueAction.execute(context);
			else
				falseAction.execute(context);

			break;
		case ENDSWITH:
			if (MTWUtil.getValueOfExpression(expression, context).endsWith(conditionValue))
				trueAction.execute(context);
			else
				falseAction.execute(context);

			break;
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
	 * Set the condition's expression
	 * 
	 * @param expression
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * Set the condition type
	 * 
	 * @param conditionType
	 */
	public void setConditionType(MTWConditionAction.ConditionType conditionType) {
		this.conditionType = conditionType;
	}

	public void setTrueActionId(String trueActionId) {
		this.trueActionId = trueActionId;
	}

	public void setFalseActionId(String falseActionId) {
		this.falseActionId = falseActionId;
	}
}
