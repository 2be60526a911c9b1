/*
 * Holds two static in-memory maps, page JSON by page id and response text by URL, and serves JSON
 * to the UI through background tasks. Pages arrive from the bundled application.json via loadPages
 * or from a fetched application via loadApp. getPage then turns a stored page into an MTWPage off
 * the main thread, so page ids must be loaded first. getJSON resolves a URL from the memory map
 * first, then the database cache, then an HTTP GET, and normalizes network replies so that callers
 * can parse them as JSON objects. getContentString adds an online check and keeps the database
 * cache up to date.
 */
package hu.bridatia.M2MApp.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import hu.bridatia.M2MApp.MTWActivity;
import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.database.dao.APWContentCacheDao;
import hu.bridatia.M2MApp.model.widget.MTWPage;
import hu.bridatia.M2MApp.util.MTWUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONService {

	private static final String TAG = "JSONService";

	/**
	 * Marker that getContentString returns when nothing could be loaded; getJSON treats a memory
	 * entry equal to it as missing and falls through to the database cache.
	 */
	private static final String CACHED_DATA_FAILED = "FAIL";

	/**
	 * Page id mapped to the raw JSON text of that page object; getPage parses this text again each
	 * time a page is built.
	 */
	private static HashMap<String, String> pages  = new HashMap<String, String>(); 
	/**
	 * URL mapped to response text, filled by loadContent from assets and handed to AppServiceTask
	 * as a shared map; getJSON returns a hit here before any cache or network access.
	 */
	private static HashMap<String, String> content= new HashMap<String, String>();

	/**
	 * Any failure (missing asset, malformed JSON, a page without "id") is swallowed; pages stored
	 * before the failure stay in the map.
	 */
	public static void loadPages(Context context) {
		try {
			BufferedReader reader = new BufferedReader( new InputStreamReader( context.getAssets().open("application.json"), "UTF-8"));

			// Lines are joined without separators, which keeps JSON valid but would merge
			// line-broken string values.
			String mLine = reader.readLine();
			StringBuffer sb = new StringBuffer();
			while (mLine != null) {
				sb.append(mLine);
				mLine = reader.readLine();
			}
			reader.close();

			JSONObject application = new JSONObject(sb.toString());
			JSONArray appPages = application.getJSONArray("pages");

			// save page list
			for (int i = 0 ; i < appPages.length(); i++) {
				JSONObject page = appPages.getJSONObject(i);
				// getString on an object element returns its JSON text, so the page is kept as a
				// string; a repeated id overwrites the earlier entry.
				pages.put(page.getString("id"), appPages.getString(i));
			}

		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Puts an asset's text under a URL key, so later getJSON calls for that URL return it without
	 * touching the cache or the network; failures leave the map unchanged.
	 */
	public static void loadContent(Context context, String fileName, String url) {
		try {
			BufferedReader reader = new BufferedReader( new InputStreamReader( context.getAssets().open(fileName), "UTF-8"));

			String mLine = reader.readLine();
			StringBuffer sb = new StringBuffer();
			while (mLine != null) {
				sb.append(mLine);
				mLine = reader.readLine();
			}
			reader.close();

			content.put(url, sb.toString());

		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Only builds the AppServiceTask, and the caller must still execute it. Its result string
	 * reaches the inner callback, which registers the application's pages and then opens
	 * mainMenuId through getPage, so callback receives the main menu MTWPage. On the error paths
	 * callback is never invoked.
	 */
	public static AppServiceTask loadApp(final Activity activity, final long appRootId, final long mainMenuId, final ProgressBar progressBar, final ProgressBar pb, final boolean forcedFromNet, final IServiceTaskCompleted<MTWPage> callback, long appId, String firstResult, boolean published) {
		IServiceTaskCompleted<String> reader = new IServiceTaskCompleted<String>() {

			@Override
			public void onCompleted(String result) {
				// This exact server text is shown to the user instead of being parsed; getJSON
				// leaves it unwrapped so the comparison can match.
				if(result != null && result.equals("No published version for this application!")){
					Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
				}else{
					if(result==null){
						Toast.makeText(activity, activity.getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
					}else {
						try {
							JSONObject application = new JSONObject(result);
							Log.v("application", application.toString());

							// Only an MTWActivity records the selected app id; other activities
							// still get the pages and the menu.
							if (activity instanceof MTWActivity) {
								((MTWActivity)activity).getMTWApplication().setSelectedAppId(application.getString("appid"));
							}

							JSONArray appPages = application.getJSONArray("pages");

							// save page list
							for (int i = 0 ; i<appPages.length();i++) {
								JSONObject page = appPages.getJSONObject(i);
								// Entries with ids already loaded from assets are replaced by the
								// fetched versions.
								pages.put(page.getString("id"), appPages.getString(i));
							}

							// open main menu
							JSONService.getPage(activity, String.valueOf(mainMenuId), null, progressBar, callback);

						} catch (JSONException e) {
							// Malformed application JSON only logs, so no menu page is opened and
							// no toast is shown.
							e.printStackTrace();
						}
					}
				}
			}
		};

		return new AppServiceTask(activity, appRootId, progressBar, pb, content, reader, forcedFromNet, appId, firstResult, published);
	}

	/**
	 * The id must already be present in pages. If it is not, parsing its null text throws, the
	 * exception is caught, and the callback gets a page with only its id set.
	 */
	public static void getPage(final Context context, final String pageId, final String jsonContent, final ProgressBar progressBar, IServiceTaskCompleted<MTWPage> callback) {

		PageServiceTask<ArrayList<String>> task = new PageServiceTask<ArrayList<String>>(context, callback, progressBar, 0) {

			@Override
			protected MTWPage doInBackground(Object... span) {

				MTWPage resultPage = new MTWPage();
				resultPage.setId(pageId);

				try {

					// get page data
					JSONObject page = new JSONObject(pages.get(pageId));

					resultPage.setTitle(page.getString("title"));

					JSONObject pageContent = null;

					// Explicit jsonContent takes precedence over the page's own "content"
					// definition; with neither, components are parsed against null content.
					if (jsonContent != null) {
						pageContent = new JSONObject(jsonContent);
					} else if (page.has("content")) {
						pageContent = getContentObject(page.getJSONObject("content"), null);
					}
					// A missing "layout" or "components" throws here, leaving a partly filled page
					// (id and perhaps title) that is still delivered.
					JSONObject layout = page.getJSONObject("layout");
					fillLayoutParams(layout, resultPage);


					//read components
					JSONArray components = page.getJSONArray("components");


					parseComponents(resultPage, components, pageContent);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return resultPage;
			}
		};

		// start execution
		task.execute();
	}	


	/**
	 * Builds a page from components and content given directly, with no id, title or layout; a
	 * parsing failure still delivers the partly filled page.
	 */
	public static void getPage(final Context context, final JSONArray components, final JSONObject content, final ProgressBar progressBar, IServiceTaskCompleted<MTWPage> callback) {

		PageServiceTask<ArrayList<String>> task = new PageServiceTask<ArrayList<String>>(context, callback, progressBar, 0) {

			@Override
			protected MTWPage doInBackground(Object... span) {

				MTWPage resultPage = new MTWPage();

				try {
					parseComponents(resultPage, components, content);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return resultPage;
			}
		};

		// start execution
		task.execute();
	}


	/**
	 * The callback receives null when getJSON throws or returns text that is not a JSON object,
	 * such as the empty string produced by a non-200 reply.
	 */
	public static void callService(final Context context, final String url, final ProgressBar progressBar, IServiceTaskCompleted<JSONObject> callback) {

		GenericServiceTask<ArrayList<String>> task = new GenericServiceTask<ArrayList<String>>(context, callback, progressBar, 0) {

			@Override
			protected JSONObject doInBackground(Object... span) {
				JSONService.log("Start loading:"+url);
				JSONObject result = null;

				try {
					result = new JSONObject(getJSON(context, url));
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}
		};

		// start execution
		task.execute();
	}

	/**
	 * Same as the other callService, except that a network fetch sends session as the Cookie
	 * header.
	 */
	public static void callService(final Context context, final String url, final String session, final ProgressBar progressBar, IServiceTaskCompleted<JSONObject> callback) {

		GenericServiceTask<ArrayList<String>> task = new GenericServiceTask<ArrayList<String>>(context, callback, progressBar, 0) {

			@Override
			protected JSONObject doInBackground(Object... span) {
				JSONService.log("Start loading:"+url);
				JSONObject result = null;

				try {
					result = new JSONObject(getJSON(context, url, session));
				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}
		};

		// start execution
		task.execute();
	}

	private static String getStringNull(String original) {
		// Case-insensitive: both "null" and "NULL" become null, and any other value is returned
		// unchanged.
		return ("null".equalsIgnoreCase(original)) ? null : original;
	}

	/**
	 * params alternate name, value, name, value. Pairs with an empty value are skipped and both
	 * parts are percent-encoded with spaces as %20. For example, ("f", "a","1","b","","c","x y")
	 * gives root + "f?a=1&c=x%20y". Non-null params whose values are all empty leave a trailing
	 * "?".
	 */
	private static String createURL(final String function, final String... params) {
		String result = URLProvider.getURL() + function;

		if(params != null) {

			result += "?";
			boolean paramAdded = false;

			for (int i = 0; i < params.length; i+=2) {
				if(!isEmpty(params[i+1])) {
					// The separator is added only once a pair has been written, so a skipped first
					// pair leaves no leading "&".
					if ((i!=0) && paramAdded) {
						result += "&";
					}

					try {
						result +=  URLEncoder.encode(params[i], "UTF-8").replace("+", "%20") +"="+URLEncoder.encode(params[i+1], "UTF-8").replace("+", "%20");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					paramAdded = true;

				}
			}

		}		

		return result;
	}

	/**
	 * Unlike getJSON, this keeps line breaks and neither caches nor normalizes; connection and
	 * read errors go to the caller.
	 */
	public static String getPageSourceFromUrl(String hostUrl) throws Exception {
		// Download page source
		URL url;
		url = new URL(hostUrl);
		log("Downloading site:"+url.getHost());
		URLConnection conn = url.openConnection();

		// A fixed browser User-Agent is sent with every download.
		conn.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
		BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

		StringBuilder document = new StringBuilder();
		String tmp;
		while ( (tmp=in.readLine()) != null) { //$NON-NLS-1$
			document.append(tmp).append("\n"); //$NON-NLS-1$
		}

		in.close();
		log("Download complete, size:"+document.length());
		return document.toString();
	}


	/**
	 * Text from the memory map or the database cache is returned as stored, with no normalization.
	 * The network result is not stored anywhere here; getContentString writes it to the database
	 * cache.
	 */
	public static String getJSON(final Context activity, final String url) throws Exception {

		Log.d(TAG, "service called: "+url);
		
		String tempResult = null;

		if (content.containsKey(url) && (!content.get(url).equals(CACHED_DATA_FAILED))) {
			tempResult = content.get(url);			
		} else {
			tempResult = APWContentCacheDao.getCachedContent(activity, url);
		}

		if (tempResult == null) {

			StringBuilder builder = new StringBuilder();

			//body assemble
			HttpClient client = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(url);
			//start method
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();

			// On a non-200 status the body is not read, so the method ends up returning an empty
			// string rather than throwing.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				// This local stream shadows the static content map for the rest of the block.
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));

				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();

			} else {
				Log.e(JSONService.class.toString(), "Failed to call service:"+url);
			}
			tempResult = builder.toString().trim();

			// Rewriting applies only when the text neither starts with "{" nor ends with "}". For
			// example, "[1,2]" becomes {"apw_no_array_name": [1,2]}, and "({"a":1})" loses its
			// outer parentheses. Any other text, including "", is returned unchanged.
			if (!tempResult.equals("No published version for this application!") && !tempResult.startsWith("{") && !tempResult.endsWith("}")) {
				if (tempResult.startsWith("[")) {
					tempResult = "{\"apw_no_array_name\": "+tempResult+"}";
				} else if (tempResult.startsWith("(") && tempResult.endsWith(")")) {
					tempResult = tempResult.substring(tempResult.indexOf('(')+1, tempResult.lastIndexOf(')'));
				}

			}

		}
		
	
		return tempResult;
	}



	/**
	 * Duplicate of getJSON that adds the session Cookie header. It does not exempt the "No
	 * published version" message from the array and parenthesis rewriting.
	 */
	protected static String getJSON(final Context activity, final String url, String session) throws Exception {

		Log.d(TAG, "service called: "+url);
		
		String tempResult = null;

		if (content.containsKey(url) && (!content.get(url).equals(CACHED_DATA_FAILED))) {
			tempResult = content.get(url);			
		} else {
			tempResult = APWContentCacheDao.getCachedContent(activity, url);
		}

		if (tempResult == null) {

			StringBuilder builder = new StringBuilder();

			//body assemble
			HttpClient client = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Cookie", session);

			//start method
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();

			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));

				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();

			} else {
				Log.e(JSONService.class.toString(), "Failed to call service:"+url);
			}
			tempResult = builder.toString().trim();

			if (!tempResult.startsWith("{") && !tempResult.endsWith("}")) {
				if (tempResult.startsWith("[")) {
					tempResult = "{\"apw_no_array_name\": "+tempResult+"}";
				} else if (tempResult.startsWith("(") && tempResult.endsWith(")")) {
					tempResult = tempResult.substring(tempResult.indexOf('(')+1, tempResult.lastIndexOf(')'));
				}

			}

		}
		
	
		return tempResult;
	}
	
	public static void log(final Object message) {
		// Concatenating with "" turns a null message into the text "null" instead of throwing.
		Log.d(TAG, ""+message);
	}

	public static boolean isEmpty(String input) {
		// Whitespace-only strings count as non-empty.
		return input == null || input.length() == 0;
	}

	/**
	 * Never returns null. Online, the fresh text must parse as a JSON object before it replaces
	 * the cached copy. Any exception, and the offline case, fall back to the database cache, and
	 * when that is empty too the method returns CACHED_DATA_FAILED.
	 */
	static String getContentString(final Context activity, final String url) {
		String resultString = null;

		if (MTWUtil.isOnline(activity)) {
			try {
				String contentString = JSONService.getJSON(activity, url);
				// The parsed object is discarded; parsing only makes text that is not a JSON
				// object throw before it can overwrite the cache.
				new JSONObject(contentString);

				APWContentCacheDao.updateCachedContent(activity, url, contentString);

				if (contentString != null) {
					resultString = contentString;
				} else {
					// use the cache
					resultString = APWContentCacheDao.getCachedContent(activity, url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// fall back to the cache when nothing was loaded
				if (resultString == null && (url != null)) {
					resultString = APWContentCacheDao.getCachedContent(activity, url);
				}
			}

		} else {
			// use the cache
			resultString = APWContentCacheDao.getCachedContent(activity, url);
		}

		if (resultString == null) {
			resultString = CACHED_DATA_FAILED;
		}
		return resultString;
	}

}
