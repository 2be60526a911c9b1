/*
 * Keeps process-wide state shared across screens: the current page and its back history, the
 * foreground activity, the selected app ids, an image disk cache and device parameters for request
 * URLs. The constructor publishes the instance to MTWUtil.mtwApplication so other code can reach
 * it statically. setCurrentPage and goToPreviousPage together act as a navigation stack.
 * refreshApplication reloads the current page and restarts the page screen.
 */
package hu.bridatia.M2MApp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;

import hu.bridatia.M2MApp.cache.DiskLruImageCache;
import hu.bridatia.M2MApp.model.widget.MTWPage;
import hu.bridatia.M2MApp.service.IServiceTaskCompleted;
import hu.bridatia.M2MApp.service.JSONService;
import hu.bridatia.M2MApp.util.MTWUtil;

import java.util.HashMap;
import java.util.Stack;

public class MTWApplication extends Application {
	private Stack<MTWPage> pageStack = new Stack<MTWPage>();
	private MTWPage currentPage;
	private Activity currentActivity;
	private String selectedAppId;
	private String selectedAppRootId;
	private DiskLruImageCache imageCache;
	private HashMap<String, MTWPage> pages;
	private String deviceString = "";
	private int deviceId = 0;
	private int softwareId = 0;

	/**
	 * Created in the constructor, so it posts to the thread that builds the Application, the main
	 * thread.
	 */
	Handler mMainThreadHandler = null;

	public MTWPage getCurrentPage() {
		// Never returns null; with no page set, callers get a new empty MTWPage.
		return currentPage != null ? currentPage : new MTWPage();
	}

	/**
	 * Creates a 100 MB cache storing PNGs at quality 100, only once; downloadBitmap and getBitmap
	 * need it to exist first.
	 */
	public void initCache() {
		if (imageCache == null) {
			imageCache = new DiskLruImageCache(getApplicationContext(),
					"apwimagecache", 100 * 1024 * 1024, Bitmap.CompressFormat.PNG, 100);
		}
	}

	public void downloadBitmap(String url) {
		imageCache.downloadImage(url);
	}

	public Bitmap getBitmap(String url) {
		// The cache key is built only from the URL text starting at "userid=". That text is Base64
		// URL-safe encoded, lowercased, and '=' and newlines become '-'.
		String key = Base64.encodeToString(url.substring(url.indexOf("userid=")).getBytes(),
				Base64.URL_SAFE).toLowerCase().replace("=", "-").replace("\n", "-").trim();
		return imageCache.getBitmap(key);
	}

	public MTWApplication() {
		mMainThreadHandler = new Handler();
		MTWUtil.mtwApplication = this;
	}

	public void setCurrentPage(MTWPage currentPage) {
		// Example: setting A then B leaves B current and A stacked; goToPreviousPage then restores
		// A, and a second call sets null.
		if (this.currentPage != null) {
			pageStack.push(this.currentPage);
		}
		this.currentPage = currentPage;
	}

	public HashMap<String, MTWPage> getPages() {
		return pages;
	}

	public void setPages(HashMap<String, MTWPage> pages) {
		this.pages = pages;
	}

	public void goToPreviousPage() {
		if (!pageStack.empty()) {
			currentPage = pageStack.pop();
		} else {
			currentPage = null;
		}
	}

	public void refreshApplication(String message) {
		// Runs on the main thread because the completion callback starts and finishes activities.
		// It needs currentActivity to be set.
		mMainThreadHandler.post(new Runnable() {
			public void run()
			{
				if (currentPage != null) {
					JSONService.getPage(MTWApplication.this, currentPage.getId(), null,
							null, new IServiceTaskCompleted<MTWPage>() {
						public void onCompleted(MTWPage result) {
							// replaces the page in place, so the history gets no stale copy of it
							currentPage = result;
							Intent intent = new Intent(currentActivity,
									MTWPageParserActivity.class);
							currentActivity.startActivity(intent);
							currentActivity.overridePendingTransition(
									android.R.anim.fade_in, android.R.anim.fade_out);
							currentActivity.finish();
						}
					});
				}
			}
		});
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public String getSelectedAppRootId() {
		return selectedAppRootId;
	}

	public void setSelectedAppRootId(String selectedAppRootId) {
		this.selectedAppRootId = selectedAppRootId;
	}

	public String getSelectedAppId() {
		return selectedAppId;
	}

	public void setSelectedAppId(String selectedAppId) {
		this.selectedAppId = selectedAppId;
	}

	public String getDeviceString() {
		return deviceString;
	}

	public void setDeviceString(String deviceString) {
		this.deviceString = deviceString;
	}

	@Override
	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public int getSoftwareId() {
		return softwareId;
	}

	public void setSoftwareId(int softwareId) {
		this.softwareId = softwareId;
	}

	public String getFullParamDeviceString() {
		String tmp = "";
		if (deviceString != null
				&& !"".equals(deviceString.trim())) {
			// The string holds query parameters already, so it is appended as it is.
			tmp = "?" + deviceString;
		} else {
			tmp = "";
		}
		return tmp;
	}

	public String getPartParamDeviceString() {
		String tmp = "";
		if (deviceString != null
				&& !"".equals(deviceString.trim())) {
			tmp = "&" + deviceString;
		} else {
			tmp = "";
		}
		return tmp;
	}

	public String getDeviceIdString() {
		String tmp = "";
		// Both ids must be non-zero. For example, 12 and 3 give "&device_id=12&software_id=3", and
		// otherwise the result is empty.
		if (deviceId != 0 && softwareId != 0) {
			tmp = "&device_id=" + deviceId + "&software_id="
					+ softwareId;
		} else {
			tmp = "";
		}
		return tmp;
	}

}
