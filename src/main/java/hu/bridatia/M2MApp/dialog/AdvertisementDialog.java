/*
 * Shows a full-screen ad image with a countdown label, then reports completion through
 * AdvertisementDialogCallback and dismisses itself. onCreate wires up the views and starts a
 * background thread that ticks once a second and posts each tick to a Handler on the creating
 * thread, which updates the label or finishes. Cancelling the dialog clears the shared handler and
 * the callback, which stops the ticks from reaching the UI and suppresses the completion call.
 */
package hu.bridatia.M2MApp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import hu.bridatia.M2MApp.R;

import java.util.Random;

public class AdvertisementDialog extends Dialog implements DialogInterface.OnCancelListener{

	TextView tv_counter;
	ImageView iv;	
	Drawable image;
	int timeLeft;
	/**
	 * Static, so it is shared by all instances: each new dialog's timingFunction overwrites it,
	 * and a cancel clears it for all of them.
	 */
	private static Handler handler;
	AdvertisementDialogCallback callback;
	/**
	 * In milliseconds; with one-second ticks this gives four messages.
	 */
	private static final int TIMEOUT = 4000;

	/**
	 * Default ad dialog constructor
	 * 
	 * @param context		current context to create dialog
	 * @param img			images which created from bitmap
	 * @param callback		callback as interface
	 * 						which needs implement adShowDone()
	 */
	public AdvertisementDialog(Context context, Drawable img, AdvertisementDialogCallback callback) {
		// The dialog is cancelable with no listener at first; the dialog then registers itself as
		// the listener below.
		super(context, true, (DialogInterface.OnCancelListener) null);
		
		// A null image is replaced with a random demo drawable.
		if(img==null)
			img = demoImage();
		
		if(img != null)
			image = img;
		
		this.callback = callback;
		setOnCancelListener(this);
	}
	
	private Drawable demoImage(){
		Random r = new Random();
		// nextInt(3) returns 0 to 2, one index for each of the three demo drawables.
		int index = r.nextInt(3);

	    return getContext().getResources().getDrawable(new int[]{R.drawable.demo_ad_1,R.drawable.demo_ad_2,R.drawable.demo_ad_3}[index]);
	    
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_advertisement);

		setUIReferences();
		setDialogFunctions();
		timingFunction();
		super.onCreate(savedInstanceState);
	}
	
	private void setUIReferences(){
		iv = (ImageView)findViewById(R.id.iv_adv_dialog_img);

		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = "http://www.sample-vendor.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				getContext().startActivity(i);
			}
		});
		tv_counter = (TextView)findViewById(R.id.tv_adv_dialog_counter);
	}
	
	private void setDialogFunctions(){
		if(image!=null)
			iv.setImageDrawable(image);
	}
	
	private void timingFunction(){

		// A Handler built without a Looper binds to the thread that creates it, here the one
		// running onCreate, so handleMessage can touch the views.
		handler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				// Tracing the 4000 ms start: the ticks arrive at 3000, 2000 and 1000, which show
				// 3, 2 and 1 seconds, and the tick at 0 finishes the dialog.
				if (timeLeft > 0) {
					tv_counter.setText(tv_counter.getResources().getString(R.string.loading_app) + " " + timeLeft/1000 + " " + tv_counter.getResources().getString(R.string.loading_app_sec));
				} else{
					// The callback fires only while the dialog is still on screen, and dismiss
					// follows in either case.
					if(callback!=null && isShowing())
						callback.adShowDone();					
					dismiss();
				}
			}
		};
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				try {
					timeLeft = TIMEOUT;
					while (timeLeft > 0) {

							// Each second is spent sleeping before the decrement, so the first
							// label appears about one second after creation.
							Thread.sleep(1000);
						// counted down before the tick is sent, so the last tick reads 0
						timeLeft = timeLeft - 1000;
							// handler is cleared when the dialog gets cancelled
							Handler currentHandler = handler;
							if (currentHandler != null)
								currentHandler.sendMessage(new Message());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		};
		new Thread(thread).start();
	}

	@Override
	public void onBackPressed() {
		// cancel() runs onCancel first, so the callback is cleared before the ad can report itself
		// as done.
		this.cancel();
		super.onBackPressed();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// With the callback gone, a tick that is already queued can still dismiss the dialog, but
		// it cannot report completion.
		this.callback = null;
		this.handler = null;
	}
}
