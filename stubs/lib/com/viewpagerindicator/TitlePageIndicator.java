package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for ViewPagerIndicator's TitlePageIndicator, whose served versions lack
 * getCurrentPage(): it follows a ViewPager and shows the title of the page shown.
 */
public class TitlePageIndicator extends TextView implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private int currentPage;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(initialPosition);
		onPageSelected(viewPager.getCurrentItem());
	}

	public void setTitlePadding(float titlePadding) {
		setPadding((int) titlePadding, (int) titlePadding / 2, (int) titlePadding, (int) titlePadding / 2);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		setText(viewPager.getAdapter().getPageTitle(position));
	}

	/**
	 * This is empty here, while the real indicator slides its titles with the scroll offset.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
