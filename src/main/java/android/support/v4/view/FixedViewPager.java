/*
 * Lets the support ViewPager handle touches as usual, but turns an IllegalArgumentException thrown
 * during intercepting or handling into an unhandled event instead of letting it reach the caller.
 */
package android.support.v4.view;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A ViewPager that drops the touch events whose pointer index the support library's pager can't
 * resolve, instead of crashing on them.
 */
public class FixedViewPager extends ViewPager {

	public FixedViewPager(Context context) {
		super(context);
	}

	/**
	 * Returning false means the pager neither intercepts this event nor claims it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
