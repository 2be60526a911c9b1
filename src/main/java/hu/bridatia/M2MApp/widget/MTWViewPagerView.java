/*
 * Builds a vertical layout with an indicator strip on top and a ViewPager below it, whose pages
 * are fragments made from the JSON content array of the MTWViewPager model. If the model has a
 * "pagenumber" layout param, each page gets its own clickable indicator, and a page change swaps
 * each indicator between its "_on" and "_off" drawable. Otherwise a single hint image changes for
 * the first, last and middle pages. The inner adapter reads the model and pagesNumber fields, so
 * both are set before the adapter is attached. Drawables are resolved by name from layout params
 * at run time.
 */
package hu.bridatia.M2MApp.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.FixedViewPager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.fragments.MTWPageParserFragment;
import hu.bridatia.M2MApp.model.widget.MTWViewPager;
import hu.bridatia.M2MApp.util.MTWUtil;

import org.json.JSONException;

/**
 * This class implements the view for viewpager.
 * */
public class MTWViewPagerView extends LinearLayout{

    private ViewPager viewPager;
    private MTWPagerAdapter mtwPagerAdapter;
    /**
     * Holds either one image per page or a single swipe hint; onPageSelected tells the two apart
     * by array length, so a "pagenumber" of 1 is treated like the hint case on page change.
     */
    private ImageView[] pageIndicators;
    /**
     * Length of the model's content JSON array; getCount returns it, and onPageSelected uses it to
     * detect the last page.
     */
    private int pagesNumber;
    private MTWViewPager mtwViewPager;

    /**
     * Sets no fields and adds no children, so a view built this way shows no pager.
     */
    public MTWViewPagerView (Context context) {
        super(context);
    }

    /**
     * Constructor.
     * */
    public MTWViewPagerView (final Context context, final MTWViewPager mtwViewPager) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        if(mtwViewPager.hasLayoutParam("pagenumber")) {
            LinearLayout indicatorContainer = new LinearLayout(context);
            indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
            // The indicator count comes from this layout param, not from the content length;
            // onPageSelected indexes this array by page position, so the two counts must agree. A
            // non-numeric value makes parseInt throw NumberFormatException.
            int pagenumber = Integer.parseInt(mtwViewPager.getLayoutParam("pagenumber"));
            pageIndicators = new ImageView[pagenumber];

            for(int k = 0; k < pagenumber; k++) {

                // A final copy of k is needed so the anonymous click listener can capture the loop
                // index.
                final int idx = k;
                pageIndicators[k] = new ImageView(context);

                // MATCH_PARENT width combined with weight 1 splits the row equally among all
                // indicators.
                LinearLayout.LayoutParams pageIndicatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                pageIndicatorLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                pageIndicatorLayoutParams.weight = 1f;
                pageIndicatorLayoutParams.setMargins(0,0,0,0);
                // Only the first indicator starts as "_on", matching page 0 as the initial page;
                // for k = 2 the looked-up param is "pageindicator_3_off", and its value names a
                // drawable in the hu.bridatia.appaware package.
                pageIndicators[k].setImageResource(context.getResources().getIdentifier("hu.bridatia.appaware:drawable/" + mtwViewPager.getLayoutParam("pageindicator_" + (k+1) + (k == 0 ? "_on" : "_off")), null, null));
                pageIndicators[k].setLayoutParams(pageIndicatorLayoutParams);
                pageIndicators[k].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // viewPager is assigned further down the constructor; a click can only
                        // arrive after construction, so it is set by then.
                        viewPager.setCurrentItem(idx, true);
                    }
                });
                indicatorContainer.addView(pageIndicators[k]);
            }
            addView(indicatorContainer);
        } else {
            pageIndicators = new ImageView[1];
            pageIndicators[0] = new ImageView(context);
            LinearLayout.LayoutParams pageIndicatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pageIndicatorLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            pageIndicatorLayoutParams.setMargins(0,0,0,0);

            // Defaults to the "swipe_left" drawable unless the "swipeleft" param is present and
            // non-empty; the same rule is repeated in onPageSelected.
            String swipeleft = "swipe_left";
            if(mtwViewPager.getLayoutParam("swipeleft") != null && !"".equals(mtwViewPager.getLayoutParam("swipeleft"))) {
                swipeleft = mtwViewPager.getLayoutParam("swipeleft");
            }
            pageIndicators[0].setImageResource(context.getResources().getIdentifier("hu.bridatia.appaware:drawable/" + swipeleft, null, null));
            addView(pageIndicators[0]);

        }

        viewPager = new FixedViewPager(context);
        // FragmentStatePagerAdapter adds page fragments into the container by its view id, so the
        // pager needs an id before pages are created.
        viewPager.setId(1234);
        pagesNumber = mtwViewPager.getContent().length();

        this.mtwViewPager = mtwViewPager;

        // The context must be a FragmentActivity, or this cast throws ClassCastException.
        mtwPagerAdapter = new MTWPagerAdapter(((FragmentActivity)context).getSupportFragmentManager());
        viewPager.setAdapter(mtwPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if(pageIndicators.length > 1) {
                    // Every indicator is first reset to "_off" and then the selected one is set to
                    // "_on"; with 3 pages and position 1, that is 1_off, 2_off, 3_off and then
                    // pageindicator_2_on.
                    for(int k = 0; k < pageIndicators.length; k++) {
                        pageIndicators[k].setImageResource(context.getResources().getIdentifier("hu.bridatia.appaware:drawable/" + mtwViewPager.getLayoutParam("pageindicator_" + (k + 1) + "_off"), null, null));
                    }
                    pageIndicators[position].setImageResource(context.getResources().getIdentifier("hu.bridatia.appaware:drawable/" + mtwViewPager.getLayoutParam("pageindicator_" + (position + 1) + "_on"), null, null));
                } else {
                    // The first page takes precedence over the last, so with a single page the
                    // swipe-left image is shown; pages between the first and last get the fixed
                    // swipe_jeloles drawable.
                    if (viewPager.getCurrentItem() == 0) {
                        String swipeleft = "swipe_left";
                        if(mtwViewPager.getLayoutParam("swipeleft") != null && !"".equals(mtwViewPager.getLayoutParam("swipeleft"))) {
                            swipeleft = mtwViewPager.getLayoutParam("swipeleft");
                        }
                        pageIndicators[0].setImageResource(context.getResources().getIdentifier("hu.bridatia.appaware:drawable/" + swipeleft, null, null));
                    } else if (viewPager.getCurrentItem() == pagesNumber - 1) {
                        String swiperight = "swipe_right";
                        if(mtwViewPager.getLayoutParam("swiperight") != null && !"".equals(mtwViewPager.getLayoutParam("swiperight"))) {
                            swiperight = mtwViewPager.getLayoutParam("swiperight");
                        }
                        pageIndicators[0].setImageResource(context.getResources().getIdentifier("hu.bridatia.appaware:drawable/" + swiperight, null, null));
                    } else {
                        pageIndicators[0].setImageResource(R.drawable.swipe_jeloles);
                    }
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Layout params for the whole view come from the model through MTWUtil.
        setLayoutParams(MTWUtil.getLinearLayoutParams(mtwViewPager));
        addView(viewPager);

    }



    /**
     * This class implements the pager adapter for viewpager.
     * */
    private class MTWPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Each getItem call builds a new fragment; the state adapter destroys off-screen pages and
         * saves their state, so pages are recreated as the user swipes.
         */
        public MTWPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public Fragment getItem(int position) {

            Fragment fragment = new MTWPageParserFragment();
            Bundle args = new Bundle();
            try {
                // Every page receives the same full components JSON as a string; only the content
                // entry differs by position.
                args.putString("components", mtwViewPager.getComponents().toString());
                args.putString("content", mtwViewPager.getContent().getString(position));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fragment.setArguments(args);
            return fragment;

        }

        @Override
        public int getCount() { return pagesNumber; }
    }
}
