package hu.bridatia.M2MApp.model.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import hu.bridatia.M2MApp.global.Global;

/**
 * Confirm action model
 * 
 * 
 * 
 */
public class MTWConfirmAction extends MTWAction {

	private String text;
	private String title;
	private String okLabel;
	private String cancelLabel;
	private MTWAction okAction;
	private MTWAction cancelAction;
	
	private String okActionId;
	private String cancelActionId;

	@Override
	public void execute(final Context context) {

		// An action given by id is resolved on every run; one set through setOkAction or
		// setCancelAction is kept.
		if (okActionId != null)
			okAction = Global.getInstance().getActionById(okActionId);
		if (cancelActionId != null)
			cancelAction = Global.getInstance().getActionById(cancelActionId);

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(text).setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Called without a null check, so an ok action must be given, by id or directly.
				okAction.execute(context);

			}
		});

		// The cancel button appears only for a non-empty label. Without one, cancelAction is never
		// run.
		if (cancelLabel != null && !"".equals(cancelLabel)) {
			builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelAction.execute(context);

				}
			});
		}

		// Nothing follows the dialog here. The chain continues only through the pressed button's
		// action.
		builder.show();

	}

	/**
	 * Set the confirm dialog's title
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Set the confirm dialog's text
	 * 
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Set the ok button's label
	 * 
	 * @param okLabel
	 */
	public void setOkLabel(String okLabel) {
		this.okLabel = okLabel;
	}

	/**
	 * Set the cancel button's label
	 * 
	 * @param cancelLabel
	 */
	public void setCancelLabel(String cancelLabel) {
		this.cancelLabel = cancelLabel;
	}

	/**
	 * Set the ok action
	 * 
	 * @param okAction
	 */
	public void setOkAction(MTWAction okAction) {
		this.okAction = okAction;
	}

	/**
	 * Set the cancel action
	 * 
	 * @param cancelAction
	 */
	public void setCancelAction(MTWAction cancelAction) {
		this.cancelAction = cancelAction;
	}

	public void setOkActionId(String okActionId) {
		this.okActionId = okActionId;
	}

	public void setCancelActionId(String cancelActionId) {
		this.cancelActionId = cancelActionId;
	}
}
