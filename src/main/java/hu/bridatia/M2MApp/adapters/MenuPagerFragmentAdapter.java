/*
 * Supplies the menu's pager pages: a fixed fragment for each position and titles from the
 * appaware_menu_tabs string array. The page count is the length of that array. With four titles,
 * only favourites, app list, templates and settings are shown.
 */
package hu.bridatia.M2MApp.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.fragments.AboutFragment;
import hu.bridatia.M2MApp.fragments.AdminLoginFragment;
import hu.bridatia.M2MApp.fragments.AppListFragment;
import hu.bridatia.M2MApp.fragments.FavoriteAppsFragment;
import hu.bridatia.M2MApp.fragments.SettingsFragment;
import hu.bridatia.M2MApp.fragments.TemplatesFragment;

public class MenuPagerFragmentAdapter extends FragmentPagerAdapter {

	private String[] indicators;

	public MenuPagerFragmentAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		// If the array is missing, indicators falls back to an empty array, which gives zero
		// pages.
		if (ctx.getResources().getStringArray(R.array.appaware_menu_tabs) != null) {
			indicators = ctx.getResources().getStringArray(R.array.appaware_menu_tabs);
		}
		if (indicators == null) {
			indicators = new String[0];
		}
	}

	/**
	 * A new fragment is created on each call. Positions above 5 fall back to the admin login page.
	 */
	@Override
	public Fragment getItem(int num) {

		Fragment fragment;

		switch (num) {
		case 0:
			fragment = FavoriteAppsFragment.newInstance();
			break;
		case 1:
			fragment = AppListFragment.newInstance();
			break;
		case 2:
			fragment = TemplatesFragment.newInstance();
			break;
		case 3:
			fragment = SettingsFragment.newInstance();
			break;
		case 4:
			fragment = AdminLoginFragment.newInstance();
			break;
		case 5:
			fragment = AboutFragment.newInstance();
			break;
		default:
			fragment = AdminLoginFragment.newInstance();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return indicators.length;
	}

	/**
	 * Indexes the array directly, so position must be below getCount().
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return indicators[position];
	}
}
