/*
 * Shows an AlertDialog built from the three strings set through the setters, then continues the
 * chain.
 */
package hu.bridatia.M2MApp.model.action;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Message dialog action model: an alert titled by its dialog type, with one button
 */
public class MTWDialogAction extends MTWAction {

	private String dialogType;
	private String message;
	private String buttonLabel;

	@Override
	public void execute(Context context) {
		// A null listener on the positive button makes it only dismiss the dialog.
		new AlertDialog.Builder(context).setTitle(dialogType).setMessage(message)
				.setPositiveButton(buttonLabel, null).show();

		// show does not block, so the next action runs at once while the dialog is still open, not
		// after the button is pressed.
		if (nextAction != null)
			nextAction.execute(context);
	}

	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setButtonLabel(String buttonLabel) {
		this.buttonLabel = buttonLabel;
	}
}
