package hu.bridatia.M2MApp.model.action;

import android.content.Context;
import android.util.Log;

import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.util.MTWUtil;

/**
 * Set session parameter action model
 * 
 * 
 * 
 */
public class MTWSetSessionParameterAction extends MTWAction {

	private String parameterPath;
	private String parameterValue;

	@Override
	public void execute(Context context) {
		
		// parameterValue is an expression. It is evaluated against context, and that result, not
		// the raw text, is stored at parameterPath.
		Log.i("APWSetSessionAction", "parameter path: " + parameterPath + ", value: " + parameterValue);

		// set the value to the session property
		Global.getInstance().setSessionPropertyByPath(parameterPath, MTWUtil.getValueOfExpression(parameterValue, context), context);
		
		// This runs after the session property is written, so the next action sees the new value.
		if (nextAction != null)
			nextAction.execute(context);

	}
	/**
	 * Set parameter path
	 * 
	 * @param parameterPath
	 */
	public void setParameterPath(String parameterPath) {
		this.parameterPath = parameterPath;
	}

	/**
	 * Set parameter value
	 * 
	 * @param parameterValue
	 */
	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}

}
