/*
 * Saves 3 as the home page before the menu starts, then checks that the pager has six tabs, that
 * the tab at index 2 is titled Templates, and that it opens at index 3. Selecting the about menu
 * item must then move it to index 5, the last tab.
 */
package hu.bridatia.M2MApp;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import hu.bridatia.M2MApp.global.Global;

@RunWith(RobolectricTestRunner.class)
public class AppawareMenuActivityTest {

	@Test
	public void opensSixTabsOnTheSavedStartPageAndTheMenuJumpsToAbout() {
		StubServers.pointAppAtServer(RuntimeEnvironment.getApplication());
		Global.setHomePage(RuntimeEnvironment.getApplication(), 3);
		AppawareMenuActivity activity = Robolectric.buildActivity(AppawareMenuActivity.class).setup().get();
		ViewPager pager = activity.findViewById(R.id.pager_menu);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals("Templates", pager.getAdapter().getPageTitle(2));
		assertEquals(3, pager.getCurrentItem());

		activity.onMenuItemSelected(0, new RoboMenuItem(R.id.menu_about));
		assertEquals(5, pager.getCurrentItem());
	}
}
