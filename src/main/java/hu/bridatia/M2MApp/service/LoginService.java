/*
 * Logs a user in on a background thread: it posts the email and password as one JSON string in a
 * "data" form field to mobile_login.php. It stores the first Set-Cookie value as the session in
 * Global and delivers the raw response text to the callback on the UI thread. A cancellable
 * progress dialog is shown for the duration. An email starting with "dev@" has the prefix removed
 * and switches the request, and the saved server URL, to the test server.
 */
package hu.bridatia.M2MApp.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.global.Global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends AsyncTask<Void, Integer, String> {

	String user;
	String pwd;
	Activity activity;
	IServiceTaskCompleted<String> callback;
	/**
	 * Set only by filteredUser in the constructor, which must run before httpPost reads it.
	 */
	boolean isTester = false;

	public LoginService(String user, String pwd, Activity activity, IServiceTaskCompleted<String> callback){
		this.user = filteredUser(user);
		this.pwd = pwd;
		this.activity = activity;		
		this.callback = callback;

	}	

	private ProgressDialog pd;

	@Override
	protected void onPreExecute() {
		createAndShowProgressDialog();

		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... parameters) {
		JSONObject o = new JSONObject();		
		try {
			o.putOpt("email", user);
			o.putOpt("password", pwd);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Returns null when the post fails; that null is what the callback receives.
		return httpPost("mobile_login.php", o);
	}

	@Override
	protected void onPostExecute(String result) {
		//propagate the result
		if (activity != null && callback != null) {
			// After the dialog is cancelled, activity is null, so the callback is skipped but the
			// dialog is still dismissed.
			callback.onCompleted(result);
		}

		if (pd != null) {
			pd.dismiss();
		}
		super.onPostExecute(result);
	}

	/**
	 * Any response status is treated alike: the body is read and returned. Only exceptions, or a
	 * null response, produce null.
	 */
	private String httpPost(String urlPostFix, JSONObject o) {
		HttpClient client = new DefaultHttpClient();
		String url = null;
		if(isTester){
			url = "http://"+activity.getResources().getString(R.string.appaware_test_server)+"/mtw/"+urlPostFix;
			// Saving the test host makes later Global.getServerUrl lookups point at the test
			// server as well.
			Global.setServerUrl(activity.getResources().getString(R.string.appaware_test_server), activity);
		}else{
			url = "http://"+Global.getServerUrl(activity)+"/mtw/"+urlPostFix;
		}
		
		HttpPost post = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);          
			nameValuePairs.add(new BasicNameValuePair("data", o.toString()));

			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = client.execute(post);
			if(response != null){
				Header[] headerName = response.getHeaders("Set-Cookie");
				if (headerName.length > 0) {
					// Only the first Set-Cookie header is used, cut at its first ";" so cookie
					// attributes are dropped.
					String cookie = headerName[0].toString().split(";\\s*")[0].substring(12);
					if (cookie != null) {
						Global.setSession(activity, cookie);
					}
				}

				StringBuilder builder = new StringBuilder();
				InputStream in = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
				Log.d("LoginService", "Login result: "+builder.toString());
				return builder.toString();    			
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	private void createAndShowProgressDialog() {
		pd = new ProgressDialog(activity);
		pd.setMessage(activity.getResources().getString(R.string.loading));
		pd.setCancelable(true);
		pd.setTitle("");
		pd.show();
		// Cancelling only clears activity; the request itself keeps running.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				//propagate the cancel
				activity = null;
				
			}
		});

	}
	private String filteredUser(String user){
		if(user.startsWith("dev@")){
			isTester = true;
			user = user.substring(4);
		}else{
			isTester = false;
		}
		return user;
	}
}
