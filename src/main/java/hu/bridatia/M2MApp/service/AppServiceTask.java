/*
 * Loads an application definition as a JSON string in the background and pre-fetches the resources
 * it refers to. In doInBackground the JSON comes from one of three places: MTWMockupSensor when
 * appRootId is -1, a result passed in as firstResult, or a request to page.php. Unless the task is
 * forced from the network, the JSON is written to APWApplicationCacheDao. The cache is also used
 * when the device is offline or anything fails. Then each page is scanned for "content:" and
 * "img:" references. Content strings are saved into the shared content map and bitmaps are
 * downloaded, and each step ticks the wrapping progress bar. onPostExecute hides the bars and
 * passes the JSON, or null, to the handler.
 */
package hu.bridatia.M2MApp.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import hu.bridatia.M2MApp.MTWActivity;
import hu.bridatia.M2MApp.database.dao.APWApplicationCacheDao;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.util.MTWUtil;
import hu.bridatia.M2MApp.util.mockup.MTWMockupSensor;

import java.util.HashMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServiceTask extends AsyncTask<Object, Long, String> {

	private Activity activity;
	private ProgressBar pb;
	private ProgressBar pbar;
	private IServiceTaskCompleted<String> handler;
	private HashMap<String, String> content;
	private long appRootId;
	private long appId;
	private boolean forcedFromNet;
	private String firstResult;
	private boolean published;

	public AppServiceTask(Activity activity, long appRootId, ProgressBar pb,
			ProgressBar pbar, HashMap<String, String> content,
			IServiceTaskCompleted<String> handler, boolean forcedFromNet,
			long appId, String firstResult, boolean published) {
		this.activity = activity;
		this.handler = handler;
		this.appRootId = appRootId;
		this.pb = pb;
		this.pbar = pbar;
		this.content = content;
		this.forcedFromNet = forcedFromNet;
		this.appId = appId;
		this.firstResult = firstResult;
		this.published = published;
	}

	@Override
	protected void onPreExecute() {
		// Paired with pageLoadingDone, which both onPostExecute and onCancelled call, so the
		// global loading flag is cleared on either path.
		Global.getInstance().loadingApp();
		if (this.pb != null) {
			this.pb.setVisibility(View.VISIBLE);
		}
		if (this.pbar != null) {
			this.pbar.setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		String ret = null;
		if (MTWUtil.isOnline(this.activity)) {
			// A non-zero appId takes priority over appRootId. For example, with appId 0, appRootId
			// 7 and published true, the query is "app_root_id=7&published=true" followed by the
			// device id string.
			String url = (this.appId != 0) ? "http://"
					+ Global.getServerUrl(this.activity) + "/mtw/page.php?"
					+ "app_id=" + this.appId + MTWUtil.mtwApplication.getDeviceIdString() :
					"http://" + Global.getServerUrl(this.activity)
							+ "/mtw/page.php?" + "app_root_id="
							+ this.appRootId + (published ? "&published=true" : "")
							+ MTWUtil.mtwApplication.getDeviceIdString();
			APWApplicationCacheDao dao;
			try {
				String resultFromNetwork;
				// appRootId -1 always goes to the network path, so the cache is neither written
				// nor used as a fallback for the result.
				if (this.appRootId == -1) {
					this.forcedFromNet = true;
					resultFromNetwork = MTWMockupSensor.getPageJSON().toString();
				} else if (this.firstResult == null) {
					resultFromNetwork = JSONService.getJSON(this.activity, url);
					// The message is returned unchanged and page scanning is skipped. The finally
					// block still runs and reads the cache, but the value returned stays the
					// message.
					if (resultFromNetwork.equals("No published version for this application!")){
						return resultFromNetwork;
					}							
				} else {
					resultFromNetwork = this.firstResult;
				}
				// Parsing here checks the JSON before it is used or cached. Invalid JSON jumps to
				// the catch, and the finally block then falls back to the cache.
				JSONObject jsonApp = new JSONObject(resultFromNetwork);
				if (this.forcedFromNet) {
					ret = resultFromNetwork;
				} else {
					dao = new APWApplicationCacheDao(this.activity);
					dao.open();
					// The cache update uses the "appid" field from the downloaded JSON. If the
					// update reports false, the previously cached copy is returned instead of the
					// new download.
					if (dao.updateApplication(this.appRootId,
							Long.valueOf(jsonApp.getString("appid")), resultFromNetwork)) {
						ret = resultFromNetwork;
					} else {
						ret = dao.getCachedApp(this.appRootId);
					}
					dao.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// fall back to the cached application
				if (ret == null) {
					dao = new APWApplicationCacheDao(this.activity);
					dao.open();
					ret = dao.getCachedApp(this.appRootId);
					dao.close();
				}
			}
		} else if (!this.forcedFromNet) {
			APWApplicationCacheDao dao = new APWApplicationCacheDao(
					this.activity);
			dao.open();
			ret = dao.getCachedApp(this.appRootId);
			dao.close();
		}

		if (ret != null) {
			// Reusing the caller's map means that map gets the fetched content. If null was
			// passed, a new map is created and the results stay inside this task.
			if (this.content != null) {
				this.content.clear();
			} else {
				this.content = new HashMap<String, String>();
			}
			try {
				JSONObject app = new JSONObject(ret);
				JSONArray pages = app.getJSONArray("pages");
				for (int i = 0; i < pages.length(); i++) {
					this.publishProgress();
					JSONObject page = pages.getJSONObject(i);
					if (this.content != null) {
						// The match runs on the page's serialized JSON and takes everything from
						// "content:" up to the next double quote, so every string value with that
						// prefix is fetched. Content URLs are built with the app's "appid".
						Pattern p = Pattern.compile("content:[^\"]*");
						Matcher m = p.matcher(page.toString());
						while (m.find()) {
							this.publishProgress();
							String url = MTWUtil.createUrl(this.activity,
									m.group(), Long.valueOf(app.getString("appid")));
							this.content.put(url, JSONService.getContentString(
									this.activity, url));
						}
						p = Pattern.compile("img:[^\"]*");
						m = p.matcher(page.toString());
						// The TreeSet drops duplicate image references within a page, so each
						// image is downloaded once per page, in sorted order.
						TreeSet<String> imgUrls = new TreeSet<String>();
						while (m.find()) {
							this.publishProgress();
							imgUrls.add(m.group());
						}
						for (String s : imgUrls) {
							// Image URLs are built with appRootId. The activity must be an
							// MTWActivity, because the cast below is not inside the JSONException
							// handler.
							String imgUrl = MTWUtil.createUrl(this.activity, s,
									this.appRootId);
							((MTWActivity) this.activity).getMTWApplication().downloadBitmap(imgUrl);
						}
					}
				}
			} catch (JSONException e) {
				Log.e(getClass().getName(), e.getMessage(), e);
			}
		}
		return ret;
	}

	@Override
	protected void onPostExecute(String result) {
		if (this.pb != null) {
			this.pb.setVisibility(View.GONE);
		}
		if (this.pbar != null) {
			this.pbar.setVisibility(View.GONE);
		}
		if (this.activity != null && this.handler != null) {
			this.handler.onCompleted(result);
		}
		Global.getInstance().pageLoadingDone();
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Long... values) {

		if (this.pbar != null) {
			int progress = this.pbar.getProgress();
			// The bar shows activity, not a percentage: when it reaches its maximum it wraps
			// around. For example, with max 100 and progress 100 it is set to 1.
			if (progress == this.pbar.getMax()) {
				progress = 0;
			}
			this.pbar.setProgress(progress + 1);
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		// Clears the loading flag set in onPreExecute, because onPostExecute does not run after
		// cancellation.
		Global.getInstance().pageLoadingDone();
		if (this.pb != null) {
			this.pb.setVisibility(View.GONE);
		}
		if (this.pbar != null) {
			this.pbar.setVisibility(View.GONE);
		}
		super.onCancelled();
	}
}
