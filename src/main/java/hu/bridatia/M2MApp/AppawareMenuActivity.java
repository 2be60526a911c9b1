/*
 * Sets up the main menu screen: it records a device description for the shared application object,
 * fills a swipeable pager with menu pages, and listens for connectivity changes while the activity
 * lives. The description is built once in onCreate as a query string and stored through
 * MTWUtil.mtwApplication. The pager fragments register their tags through the setter methods, and
 * onBackPressed later uses those tags to find the fragment on the current page. Back is consumed
 * if that fragment cancels a running background task. Otherwise normal back handling runs.
 */
package hu.bridatia.M2MApp;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.viewpagerindicator.TitlePageIndicator;

import hu.bridatia.M2MApp.adapters.MenuPagerFragmentAdapter;
import hu.bridatia.M2MApp.fragments.AppListFragment;
import hu.bridatia.M2MApp.fragments.FavoriteAppsFragment;
import hu.bridatia.M2MApp.fragments.TemplatesFragment;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.service.NetworkStateReceiver;
import hu.bridatia.M2MApp.util.MTWUtil;

public class AppawareMenuActivity extends MTWActivity {

    /**
     * Pager holding the menu pages; the indicator below shows titles and tracks which page is
     * current.
     */
    ViewPager pager;
    TitlePageIndicator pagerIndicator;
    public String settingsFragmentIdentifier;
    private String favoritesFragmentIdentifier;
    public String appListFragmentIdentifier;
    public String templateListFragmentIdentifier;
    public String adminFragmentIdentifier;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; the two calls must stay
     * paired.
     */
    private NetworkStateReceiver mNetStateReceiver = null;

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appaware_menu);

        // Builds "longer*shorter" whatever the orientation. For example, a portrait 480x800 screen
        // gives "800*480". Older platforms use the getHeight/getWidth calls, and newer ones use
        // getSize.
        Display display = getWindowManager().getDefaultDisplay();
        String displayString = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (display.getHeight() > display.getWidth()) {
                displayString = display.getHeight() + "*" + display.getWidth();
            } else {
                displayString = display.getWidth() + "*" + display.getHeight();
            }
        } else {
            Point p = new Point();
            display.getSize(p);
            if (p.x > p.y) {
                displayString = p.x + "*" + p.y;
            } else {
                displayString = p.y + "*" + p.x;
            }
        }

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int dpi = dm.densityDpi;

        // Produces a query string without a leading separator. For example, model "Nexus One"
        // becomes "model=Nexus%20One"; only spaces are escaped.
        StringBuffer deviceBuffer = new StringBuffer();
        deviceBuffer.append("platform=1");
        deviceBuffer.append("&model=" + Build.MODEL.replace(" ", "%20").trim());
        deviceBuffer.append("&manufacturer=" + Build.MANUFACTURER.replace(" ", "%20").trim());
        deviceBuffer.append("&version=" + Build.VERSION.SDK_INT);
        deviceBuffer.append("&display_size=" + displayString);
        deviceBuffer.append("&dpi=" + dpi);
        MTWUtil.mtwApplication.setDeviceString(deviceBuffer.toString());

        setUIReferences();
        createActivityFunctions();

        mNetStateReceiver = new NetworkStateReceiver(this);
        // Unregistering a receiver that was never registered throws, so onDestroy relies on this
        // call having run.
        registerReceiver(mNetStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mNetStateReceiver);
        super.onDestroy();
    }

    private void setUIReferences() {
        pager = (ViewPager) findViewById(R.id.pager_menu);
        pagerIndicator = (TitlePageIndicator) findViewById(R.id.titlepageindicator_menu);
    }

    private void createActivityFunctions() {
        // Keeps up to five pages on each side of the current one alive instead of destroying them.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(new MenuPagerFragmentAdapter(getSupportFragmentManager(), this));
        pagerIndicator.setTitlePadding(40);
        // Opens on the page index returned by Global.getHomePage rather than on page zero.
        pagerIndicator.setViewPager(pager, Global.getHomePage(this));

    }

    public void setSettingsFragmentTag(String tag) {
        this.settingsFragmentIdentifier = tag;
    }

    public String getSettingsFragmentTag() {
        return this.settingsFragmentIdentifier;
    }

    public void setFavoritesFragmentTag(String tag) {
        this.favoritesFragmentIdentifier = tag;
    }

    public String getFavoritesFragmentTag() {
        return this.favoritesFragmentIdentifier;
    }

    public void setAppListFragmentTag(String tag) {
        this.appListFragmentIdentifier = tag;
    }

    public String getAppListFragmentTag() {
        return this.appListFragmentIdentifier;
    }

    public void setTemplateListFragmentTag(String tag) {
        this.templateListFragmentIdentifier = tag;
    }

    public String getTemplateListFragmentTag() {
        return this.templateListFragmentIdentifier;
    }

    public void setAdminFragmentTag(String tag) {
        this.adminFragmentIdentifier = tag;
    }

    public String getAdminFragmentTag() {
        return this.adminFragmentIdentifier;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Every menu item, whatever it is, jumps with animation to page index 5 before default
        // handling.
        pager.setCurrentItem(5, true);

        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onBackPressed() {

        // Page indexes here map 0 to favorites, 1 to the app list and 2 to templates. Each
        // fragment is found by the tag it registered. A true result from cancelAsyncTask means the
        // press only stopped a task and must not leave the screen.
        if (pagerIndicator.getCurrentPage() == 1) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(
                    this.appListFragmentIdentifier);
            if (((AppListFragment) f).cancelAsyncTask()) {
                return;
            }
        } else if (pagerIndicator.getCurrentPage() == 0) {
            Fragment f = getSupportFragmentManager()
                    .findFragmentByTag(this.favoritesFragmentIdentifier);
            if (((FavoriteAppsFragment) f).cancelAsyncTask()) {
                return;
            }
        } else if (pagerIndicator.getCurrentPage() == 2) {
            Fragment f = getSupportFragmentManager()
                    .findFragmentByTag(this.templateListFragmentIdentifier);
            if (((TemplatesFragment) f).cancelAsyncTask()) {
                return;
            }
        }

        super.onBackPressed();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics sees each visible period of this
        // activity.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
