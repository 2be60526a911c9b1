package hu.bridatia.M2MApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.util.MTWUtil;

@RunWith(RobolectricTestRunner.class)
public class AppListFragmentTest {

	static List<String> rows(AppawareMenuActivity activity) {
		LinearLayout list = activity.findViewById(R.id.ll_applist);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_app_list_appname)).getText().toString());
		}
		return names;
	}

	@Test
	public void listsThePublishedAppsButTemplatesAndDemosAndKeepsTheDeviceIds() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		assertEquals(Arrays.asList("City Guide", "Weather Now", "Bookshelf", "Showcase"), rows(activity));
		assertTrue(MTWUtil.mtwApplication.getDeviceId() > 0);
		assertTrue(MTWUtil.mtwApplication.getSoftwareId() > 0);
	}

	@Test
	public void showsNoDataWhenNoServerAnswers() throws Exception {
		StubServers.resetGlobal();
		Global.setServerUrl("127.0.0.1:1", RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(AppawareMenuActivity.class).setup();
		StubServers.waitFor(() -> "No data".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void eachSortButtonOrdersTheListAndItsSecondPressReversesIt() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		List<String> byName = Arrays.asList("Bookshelf", "City Guide", "Showcase", "Weather Now");
		List<String> newestFirst = Arrays.asList("Weather Now", "Showcase", "City Guide", "Bookshelf");
		List<String> byAltText = Arrays.asList("City Guide", "Bookshelf", "Showcase", "Weather Now");
		int[] buttons = { R.id.btn_applist_name, R.id.btn_applist_rating, R.id.btn_applist_other };
		List<List<String>> orders = Arrays.asList(byName, newestFirst, byAltText);
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(orders.get(i), rows(activity));
			activity.findViewById(buttons[i]).performClick();
			List<String> reversed = new ArrayList<String>(orders.get(i));
			java.util.Collections.reverse(reversed);
			assertEquals(reversed, rows(activity));
		}
	}

	@Test
	public void aConnectivityBroadcastLoadsTheListAgain() throws Exception {
		StubServers.resetGlobal();
		Global.setServerUrl("127.0.0.1:1", RuntimeEnvironment.getApplication());
		AppawareMenuActivity activity = Robolectric.buildActivity(AppawareMenuActivity.class).setup().get();
		StubServers.waitFor(() -> "No data".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(activity).size());

		StubServers.pointAppAtServer(activity);
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		StubServers.waitFor(() -> rows(activity).size() == 4);
		// nobody is logged in: the admin list, if asked for, has come back without telling of a logout
		StubServers.waitFor(() -> activity.findViewById(R.id.pb_myApp_list).getVisibility() == View.GONE);
		assertNotEquals(activity.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
	}
}
