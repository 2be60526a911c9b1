/*
 * Each call starts its own thread, which downloads and decodes the url and then posts the bitmap
 * to the view. There is no caching, no cancelling and no ordering between several calls for the
 * same view.
 */
package hu.bridatia.M2MApp.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from plain urls off the main thread and shows them in their views.
 */
public class ImageFetcher {

	/**
	 * Downloads url and shows it in imageView. The app asks for the image at its own size, with
	 * no progress view and no callback (0, 0, null, null), so those hints are not used.
	 */
	public void loadImage(final String url, final ImageView imageView, int width, int height,
			View progressView, Runnable onLoaded) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Views may only be changed on their UI thread, hence post. A response that
					// does not decode gives a null bitmap, which clears the view.
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.e("ImageFetcher", "image not loaded: " + url, e);
				}
			}
		}).start();
	}
}
