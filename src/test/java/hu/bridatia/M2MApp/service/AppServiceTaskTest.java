/*
 * Covers loading an app from the launcher. It checks opening from the app list or favourites and
 * the advertisement countdown versus a direct open. It also checks the version-keyed application
 * cache, the guards against a second tap or no network, cancelling with back, and offline opening
 * from the caches. Network state is set through the shadow ConnectivityManager, and the caches are
 * read and written through their DAOs directly.
 */
package hu.bridatia.M2MApp.service;

import static hu.bridatia.M2MApp.MTWPageParserActivityTest.find;
import static hu.bridatia.M2MApp.MTWPageParserActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import hu.bridatia.M2MApp.AppawareMenuActivity;
import hu.bridatia.M2MApp.MTWPageParserActivity;
import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.StubServers;
import hu.bridatia.M2MApp.database.dao.APWApplicationCacheDao;
import hu.bridatia.M2MApp.database.dao.APWContentCacheDao;
import hu.bridatia.M2MApp.database.dao.APWFavoritesApplicationDAO;
import hu.bridatia.M2MApp.dialog.AdvertisementDialog;
import hu.bridatia.M2MApp.global.Global;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTaskTest {

	private static AppawareMenuActivity startWithoutAds() throws Exception {
		// The flag is stored before the launcher starts, so taps in these tests open pages without
		// the advertisement dialog.
		Global.setAdvertisementDialogOff(RuntimeEnvironment.getApplication(), "off");
		return StubServers.startMenu();
	}

	private static View appRow(AppawareMenuActivity activity, int index) {
		return ((LinearLayout) activity.findViewById(R.id.ll_applist)).getChildAt(index);
	}

	/**
	 * Passing null leaves no active network; a NetworkInfo sets that one as active.
	 */
	private static void setNetwork(NetworkInfo info) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(info);
	}

	@Test
	public void tappingAnAppOpensItsMainPageWithoutAdAndCachesItByVersion() throws Exception {
		AppawareMenuActivity activity = startWithoutAds();
		MTWPageParserActivity page = StubServers.open(activity, R.id.ll_applist, "City Guide");
		assertEquals("City Guide", page.getTitle().toString());
		assertNotNull(withText(page.getWindow().getDecorView(), "Welcome to the city"));
		assertTrue("no banner with ads off", find(page.getWindow().getDecorView(), AdView.class).isEmpty());

		APWApplicationCacheDao cache = new APWApplicationCacheDao(activity);
		cache.open();
		// After the open, app id 1 is cached at version 102. An update with 101 returns false and
		// keeps the entry, while 103 returns true and replaces the stored JSON.
		assertEquals(102, cache.getCachedAppVersion(1));
		assertFalse("an older version is kept out", cache.updateApplication(1, 101, "{}"));
		assertTrue("a newer version replaces it", cache.updateApplication(1, 103, "{\"appid\":\"103\"}"));
		assertEquals("{\"appid\":\"103\"}", cache.getCachedApp(1));
		cache.close();
	}

	@Test
	public void anAppWithoutPublishedVersionGivesItsToast() throws Exception {
		// The favourite is written before the launcher starts, so the favourites list shows it.
		// Tapping it yields the toast the server reply leads to for an app without a published
		// version.
		APWFavoritesApplicationDAO favourites = new APWFavoritesApplicationDAO(RuntimeEnvironment.getApplication());
		favourites.open();
		favourites.createApplication(6, "Draft App", 61);
		favourites.close();
		AppawareMenuActivity activity = startWithoutAds();
		ListView list = activity.findViewById(R.id.list_favorites);
		list.getAdapter().getView(0, null, list).performClick();
		StubServers.waitFor(() -> "No published version for this application!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aSecondTapWhileLoadingOrNoNetworkGivesAToastAndBackCancelsTheLoad() throws Exception {
		AppawareMenuActivity activity = startWithoutAds();
		appRow(activity, 0).performClick();
		// The first tap starts a load, and a second tap during it is refused with the page_load
		// toast.
		appRow(activity, 1).performClick();
		assertEquals(activity.getString(R.string.page_load), ShadowToast.getTextOfLatestToast());

		// Back during a load cancels it and leaves the activity running. The load counter returns
		// to 0, and no page is started.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		StubServers.waitFor(() -> Global.getInstance().getLoadPageCounter() == 0);
		assertNull("the cancelled load opens nothing", shadowOf(activity).getNextStartedActivity());

		// With no active network, the tap is refused at once with the no_connection toast.
		setNetwork(null);
		appRow(activity, 0).performClick();
		assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withAdsOnTheCountdownOpensTheAppAndItsPageHasTheBannerUnderTheContent() throws Exception {
		// With advertisements on by default, the tap shows the AdvertisementDialog first. next
		// waits, up to ten seconds, for the page its countdown starts.
		AppawareMenuActivity activity = StubServers.startMenu();
		appRow(activity, 0).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AdvertisementDialog);
		MTWPageParserActivity page = StubServers.next(activity);
		assertEquals("City Guide", page.getTitle().toString());

		// The content root holds two children: the page content first, then a container whose
		// first child is the AdView.
		ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, root.getChildCount());
		assertNotNull(withText(root.getChildAt(0), "Welcome to the city"));
		assertTrue(((ViewGroup) root.getChildAt(1)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void withoutNetworkAnAppOpenedBeforeOpensFromTheCacheWithItsContent() throws Exception {
		AppawareMenuActivity activity = startWithoutAds();
		// The first online open fills both the application cache and the content cache.
		StubServers.open(activity, R.id.ll_applist, "Showcase");

		// Cached content is keyed by the exact request URL, so the key is built the way the app
		// requests the news data.
		String news = "http://" + Global.getServerUrl(activity) + "/mtw/data.php?appid=701&name=news";
		assertTrue(APWContentCacheDao.getCachedContent(activity, news).contains("Market day on Saturday"));
		// Overwriting the cached content lets the offline open be told apart from a fresh
		// download.
		APWContentCacheDao.updateCachedContent(activity, news, "{\"headline\":{\"text\":\"Kept news\"}}");

		// A disconnected Wi-Fi network, rather than none, still counts as offline, and the app
		// then opens from its cached version.
		setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		MTWPageParserActivity page = StubServers.open(activity, R.id.ll_applist, "Showcase");
		assertEquals("Showcase", page.getTitle().toString());
		// The overwritten headline on the page shows the content came from the content cache.
		assertNotNull("content from the content cache", withText(page.getWindow().getDecorView(), "Kept news"));
	}
}
