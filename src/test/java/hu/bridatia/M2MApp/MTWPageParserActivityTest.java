/*
 * Opens the Showcase app from the menu and checks how MTWPageParserActivity renders it. It covers
 * texts, images, button rows, a relative layout, a web view, a map and a video, then a page of
 * lists, pagers and an image grid, and a detail page reached from a list row. The last test checks
 * that a pager page built after the screen has stopped still gets its map. Native graphics mode
 * gives bitmaps real pixels for the colour checks.
 */
package hu.bridatia.M2MApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.widget.MTWImageGridView;
import hu.bridatia.M2MApp.widget.MTWImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MTWPageParserActivityTest {

	public static MTWPageParserActivity openShowcase() throws Exception {
		// Sets the advertisement dialog setting to "off" before the app is opened.
		Global.setAdvertisementDialogOff(RuntimeEnvironment.getApplication(), "off");
		return StubServers.open(StubServers.startMenu(), R.id.ll_applist, "Showcase");
	}

	/** the views of that class under root, in drawing order */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/**
	 * Returns the first TextView, including subclasses such as buttons and edit texts, whose text
	 * equals text exactly, or null if there is none.
	 */
	public static View withText(View root, String text) {
		for (TextView view : find(root, TextView.class)) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		return null;
	}

	@Test
	public void theMainPageRendersEachComponentWithItsParamsAndContent() throws Exception {
		final MTWPageParserActivity page = openShowcase();
		final View root = page.getWindow().getDecorView();
		assertEquals("Showcase", page.getTitle().toString());

		TextView title = (TextView) withText(root, "Showcase of every component");
		assertEquals(Color.parseColor("#3E2723"), title.getCurrentTextColor());
		assertEquals(Typeface.DEFAULT_BOLD, title.getTypeface());
		assertNotNull("url content", withText(root, "Sunny, 21 °C"));
		assertNotNull("content: content", withText(root, "Market day on Saturday"));
		assertNotNull("edit text", withText(root, "Anna"));

		// The first image comes from a resource, the second already has a bitmap when the page
		// opens, and the third loads asynchronously and is polled for.
		List<MTWImageView> images = find(root, MTWImageView.class);
		assertEquals(3, images.size());
		assertNotNull("res: image", images.get(0).getDrawable());
		assertNotNull("img: image", ((BitmapDrawable) images.get(1).getDrawable()).getBitmap());
		StubServers.waitFor(() -> images.get(2).getDrawable() instanceof BitmapDrawable);

		// The parent of the Hello button is the row whose orientation, background, top margin and
		// child weight are checked.
		LinearLayout buttons = (LinearLayout) withText(root, "Hello").getParent();
		assertEquals(LinearLayout.HORIZONTAL, buttons.getOrientation());
		assertEquals(Color.parseColor("#FFE0B2"), ((ColorDrawable) buttons.getBackground()).getColor());
		assertEquals(4, ((LinearLayout.LayoutParams) buttons.getLayoutParams()).topMargin);
		assertEquals(1f, ((LinearLayout.LayoutParams) withText(root, "Hello").getLayoutParams()).weight, 0f);

		View centred = withText(root, "Centred in a relative layout");
		assertTrue(centred.getParent() instanceof RelativeLayout);
		// getRule returns a non-zero value when CENTER_IN_PARENT is set.
		assertTrue(((RelativeLayout.LayoutParams) centred.getLayoutParams()).getRule(RelativeLayout.CENTER_IN_PARENT) != 0);

		assertTrue(shadowOf(find(root, WebView.class).get(0)).getLastLoadedUrl().endsWith("/mtw/data.php?name=weather"));
		// The map's text arrives asynchronously, so it is polled for.
		StubServers.waitFor(() -> withText(root, "Map at 47.4979, 19.0402, zoom 15.0\n\u25BC Main square (47.4979, 19.0402)") != null);
		assertTrue(shadowOf(find(root, VideoView.class).get(0)).getVideoURIString().endsWith("/raw/intro"));
	}

	@Test
	public void aListRepeatsItsChildrenWithAlternatingBackgroundsAndAPagerShowsItsPages() throws Exception {
		MTWPageParserActivity showcase = openShowcase();
		// A long click on the first image opens the Lists page, which StubServers.next returns.
		find(showcase.getWindow().getDecorView(), MTWImageView.class).get(0).performLongClick();
		final MTWPageParserActivity page = StubServers.next(showcase);
		final View root = page.getWindow().getDecorView();
		assertEquals("Lists", page.getTitle().toString());

		LinearLayout list = (LinearLayout) ((ScrollView) find(root, ScrollView.class).get(0)).getChildAt(0);
		assertEquals(3, list.getChildCount());
		assertEquals("Market day", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("Concert", ((TextView) ((ViewGroup) list.getChildAt(2)).getChildAt(0)).getText().toString());
		// Pixel (0,0) of each row's background bitmap is compared, so rows 0 and 2 must share a
		// colour and row 1 must have the odd one.
		int even = ((BitmapDrawable) list.getChildAt(0).getBackground()).getBitmap().getPixel(0, 0);
		int odd = ((BitmapDrawable) list.getChildAt(1).getBackground()).getBitmap().getPixel(0, 0);
		assertEquals(even, ((BitmapDrawable) list.getChildAt(2).getBackground()).getBitmap().getPixel(0, 0));
		assertEquals(Color.rgb(200, 230, 201), odd);
		assertTrue("even and odd rows differ", even != odd);

		ViewPager pager = find(root, ViewPager.class).get(0);
		assertEquals(3, pager.getAdapter().getCount());
		// Pager pages fill in asynchronously, so each page's text is polled for after switching to
		// it.
		StubServers.waitFor(() -> withText(root, "First page") != null);
		pager.setCurrentItem(1);
		StubServers.waitFor(() -> withText(root, "Second page") != null);

		assertEquals(3, find(find(root, MTWImageGridView.class).get(0), ImageView.class).size());

		// Clicking the second row opens its detail page.
		list.getChildAt(1).performClick();
		MTWPageParserActivity item = StubServers.next(page);
		View itemRoot = item.getWindow().getDecorView();
		assertNotNull(withText(itemRoot, "New bus line"));
		assertNotNull(withText(itemRoot, "Line 7 runs to the lake from Monday."));
		// The first child of the first child of the content frame is the page's root view, whose
		// background comes from a resource.
		View contentRoot = ((ViewGroup) ((ViewGroup) item.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("res: page background", Color.rgb(76, 175, 80), ((BitmapDrawable) contentRoot.getBackground()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void aPagerPageThatArrivesAfterTheScreenIsLeftStillPlacesItsMap() throws Exception {
		MTWPageParserActivity showcase = openShowcase();
		find(showcase.getWindow().getDecorView(), MTWImageView.class).get(0).performLongClick();
		StubServers.waitFor(() -> shadowOf(showcase).peekNextStartedActivity() != null);
		// AsyncTasks are sent to a paused executor, so none runs until runAll.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<MTWPageParserActivity> lists = Robolectric.buildActivity(MTWPageParserActivity.class,
				shadowOf(showcase).getNextStartedActivity()).setup();
		// The activity is paused, saves its state and is stopped before any of its background work
		// has run.
		lists.pause().saveInstanceState(new Bundle()).stop();
		// the pager's pages are made only now
		background.runAll();
		// The map text must still appear in the stopped activity's views.
		StubServers.waitFor(() -> withText(lists.get().getWindow().getDecorView(),
				"Map at 47.5, 19.05, zoom 15.0\n\u25BC Meeting point (47.5, 19.05)") != null);
	}
}
