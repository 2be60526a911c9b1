/*
 * Checks that favourites stay consistent across three places: the toggle in each app list row, the
 * favourites tab's list, and the rows stored through APWFavoritesApplicationDAO. Changes are made
 * from the app list, from the favourites star and from the settings clear button, and each is
 * checked in all three places.
 */
package hu.bridatia.M2MApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hu.bridatia.M2MApp.database.dao.APWFavoritesApplicationDAO;

@RunWith(RobolectricTestRunner.class)
public class FavoriteAppsFragmentTest {

	/**
	 * Returns the favourite toggle of the app list row at that index, in the order rows shows.
	 */
	private static ToggleButton toggle(AppawareMenuActivity activity, int row) {
		return ((LinearLayout) activity.findViewById(R.id.ll_applist)).getChildAt(row)
				.findViewById(R.id.toggle_item_app_list_fav);
	}

	/**
	 * Counts the stored favourites straight from the database, opening and closing the DAO around
	 * the query, so the storage is checked apart from the UI.
	 */
	private static int storedFavourites(AppawareMenuActivity activity) {
		APWFavoritesApplicationDAO dao = new APWFavoritesApplicationDAO(activity);
		dao.open();
		int count = dao.getAllFavorites().size();
		dao.close();
		return count;
	}

	@Test
	public void theRowToggleStoresAndRemovesAFavouriteAndTheFavouritesTabFollows() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		ListView favourites = activity.findViewById(R.id.list_favorites);

		// Row 0 is City Guide, so it must become the only item in the favourites tab.
		toggle(activity, 0).performClick();
		assertEquals(1, storedFavourites(activity));
		assertEquals("City Guide", ((hu.bridatia.M2MApp.entity.APWApplication) favourites.getAdapter().getItem(0)).name);

		// A second click on the same toggle removes the stored row and empties the tab.
		toggle(activity, 0).performClick();
		assertEquals(0, storedFavourites(activity));
		assertEquals(0, favourites.getAdapter().getCount());
	}

	@Test
	public void theStarRemovesAFavouriteAndUnchecksTheAppListToggle() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		ListView favourites = activity.findViewById(R.id.list_favorites);
		toggle(activity, 1).performClick();

		// The row is built through getView, so the test clicks a star that exists even though the
		// ListView may not have laid out its children.
		View row = favourites.getAdapter().getView(0, null, favourites);
		row.findViewById(R.id.toggle_item_fav_list_fav).performClick();
		assertEquals(0, storedFavourites(activity));
		assertEquals(0, favourites.getAdapter().getCount());
		// Removing the favourite from its star must also uncheck the matching toggle in the app
		// list.
		assertFalse(toggle(activity, 1).isChecked());
	}

	@Test
	public void clearFavouritesInSettingsEmptiesBothTabs() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		ListView favourites = activity.findViewById(R.id.list_favorites);
		toggle(activity, 0).performClick();
		toggle(activity, 2).performClick();
		assertTrue(toggle(activity, 2).isChecked());
		assertEquals(2, favourites.getAdapter().getCount());

		// The clear item on the settings tab must empty the storage and the favourites tab, and
		// uncheck every toggle in the app list.
		activity.findViewById(R.id.tv_settings_clear_fav_list).performClick();
		assertEquals(0, storedFavourites(activity));
		assertEquals(0, favourites.getAdapter().getCount());
		assertFalse(toggle(activity, 0).isChecked());
		assertFalse(toggle(activity, 2).isChecked());
	}
}
