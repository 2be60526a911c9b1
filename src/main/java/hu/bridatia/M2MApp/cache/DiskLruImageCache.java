/*
 * Fetches images over the network, recompresses them with the format and quality given at
 * construction, and stores them in a DiskLruCache folder under the app's cache directory.
 * getBitmap decodes them back by key. Both methods do network or disk I/O on the calling thread
 * and block it.
 */
package hu.bridatia.M2MApp.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Images downloaded from the server, kept on disk in the app's cache folder. An image is stored
 * under the key that MTWApplication.getBitmap derives from the same url.
 */
public class DiskLruImageCache {

	private static final String TAG = "DiskLruImageCache";

	private DiskLruCache diskCache;
	private Bitmap.CompressFormat compressFormat;
	private int compressQuality;

	/**
	 * Opens the cache with app version 1, one value per entry and diskCacheSize as the byte limit;
	 * if opening throws, diskCache stays null and the failure is only logged.
	 */
	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
			Bitmap.CompressFormat compressFormat, int quality) {
		this.compressFormat = compressFormat;
		this.compressQuality = quality;
		try {
			diskCache = DiskLruCache.open(new File(context.getCacheDir(), uniqueName), 1, 1,
					diskCacheSize);
		} catch (IOException e) {
			Log.e(TAG, "cache not opened", e);
		}
	}

	/**
	 * Downloads the image and stores it; a url that gives no image stores nothing.
	 */
	public void downloadImage(String url) {
		// The key is the Base64 of the url from "userid=" on, lowercased, with '=' and line breaks
		// turned into '-'. It then holds only lowercase letters, digits, '-' and '_'. For example
		// "userid=5" encodes to dXNlcmlkPTU= and becomes dxnlcmlkptu- before any line break is
		// replaced.
		String key = Base64.encodeToString(url.substring(url.indexOf("userid=")).getBytes(),
				Base64.URL_SAFE).toLowerCase().replace("=", "-").replace("\n", "-").trim();
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream gives null for data it cannot decode as an image, and then no entry is
			// written.
			if (bitmap != null) {
				DiskLruCache.Editor editor = diskCache.edit(key);
				// Index 0 is the entry's only value; commit publishes it and replaces any earlier
				// image under the same key.
				OutputStream out = editor.newOutputStream(0);
				bitmap.compress(compressFormat, compressQuality, out);
				out.close();
				editor.commit();
			}
		} catch (Exception e) {
			Log.e(TAG, "image not stored: " + url, e);
		}
	}

	/**
	 * @return the stored image, or null when there is none
	 */
	public Bitmap getBitmap(String key) {
		try {
			// get returns null for a key that was never committed or has been evicted, and the
			// method then falls through to null.
			DiskLruCache.Snapshot snapshot = diskCache.get(key);
			if (snapshot != null) {
				Bitmap bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
				// The snapshot is closed only after decoding, because the decoder reads from its
				// stream.
				snapshot.close();
				return bitmap;
			}
		} catch (IOException e) {
			Log.e(TAG, "image not read: " + key, e);
		}
		return null;
	}
}
