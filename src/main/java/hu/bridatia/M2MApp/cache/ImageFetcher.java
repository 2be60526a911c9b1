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
	 * Downloads url and shows it in imageView, scaled to width x height when both are above 0.
	 * progressView, if given, is hidden once the image is shown, and onLoaded then runs.
	 */
	public void loadImage(final String url, final ImageView imageView, final int width,
			final int height, final View progressView, final Runnable onLoaded) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null && width > 0 && height > 0) {
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					}
					final Bitmap result = bitmap;
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(result);
							if (progressView != null)
								progressView.setVisibility(View.GONE);
							if (onLoaded != null)
								onLoaded.run();
						}
					});
				} catch (Exception e) {
					Log.e("ImageFetcher", "image not loaded: " + url, e);
				}
			}
		}).start();
	}
}
