/*
 * Checks the launcher's settings widgets. Each test starts the menu with StubServers.startMenu,
 * changes a spinner or a checkbox, and then reads back what Global stored. Spinner changes only
 * take effect once the main looper runs, so those tests poll with StubServers.waitFor. Checkbox
 * clicks are asserted straight after the click.
 */
package hu.bridatia.M2MApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import hu.bridatia.M2MApp.dialog.AdvertisementDialog;
import hu.bridatia.M2MApp.global.Global;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	@Test
	public void theChosenStartPageIsSavedAndTheNextStartOpensOnIt() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		((Spinner) activity.findViewById(R.id.spinner_settings_start_page)).setSelection(4);
		// setSelection delivers the selection to its listener through the main looper, so the
		// stored home page is polled until it reads 4 rather than read once.
		StubServers.waitFor(() -> Global.getHomePage(activity) == 4);

		// A new activity built from scratch can only show page 4 if the choice was stored outside
		// the first activity's views.
		AppawareMenuActivity next = Robolectric.buildActivity(AppawareMenuActivity.class).setup().get();
		assertEquals(4, ((ViewPager) next.findViewById(R.id.pager_menu)).getCurrentItem());
	}

	@Test
	public void choosingAServerSavesItAndLogsTheAdminOut() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		String stored = Global.getServerUrl(activity);
		assertTrue("the start keeps the server setting", stored.startsWith("127.0.0.1:"));
		// A logged-in user and a session are planted first, so the server change can be seen
		// clearing them.
		Global.setLoggedInUser(1, activity);
		Global.setSession(activity, "MTWSESSID=1");

		((Spinner) activity.findViewById(R.id.spinner_settings_server)).setSelection(2);
		// Polls until the stored URL moves away from the local one, since the spinner listener
		// runs on the looper.
		StubServers.waitFor(() -> !Global.getServerUrl(activity).equals(stored));
		// Spinner position 2 stores the test server string resource, resets the user to -1 and
		// removes the session.
		assertEquals(activity.getString(R.string.appaware_test_server), Global.getServerUrl(activity));
		assertEquals(-1, Global.getLoggedInUser(activity));
		assertNull(Global.getSession(activity));
	}

	@Test
	public void theAdsBoxTurnsTheAdvertisementDialogOffAndOn() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		LinearLayout apps = activity.findViewById(R.id.ll_applist);
		assertFalse(Global.getAdvertisementDialogOff(activity));
		// While the dialog is not turned off, tapping the first app row shows an
		// AdvertisementDialog, which ShadowDialog reports as the latest dialog.
		apps.getChildAt(0).performClick();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof AdvertisementDialog);
		shown.cancel();

		// Each click flips the stored flag: the first turns the dialog off, the second turns it
		// back on.
		activity.findViewById(R.id.checkBox_settings_ads).performClick();
		assertTrue(Global.getAdvertisementDialogOff(activity));
		activity.findViewById(R.id.checkBox_settings_ads).performClick();
		assertFalse(Global.getAdvertisementDialogOff(activity));
	}
}
