/*
 * Serves as the base for background tasks that produce a JSONObject; subclasses supply
 * doInBackground. Around that work it shows an optional progress bar and an optional message
 * TextView. The TextView is looked up by id in the parent activity, which is set only when the
 * context is an Activity. When the task finishes it gives the result to the handler and then hides
 * both views.
 */
package hu.bridatia.M2MApp.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

public abstract class GenericServiceTask<T> extends
		AsyncTask<Object, Long, JSONObject> {
	private static ProgressDialog progressDialog = null;
	private IServiceTaskCompleted<JSONObject> handler;
	private Context context;
	private Activity parent;
	private ProgressBar pb;
	private int progressMessageId = 0;

	public GenericServiceTask(Context context,
			IServiceTaskCompleted<JSONObject> handler, ProgressBar pb,
			int progressMessageId) {
		this.handler = handler;
		this.context = context;
		this.pb = pb;
		this.progressMessageId = progressMessageId;
		if (this.context instanceof Activity) {
			this.parent = (Activity) this.context;
		}
	}

	@Override
	protected void onPreExecute() {
		if (this.pb != null) {
			this.pb.setVisibility(View.VISIBLE);
		}
		// Id 0 means there is no message view. Any other id is looked up in the parent activity.
		if (this.progressMessageId != 0) {
			TextView text = (TextView) this.parent.findViewById(progressMessageId);
			if (text != null) {
				text.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected abstract JSONObject doInBackground(Object... args);

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// The handler is called before the progress views are hidden, and it must not be null.
		this.handler.onCompleted(result);
		if (this.pb != null) {
			this.pb.setVisibility(View.GONE);
		}
		if (this.progressMessageId != 0) {
			TextView text = (TextView) this.parent.findViewById(progressMessageId);
			if (text != null) {
				text.setVisibility(View.GONE);
				text.setText("");
			}
		}
	}

	/**
	 * Applies to the one dialog shared by all tasks. It does nothing if no dialog exists or it is
	 * already hidden.
	 */
	public static void hideDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
