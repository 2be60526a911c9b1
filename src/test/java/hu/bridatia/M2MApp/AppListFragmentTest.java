/*
 * Robolectric tests of the app list tab: which apps are listed, sorting, reloading after a
 * connectivity broadcast, an answer that arrives after the menu has closed, and the retry after a
 * not-logged-in answer. Some tests use StubServers. Others run a local HttpServer whose answers
 * can be held back and counted. Each test points Global at its server before building the
 * activity.
 */
package hu.bridatia.M2MApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.util.MTWUtil;

@RunWith(RobolectricTestRunner.class)
public class AppListFragmentTest {

	/**
	 * Reads the app names from the rows of ll_applist in child order, so ordering assertions can
	 * compare whole lists.
	 */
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
		// Only these four published apps become rows; templates and demos in the same answer must
		// not appear.
		assertEquals(Arrays.asList("City Guide", "Weather Now", "Bookshelf", "Showcase"), rows(activity));
		assertTrue(MTWUtil.mtwApplication.getDeviceId() > 0);
		assertTrue(MTWUtil.mtwApplication.getSoftwareId() > 0);
	}

	@Test
	public void showsNoDataWhenNoServerAnswers() throws Exception {
		StubServers.resetGlobal();
		// Port 1 on localhost normally refuses connections at once, so the load fails quickly and
		// the list reports "No data".
		Global.setServerUrl("127.0.0.1:1", RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(AppawareMenuActivity.class).setup();
		// The request runs off the main thread, so the toast is polled for rather than asserted
		// directly.
		StubServers.waitFor(() -> "No data".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void eachSortButtonOrdersTheListAndItsSecondPressReversesIt() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		List<String> byName = Arrays.asList("Bookshelf", "City Guide", "Showcase", "Weather Now");
		List<String> newestFirst = Arrays.asList("Weather Now", "Showcase", "City Guide", "Bookshelf");
		List<String> byAltText = Arrays.asList("City Guide", "Bookshelf", "Showcase", "Weather Now");
		// Each button is paired by index with the order expected after its first press; a second
		// press must give exactly the reverse order.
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
		ActivityController<AppawareMenuActivity> controller = Robolectric.buildActivity(AppawareMenuActivity.class).setup();
		AppawareMenuActivity activity = controller.get();
		// With no server the first load fails and leaves the list empty, so the reload below is
		// the only source of the four rows.
		StubServers.waitFor(() -> "No data".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(activity).size());

		StubServers.pointAppAtServer(activity);
		// No restart or resume happens here; only the broadcast can make the list load again.
		activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		StubServers.waitFor(() -> rows(activity).size() == 4);
		// nobody is logged in: the admin list, if asked for, has come back without telling of a logout
		StubServers.waitFor(() -> activity.findViewById(R.id.pb_myApp_list).getVisibility() == View.GONE);
		assertNotEquals(activity.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());

		// After destroy the activity must have unregistered its receiver, so no receiver is left
		// for the connectivity action.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")));
	}

	/** A server on this machine that counts the requests and answers each with body once gate is open. */
	private static HttpServer serving(final String body, final CountDownLatch gate, final AtomicInteger asked) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the server
		// url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every request under /mtw/ is counted first and then waits on gate, so a test decides
		// when the answers go out.
		server.createContext("/mtw/", exchange -> {
			asked.incrementAndGet();
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// Global is reset first; the url then points the app at this server.
		StubServers.resetGlobal();
		Global.setServerUrl("127.0.0.1:" + server.getAddress().getPort(), RuntimeEnvironment.getApplication());
		return server;
	}

	@Test
	public void aListThatArrivesAfterTheMenuIsClosedIsLeftAlone() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		// An empty list with ids; the gate keeps it from being sent until the menu is already
		// destroyed.
		HttpServer server = serving("{\"applications\":[],\"device_id\":1,\"software_id\":1}", gate, new AtomicInteger());
		try {
			// The activity goes through its whole lifecycle to destroyed before any answer can
			// arrive.
			Robolectric.buildActivity(AppawareMenuActivity.class).setup().pause().stop().destroy();
			gate.countDown();
			// each list clears the device string as its answer comes
			StubServers.waitFor(() -> "".equals(MTWUtil.mtwApplication.getDeviceString()));
			// The sleep gives any remaining answers time to reach the main looper's queue before
			// it is run.
			Thread.sleep(300);
			// an answer that fails on the closed menu throws here
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aNotLoggedInAnswerIsAskedForOnceMore() throws Exception {
		final AtomicInteger asked = new AtomicInteger();
		// A latch with count 0 lets every request be answered at once, and every answer says
		// nobody is logged in.
		HttpServer server = serving("{\"error\":\"notloggedin\"}", new CountDownLatch(0), asked);
		try {
			Robolectric.buildActivity(AppawareMenuActivity.class).setup();
			// After at least six requests the test waits, runs one second of main-looper time and
			// waits again. Any further delayed request would then push the count past six, so the
			// exact 6 shows the retry happens only once.
			StubServers.waitFor(() -> asked.get() >= 6);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			Thread.sleep(300);
			assertEquals("the apps and the templates, each asked for at creation and at resume, and once more", 6, asked.get());
		} finally {
			server.stop(0);
		}
	}
}
