/*
 * Holds process-wide state in a lazily created singleton: an action registry, a flat map of
 * session values by path, a session JSON tree and the cached application list. Static helpers read
 * and write one private SharedPreferences file for the user id, server url, home page, session
 * string and advertisement flag, each committed synchronously. A static counter tracks pending
 * page loads; callers raise it with loadingApp, lower it with pageLoadingDone and check it with
 * getLoadPageCounter before starting another load.
 */
package hu.bridatia.M2MApp.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.entity.APWApplication;
import hu.bridatia.M2MApp.model.action.MTWAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global class
 * 
 */
public class Global {

	/**
	 * Created on the first getInstance call and then shared by every caller.
	 */
	private static Global singletonInstance;

	/**
	 * Shared preference's name
	 */
	public static final String SHARED_PREF = "apw_shared_prefs";

	/**
	 * Counter for application loading, we don't allow to open another in case
	 * someone open an application sets as 1 and when is decrease as 0
	 */
	private static short loadPageCounter = 0;

	/**
	 * Application id for logo mockups to show local data
	 */
	public static final int SENSOR_APP_ID = -1;

	/**
	 * Registered actions keyed by MTWAction.getId; a later registration with the same id replaces
	 * the earlier one.
	 */
	private HashMap<String, MTWAction> actions;
	/**
	 * Flat map from path string to value; it is separate from the session JSON tree.
	 */
	private HashMap<String, String> sessions;
	/**
	 * JSON tree built up by setSessionObject along dotted paths.
	 */
	private JSONObject session;
	/**
	 * Cached application list, empty until setApplist is called.
	 */
	private ArrayList<APWApplication> applist;

	/**
	 * Server urls, indexed like the server list in arrays.xml
	 * (appaware_servers)
	 */
	private static String[] serverUrl = { "mtw-server.example", "mtw-server.example",
			"203.0.113.10" };

	private Global() {
	}

	/**
	 * Singleton creator
	 * 
	 * @return Global object
	 */
	public static Global getInstance() {

		// The first call fills all four containers, so the getters never return null before any
		// setter runs.
		if (singletonInstance == null) {
			singletonInstance = new Global();
			singletonInstance.actions = new HashMap<String, MTWAction>();
			singletonInstance.sessions = new HashMap<String, String>();
			singletonInstance.session = new JSONObject();
			singletonInstance.applist = new ArrayList<APWApplication>();
		}
		return singletonInstance;
	}

	/**
	 * Gets logged in user id from shared preferences
	 * 
	 * @param ctx
	 *            activity context
	 * @return user id
	 */
	public static int getLoggedInUser(Context ctx) {
		// Returns -1 when no user id is stored.
		return ctx.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
				.getInt(ctx.getResources().getString(R.string.sp_logged_in_user), -1);
	}

	/**
	 * Set logged in user id to shared preferences
	 * 
	 * @param userId
	 *            user id
	 * @param ctx
	 *            activity context
	 */
	public static void setLoggedInUser(int userId, Context ctx) {

		// Ids of zero or below are ignored and leave any stored id unchanged.
		if (userId > 0) {
			SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREF,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(ctx.getResources().getString(R.string.sp_logged_in_user), userId);
			editor.commit();
		}

	}

	/**
	 * Gets server url from shared preferences
	 * 
	 * @param ctx
	 *            activity context
	 * @return server url
	 */
	public static String getServerUrl(Context ctx) {
		// Falls back to the default_server_ip resource when no url is stored.
		String returnValue = ctx
				.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
				.getString(
						ctx.getResources().getString(R.string.sp_server_url),
						ctx.getResources().getString(
								R.string.default_server_ip));
		return returnValue;
	}

	/**
	 * Set server url to shared preferences
	 * 
	 * @param serverUrl
	 *            server url
	 * @param ctx
	 *            activity context
	 */
	public static void setServerUrl(String serverUrl, Context ctx) {
		// A null url is ignored, so the stored url can't be removed through this method.
		if (serverUrl != null) {
			SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREF,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(ctx.getResources().getString(R.string.sp_server_url),
					serverUrl);
			editor.commit();
		}
	}

	/**
	 * Gets the index of the stored server url in the server list
	 * 
	 * @param ctx
	 *            activity context
	 * @return index, or -1 if not found
	 */
	public static int getServerUrlFromList(Context ctx) {
		// Returns the first position whose serverUrl entry equals the stored url; for example, a
		// stored url equal to the second entry gives 1.
		String[] servers = ctx.getResources().getStringArray(
				R.array.appaware_servers);
		int i;
		for (i = 0; i < servers.length; i++) {
			if (serverUrl[i].equals(Global.getServerUrl(ctx))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sets server url by index to shared preferences
	 * 
	 * @param ctx
	 *            activity ctx
	 * @param num
	 *            index of server url in list
	 */
	public static void setServerUrlFromList(Context ctx, int num) {
		// num must be a valid index into serverUrl, or an ArrayIndexOutOfBoundsException is
		// thrown.
		setServerUrl(serverUrl[num], ctx);
	}

	/**
	 * Gets loaded template list for application select list
	 * 
	 * @return list
	 */
	public List<APWApplication> getApplist() {
		// Returns the stored list itself, so changes made by callers change the cache.
		return applist;
	}

	/**
	 * Set loaded template list for application select list (only if the list is
	 * empty we load in new activity creation)
	 * 
	 * @param applist
	 *            template list to be set
	 */
	public void setApplist(List<APWApplication> applist) {
		// The argument must be an ArrayList, or the cast throws ClassCastException; the list is
		// stored by reference.
		this.applist = (ArrayList<APWApplication>) applist;
	}

	/**
	 * The default is parsed from a string resource, so a non-numeric default_home_page would throw
	 * NumberFormatException.
	 */
	public static int getHomePage(Context ctx) {
		int returnValue = ctx
				.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
				.getInt(ctx.getResources().getString(R.string.sp_home_page),
						Integer.valueOf(ctx.getResources().getString(R.string.default_home_page)));
		return returnValue;
	}

	/**
	 * Stores num as given, with no range check.
	 */
	public static void setHomePage(Context ctx, int num) {

		SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREF,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(ctx.getResources().getString(R.string.sp_home_page), num);
		editor.commit();

	}

	/**
	 * Increments loadPageCounter
	 */
	public void loadingApp() {
		// Raises the shared static counter with no upper limit; each call must be paired with
		// pageLoadingDone for the counter to return to zero.
		loadPageCounter++;
	}

	/**
	 * Decrements loadPageCounter
	 */
	public void pageLoadingDone() {
		// Both branches lower the counter by one, and reaching 0 lets TemplatesFragment start a
		// new load.
		if (loadPageCounter == 1) {
			loadPageCounter = 0;
		} else {
			loadPageCounter--;
		}
	}

	/**
	 * Gets loadPageCounter
	 * 
	 * @return counter value
	 */
	public int getLoadPageCounter() {
		return loadPageCounter;
	}

	/**
	 * Gets JSON session from shared preferences
	 * 
	 * @param ctx
	 *            activity context
	 * @return session string
	 */
	public static String getSession(Context ctx) {
		// Returns null when no session string is stored.
		String returnValue = ctx
				.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
				.getString(
						ctx.getResources().getString(
								R.string.sp_logged_in_user_session), null);
		return returnValue;
	}

	/**
	 * Sets or deletes JSON session to shared preferences
	 * 
	 * @param ctx
	 *            activity context
	 * @param session
	 *            string content
	 */
	public static void setSession(Context ctx, String session) {
		SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREF,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// A null session removes the logged-in user id as well as the session string.
		if (session != null) {
			editor.putString(
					ctx.getResources().getString(
							R.string.sp_logged_in_user_session), session);
		} else {
			editor.remove(ctx.getResources().getString(
					R.string.sp_logged_in_user_session));
			editor.remove(ctx.getResources().getString(
					R.string.sp_logged_in_user));
		}
		editor.commit();
	}

	/**
	 * Gets session value by path
	 * 
	 * @param path
	 *            JSON path
	 * @param ctx
	 *            activity context
	 * @return session value
	 */
	public String getSessionPropertyByPath(String path, Context ctx) {
		// Reads only the in-memory map, not preferences; a null path, an unknown path or a null
		// stored value all return the fixed fallback text.
		if (path != null) {
			String value = sessions.get(path);

			if (value != null) {
				Log.i("Global", value);
				return value;
			}
		}
		return "session: no such value";
	}

	/**
	 * Set session value by path
	 * 
	 * @param path
	 *            JSON path to set
	 * @param value
	 *            value to set
	 * @param ctx
	 *            activity context
	 */
	public void setSessionPropertyByPath(String path, String value, Context ctx) {

		// Overwrites any value already stored under the same path.
		sessions.put(path, value);
	}

	/**
	 * Gets action by id, or an action doing nothing if none is registered
	 * 
	 * @param id
	 *            action id
	 * @return action
	 */
	public MTWAction getActionById(String id) {
		// An unknown id gives a fresh, unregistered action whose execute does nothing, so callers
		// never get null.
		MTWAction action = actions.get(id);
		if (action == null)
			action = new MTWAction() {
				private static final long serialVersionUID = -4869038591384843194L;

				@Override
				public void execute(Context context) {

				}
			};
		return action;
	}

	/**
	 * Puts action in global session map
	 * 
	 * @param action
	 *            action to put
	 */
	public void registerAction(MTWAction action) {
		if (actions == null)
			actions = new HashMap<String, MTWAction>();
		// Null actions are skipped.
		if (action != null) {
			actions.put(action.getId(), action);
			Log.i("Actions: ", "action added");
		}
	}

	/**
	 * Sets advertisement dialog on/off in shred prefs
	 * 
	 * @param ctx
	 *            activity context
	 * @param value
	 *            "off" turns the dialog off
	 */
	public static void setAdvertisementDialogOff(Context ctx, String value) {
		SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Any string is stored, but only "off" disables the dialog.
		editor.putString(ctx.getResources().getString(R.string.sp_advertisement), value);
		editor.commit();
	}

	public static boolean getAdvertisementDialogOff(Context ctx) {
		// Returns true only when the stored value is exactly "off"; when nothing is stored, the
		// no_data string is compared instead.
		return ctx.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE)
				.getString(ctx.getResources().getString(R.string.sp_advertisement), ctx.getString(R.string.no_data))
				.equals("off");
	}

	public JSONObject getSession() {
		// Returns the live tree that setSessionObject modifies.
		return session;
	}

	/**
	 * Puts object into the session tree at a dotted path, where a numeric segment after a key
	 * selects an array element; for example, "items.2.name" walks to session.items[2] and puts
	 * "name" there. Any JSONException is swallowed, and objects already created along the way
	 * remain.
	 */
	public void setSessionObject(String contentpath, Object object) {
		JSONObject co = session;
		JSONObject contentObject = null;
		String[] path;
		// A path without dots puts its key directly on the session root.
		if (contentpath.contains(".")) { // complex JSON object
			path = contentpath.split("\\.");
		} else {
			path = new String[] { contentpath };
		}

		try {
			// The loop walks every segment except the last, which is the key to put.
			for (int ci = 0; ci < path.length - 1; ci++) {
				if (ci < path.length - 1) {
					int idx = -1;
					if (path.length - 1 > ci)
						try {
							// A non-numeric next segment leaves idx at -1, meaning plain object
							// navigation.
							idx = Integer.parseInt(path[ci + 1]);
						} catch (Exception e) {

						}
					if (idx > -1) {
						// The array and element must already exist; arrays are never created, so a
						// missing one throws and nothing is put.
						co = co.getJSONArray(path[ci]).getJSONObject(idx);
						// The extra increment skips the index segment, so the loop's next step
						// starts after it.
						if (++ci == path.length - 1) {
							contentObject = co;
						}
					} else {
						// a missing object on the way is created
						if (!co.has(path[ci]))
							co.put(path[ci], new JSONObject());
						// Missing keys get a new empty object, while an existing non-object value
						// throws and stops the write.
						co = co.getJSONObject(path[ci]);
					}
				} else {
					contentObject = co.getJSONObject(path[ci]);
				}
			}
			// the last walked object holds the last key
			if (contentObject == null) {
				contentObject = co;
			}
			// Replaces any previous value under the last key.
			contentObject.put(path[path.length - 1], object);
		} catch (JSONException e) {

		}
	}
}
