/*
 * Static helpers that turn an MTWUIComponent's string layout parameters ("width", "height",
 * "margin", "gravity", "center") into Android layout params, apply tiled background bitmaps,
 * resolve dotted paths in JSON content, build server URLs for content and images, check
 * connectivity, and evaluate "+"-joined expressions. Comma-separated margins in the linear and
 * scroll variants are scaled from a reference size to the real screen. Several methods read the
 * static mtwApplication field, so it must be assigned before they run. Expressions flow through
 * getValueOfExpression to the input-field lookups and concatValue, which adds numeric parts and
 * joins the rest as text.
 */
package hu.bridatia.M2MApp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import hu.bridatia.M2MApp.MTWApplication;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.interfaces.MTWInputFieldHolder;
import hu.bridatia.M2MApp.model.widget.MTWLayout;
import hu.bridatia.M2MApp.model.widget.MTWUIComponent;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTWUtil {
	/**
	 * Shared application used for display metrics and bitmap loading; the comma-margin branches
	 * and "img:" backgrounds dereference it, so it must be set first.
	 */
	public static MTWApplication mtwApplication;

	/**
	 * Get the layout params for a linear layout
	 */
	public static LinearLayout.LayoutParams getLinearLayoutParams(
			MTWUIComponent component) {
		// Stays null unless both width and height are given, so callers must handle a null result.
		LinearLayout.LayoutParams lp = null;
		if (component.getLayoutParam("width") != null
				&& component.getLayoutParam("height") != null) {
			int width = -2, height = -2;
			// Any width other than wrap_content is read as a weight; along a horizontal parent the
			// size becomes 0 so the weight divides the space, e.g. width "2" gives width 0 and
			// weight 2.
			if (component.getLayoutParam("width").equals("wrap_content"))
				width = LinearLayout.LayoutParams.WRAP_CONTENT;
			else if ("horizontal".equals(component.getParentOrientation()))
				width = 0;
			else
				width = LinearLayout.LayoutParams.FILL_PARENT;

			if (component.getLayoutParam("height").equals("wrap_content"))
				height = LinearLayout.LayoutParams.WRAP_CONTENT;

			else if ("vertical".equals(component.getParentOrientation()))
				height = 0;
			else
				height = LinearLayout.LayoutParams.FILL_PARENT;

			// Weight comes only from the dimension along the parent's orientation, and
			// Float.parseFloat throws NumberFormatException if that value is not a number.
			float weight = 0;
			if ("vertical".equals(component.getParentOrientation())
					&& !"wrap_content".equals(component
							.getLayoutParam("height"))) {
				weight = Float.parseFloat(component.getLayoutParam("height"));
			} else if ("horizontal".equals(component.getParentOrientation())
					&& !"wrap_content".equals(component
							.getLayoutParam("width"))) {
				weight = Float.parseFloat(component.getLayoutParam("width"));
			}

			lp = new LinearLayout.LayoutParams(width, height, weight);
			if (component.getLayoutParam("margin") != null) {
				String marginString = component.getLayoutParam("margin");
				if (marginString.contains(",")) {
					// Expects four values (left, top, right, bottom); fewer throw
					// ArrayIndexOutOfBoundsException. Horizontal values scale by widthPixels/320
					// and vertical by heightPixels/480, multiplying first so only the final
					// division truncates: "10,10,10,10" on 720x1280 gives 22 and 26.
					String margins[] = marginString.replace(" ", "").split(",");
					DisplayMetrics dm = mtwApplication.getResources()
							.getDisplayMetrics();
					lp.setMargins(
							Integer.parseInt(margins[0]) * dm.widthPixels / 320,
							Integer.parseInt(margins[1]) * dm.heightPixels
									/ 480,
							Integer.parseInt(margins[2]) * dm.widthPixels / 320,
							Integer.parseInt(margins[3]) * dm.heightPixels
									/ 480);
				} else {
					// A single margin is applied as raw pixels on all four sides, without scaling.
					int margin = Integer.parseInt(marginString);
					lp.setMargins(margin, margin, margin, margin);
				}
			}

			if (component.getLayoutParam("gravity") != null) {
				// Keywords are matched as substrings and OR'ed, so "center_horizontal|right" sets
				// both bits; a value with none of the three keywords leaves gravity 0.
				int gravity = 0;
				if (component.getLayoutParam("gravity").contains(
						"center_horizontal"))
					gravity = gravity | Gravity.CENTER_HORIZONTAL;
				if (component.getLayoutParam("gravity").contains(
						"center_vertical"))
					gravity = gravity | Gravity.CENTER_VERTICAL;
				if (component.getLayoutParam("gravity").contains("right"))
					gravity = gravity | Gravity.RIGHT;
				lp.gravity = gravity;
			}
		}
		return lp;
	}

	public static FrameLayout.LayoutParams getScrollViewLayoutParams(
			MTWUIComponent component) {
		FrameLayout.LayoutParams lp = null;
		if (component.getLayoutParam("width") != null
				&& component.getLayoutParam("height") != null) {
			// Values other than match_parent or wrap_content leave the dimension at 0.
			int width = 0, height = 0;
			if (component.getLayoutParam("width").equals("match_parent"))
				width = ViewGroup.LayoutParams.MATCH_PARENT;
			else if (component.getLayoutParam("width").equals("wrap_content"))
				width = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (component.getLayoutParam("height").equals("match_parent"))
				height = ViewGroup.LayoutParams.MATCH_PARENT;
			else if (component.getLayoutParam("height").equals("wrap_content"))
				height = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp = new FrameLayout.LayoutParams(width, height);
		}
		// The margin is set on lp, so only when both width and height are present.
		if (lp != null && component.getLayoutParam("margin") != null) {
			String marginString = component.getLayoutParam("margin");

			if (marginString.contains(",")) {
				String margins[] = marginString.replace(" ", "").split(",");
				DisplayMetrics dm = mtwApplication.getResources()
						.getDisplayMetrics();
				// Vertical margins here scale against 640 rather than 480, so "10,10,10,10" at
				// height 1280 gives vertical margins of 20.
				lp.setMargins(
						Integer.parseInt(margins[0]) * dm.widthPixels / 320,
						Integer.parseInt(margins[1]) * dm.heightPixels / 640,
						Integer.parseInt(margins[2]) * dm.widthPixels / 320,
						Integer.parseInt(margins[3]) * dm.heightPixels / 640);
			}

			else {
				int margin = Integer.parseInt(marginString);
				lp.setMargins(margin, margin, margin, margin);
			}
		}

		return lp;
	}

	/**
	 * Get the layout params for a relative layout.
	 */
	public static RelativeLayout.LayoutParams getRelativeLayoutParams(
			MTWUIComponent component) {
		RelativeLayout.LayoutParams lp = null;
		if (component.getLayoutParam("width") != null
				&& component.getLayoutParam("height") != null) {
			// Same size rules as the scroll view variant: unrecognized values give a zero-size
			// dimension.
			int width = 0, height = 0;
			if (component.getLayoutParam("width").equals("match_parent"))
				width = ViewGroup.LayoutParams.MATCH_PARENT;
			else if (component.getLayoutParam("width").equals("wrap_content"))
				width = ViewGroup.LayoutParams.WRAP_CONTENT;
			if (component.getLayoutParam("height").equals("match_parent"))
				height = ViewGroup.LayoutParams.MATCH_PARENT;
			else if (component.getLayoutParam("height").equals("wrap_content"))
				height = ViewGroup.LayoutParams.WRAP_CONTENT;

			lp = new RelativeLayout.LayoutParams(width, height);
			if (component.getLayoutParam("margin") != null) {
				String marginString = component.getLayoutParam("margin");

				if (marginString.contains(",")) {
					String margins[] = marginString.replace(" ", "").split(",");
					// Comma margins here are raw pixels, not scaled to the screen.
					lp.setMargins(Integer.parseInt(margins[0]),
							Integer.parseInt(margins[1]),
							Integer.parseInt(margins[2]),
							Integer.parseInt(margins[3]));
				}

				else {
					int margin = Integer.parseInt(marginString);
					lp.setMargins(margin, margin, margin, margin);
				}

			}
			if (component.getLayoutParam("center") != null) {
				// Any value other than "true" passes 0, which clears the centering rule.
				lp.addRule(RelativeLayout.CENTER_IN_PARENT,
						component.getLayoutParam("center").equals("true") ? 1
								: 0);
			}
		}
		return lp;
	}

	public static String getContentByPath(JSONObject contentObject, String path)
			throws JSONException {
		String result = "";
		if (contentObject != null) {
			// Walks the path one key at a time; a numeric element indexes the array named by the
			// one before it. For "items.2.title" it takes array "items", element 2, skips the
			// index, then returns getString("title"). A path ending in an index returns "", and
			// missing keys throw JSONException.
			String pathElements[] = path.split("\\.");
			for (int i = 0; i < pathElements.length; i++) {
				int idx = -1;
				if (i < pathElements.length - 1) {
					// a numeric next element is an index into the array named by this one
					if (pathElements.length - 1 > i)
						try {
							idx = Integer.parseInt(pathElements[i + 1]);
						} catch (Exception ex) {
						}
					if (idx > -1) {
						JSONArray arr = contentObject
								.getJSONArray(pathElements[i]);
						contentObject = arr.getJSONObject(idx);
						i++;
					} else
						contentObject = contentObject
								.getJSONObject(pathElements[i]);
				} else
					result = contentObject.getString(pathElements[i]);
			}
		}
		return result;
	}

	public static void setBackgroundImage(View view, MTWUIComponent component, Context ctx) {
		Bitmap bmp = null;
		// The backgroundimage parameter must be present. "res:" names a drawable in a fixed
		// package, "img:" becomes a server image URL at size 480 fetched through mtwApplication,
		// and any other prefix leaves bmp null.
		if (component.getLayoutParam("backgroundimage").startsWith("res:")) {
			bmp = BitmapFactory.decodeResource(view.getResources(),
					view.getResources().getIdentifier("hu.bridatia.appaware"
							+ ":drawable/"
							+ component.getLayoutParam("backgroundimage").replace("res:", ""),
							null, null));
		} else if (component.getLayoutParam("backgroundimage")
				.startsWith("img:")) {
			bmp = mtwApplication.getBitmap(component.getLayoutParam(
					"backgroundimage").replace(
					"img:",
					"http://" + Global.getServerUrl(ctx) +
							"/mtw/imageutility.php?cmd=getImageByNameAndSize&size=480&userid=1&name="));
		}
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bmp);
		// getTileMode gives null for an absent or unrecognized mode.
		bitmapDrawable.setTileModeX(getTileMode(component
				.getLayoutParam("tilemodex")));
		bitmapDrawable.setTileModeY(getTileMode(component
				.getLayoutParam("tilemodey")));
		view.setBackgroundDrawable(bitmapDrawable);
	}

	public static void setBackgroundBitmap(View view, MTWLayout component,
			Bitmap bitmap) {

		// Falls back to the component's own background image when no bitmap is passed; tile modes
		// are set only for parameters that are present.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(
				bitmap == null ? component.getBackgroundimage() : bitmap);
		if (component.getLayoutParam("tilemodex") != null)
			bitmapDrawable.setTileModeX(getTileMode(component
					.getLayoutParam("tilemodex")));
		if (component.getLayoutParam("tilemodey") != null)
			bitmapDrawable.setTileModeY(getTileMode(component
					.getLayoutParam("tilemodey")));
		view.setBackgroundDrawable(bitmapDrawable);
	}

	/**
	 * Only "repeat" and "mirror" are recognized; anything else, including null, returns null.
	 */
	private static Shader.TileMode getTileMode(String tilemode) {
		if (tilemode != null) {
			if (tilemode.equals("repeat"))
				return Shader.TileMode.REPEAT;
			if (tilemode.equals("mirror"))
				return Shader.TileMode.MIRROR;
		}
		return null;
	}

	public static boolean isOnline(final Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting already counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		// As a side effect, a failed check shows a toast. It is posted to the main thread, as the
		// background tasks that load an app call this too.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(ctx, "Internet connection is not available",
						Toast.LENGTH_SHORT).show();
			}
		});

		return false;
	}

	public static String createUrl(Activity activity, String input, long appId) {

		// Image sizes the URL may request; the screen width is snapped up to one of them.
		TreeSet<Integer> currentAvailableImageSizes = new TreeSet<Integer>();

		currentAvailableImageSizes.add(320);
		currentAvailableImageSizes.add(480);
		currentAvailableImageSizes.add(540);
		currentAvailableImageSizes.add(640);
		String result = "";
		int width = 480;
		try {
			Display display = activity.getWindowManager().getDefaultDisplay();
			// On any failure the width stays at the 480 default.
			width = display.getWidth();
		} catch (Exception e2) {

		}

		// E.g. 400 becomes 480, 320 stays 320, and 720, above every size, becomes 640.
		width = closestNum(width, currentAvailableImageSizes);

		// "content:" is checked first; input containing neither prefix yields "", and replace
		// rewrites every occurrence of the prefix.
		if (input.contains("content:")) {
			result = input.replace(
					"content:",
					"http://" + Global.getServerUrl(activity)
							+ "/mtw/data.php?appid=" + appId + "&");
		}

		else if (input.contains("img:")) {
			result = input.replace(
					"img:",
					"http://"
							+ Global.getServerUrl(activity)
							+ "/mtw/imageutility.php?cmd=getImageByNameAndSize&size="
							+ width + "&userid=" + "1" + "&" + "name=");
		}

		return result;

	}

	public static final int closestNum(int input, TreeSet<Integer> set) {
		// Returns the smallest member not below input, else the largest member; an empty set makes
		// last() throw NoSuchElementException.
		return (set.ceiling(input) != null) ? set.ceiling(input) : set.last();
	}

	public static boolean isNumeric(String str) {
		// Parses with the default locale's NumberFormat and counts the string numeric only when
		// the whole of it is consumed, so "12abc" stops after "12" and returns false.
		if ("".equals(str))
			return false;
		NumberFormat formatter = NumberFormat.getInstance();
		ParsePosition pos = new ParsePosition(0);
		formatter.parse(str, pos);
		return str.length() == pos.getIndex();
	}

	public static String concatValue(String value1, String value2) {
		String result = "";
		// The empty starting result is not numeric, so the first part is joined as text ("" + "5"
		// = "5") and later numeric parts are added ("5" + "3" = "8").
		if (isNumeric(value1) && isNumeric(value2)) {
			// read as isNumeric reads them, so decimals add up too
			NumberFormat formatter = NumberFormat.getInstance();
			// Number.toString feeds BigDecimal, and toPlainString avoids exponent notation;
			// grouping is dropped, so "1,000" plus "1" gives "1001" in a locale using comma
			// grouping.
			result = new BigDecimal(formatter.parse(value1, new ParsePosition(0)).toString())
					.add(new BigDecimal(formatter.parse(value2, new ParsePosition(0)).toString())).toPlainString();
		} else {
			result = value1 + value2;
		}
		return result;
	}

	public static String getInputStringValueById(String id, Context ctx) {
		Log.i("MTWUtil", "get input string value by id: " + id);
		// ctx must be an Activity or the cast throws ClassCastException; when the activity does
		// not implement MTWInputFieldHolder the marker string is returned instead of a value.
		Activity activity = (Activity) ctx;
		String result = "NO MTWPageParser";
		Log.i("MTWUtil", "activity: " + activity.getClass());
		if (MTWInputFieldHolder.class.isAssignableFrom(activity.getClass())) {
			Log.i("MTWUtils", "is assignable interface");
			MTWInputFieldHolder pageParser = (MTWInputFieldHolder) activity;
			result = pageParser.getStringValueById(id);
		}
		return result;
	}

	public static int getInputIntValueById(String id, Context ctx) {
		Log.i("MTWUtil", "get input int value by id: " + id);
		Activity activity = (Activity) ctx;
		// 0 is returned when the activity does not implement MTWInputFieldHolder.
		int result = 0;
		Log.i("MTWUtil", "activity: " + activity.getClass());
		if (MTWInputFieldHolder.class.isAssignableFrom(activity.getClass())) {
			Log.i("MTWUtils", "is assignable interface");
			MTWInputFieldHolder pageParser = (MTWInputFieldHolder) activity;
			result = pageParser.getIntValueById(id);
		}
		return result;
	}

	public static String getValueOfExpression(String expression,
			Context ctx) {
		Log.i("getValueOfExpression: ", expression);
		String externalPattern = "_";
		// Both "+" and "_" become separators, so an underscore inside an id or literal also splits
		// it. E.g. "input:a+session:b+5" with a = "2" and session b = "3" gives "2", then "5",
		// then "10".
		expression = expression.replace("+", "_");
		final String[] properties = expression.split(externalPattern);
		String result = "";
		for (final String property : properties) {
			if (property.startsWith("input:")) {
				final String propertyValue = getInputStringValueById(
						property.replace("input:", ""), ctx);
				Log.i("MTWUtils", "property value: " + propertyValue);
				result = concatValue(result, propertyValue);
				Log.i("MTWUtils", "result: " + result);
			} else if (property.startsWith("session:")) {
				final String propertyValue = Global.getInstance()
						.getSessionPropertyByPath(
								property.replace("session:", ""),
								ctx);
				result = concatValue(result, propertyValue);
			} else {
				// Literal parts take part in the same add-or-join rule as looked-up values.
				result = concatValue(result, property);
			}
		}
		return result;
	}

	public static void AddView(RelativeLayout panel, View v, int vw, int vh,
			int[][] styles, int left, int top) {
		panel.addView(v, GetRLP(vw, vh, styles, left, top));
	}

	/**
	 * Each styles row with one element adds a plain rule and a row with two adds a rule with an
	 * anchor id; null rows and other lengths are ignored. A left or top of -1 leaves that margin
	 * unset.
	 */
	public static RelativeLayout.LayoutParams GetRLP(int vw, int vh,
			int[][] styles, int left, int top) {
		RelativeLayout.LayoutParams lpv = new RelativeLayout.LayoutParams(vw,
				vh);
		if (styles != null)
			for (int i = 0; i < styles.length; i++) {
				if (styles[i] != null) {
					if (styles[i].length == 1)
						lpv.addRule(styles[i][0]);
					if (styles[i].length == 2)
						lpv.addRule(styles[i][0], styles[i][1]);
				}
			}
		if (top != -1)
			lpv.topMargin = top;
		if (left != -1)
			lpv.leftMargin = left;
		return lpv;
	}

}
