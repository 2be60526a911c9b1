/*
 * Shows a toast with the set text and duration, then continues the chain at once, because show
 * does not wait for the toast to disappear.
 */
package hu.bridatia.M2MApp.model.action;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast action model
 */
public class MTWToastAction extends MTWAction {

	private String text;
	/**
	 * If never set it stays 0, which is the value of Toast.LENGTH_SHORT.
	 */
	private int duration;

	@Override
	public void execute(Context context) {
		Toast.makeText(context, text, duration).show();

		if (nextAction != null)
			nextAction.execute(context);
	}

	/**
	 * Set the text of the toast
	 * 
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Set the duration, Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	 * 
	 * @param duration
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
