/*
 * Sends one blocking HTTP request per call, each with a new DefaultHttpClient, and returns the
 * body decoded as UTF-8 only for status 200. Android does not allow this network call on the main
 * thread.
 */
package hu.bridatia.M2MApp.widget.sensor.utils;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Calls the sensor server.
 */
public class ServiceHandler {

	public final static int GET = 1;
	public final static int POST = 2;

	/**
	 * @param method GET or POST
	 * @return the response body, or null when the call fails
	 */
	public String makeServiceCall(String url, int method) {
		// Any method value other than POST, including an unknown one, sends a GET.
		HttpUriRequest request = (method == POST) ? new HttpPost(url) : new HttpGet(url);
		try {
			HttpResponse response = new DefaultHttpClient().execute(request);
			// Any other status, for example 404, returns null just as an exception does, so
			// callers cannot tell the two apart.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			Log.e("ServiceHandler", "call failed: " + url, e);
		}
		return null;
	}
}
