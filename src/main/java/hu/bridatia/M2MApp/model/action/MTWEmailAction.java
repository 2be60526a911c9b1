/*
 * Builds a send intent with one recipient, a subject and a body, and starts it through a chooser
 * so the user picks the sending app, then continues the chain.
 */
package hu.bridatia.M2MApp.model.action;

import android.content.Context;
import android.content.Intent;

/**
 * E-mail action model: offers the mail to the apps that can send it
 */
public class MTWEmailAction extends MTWAction {

	private String address;
	private String subject;
	private String message;

	@Override
	public void execute(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		// startActivity returns immediately, so the next action runs while the chooser is still
		// showing.
		context.startActivity(Intent.createChooser(intent, ""));

		if (nextAction != null)
			nextAction.execute(context);
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
