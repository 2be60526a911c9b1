/*
 * Drives the sensor demo page under Robolectric: each test opens the menu through StubServers,
 * opens "SensorDemo" from the templates list, waits for a thermometer reading, and then reads the
 * views back. One helper reads fields of the header's min, avg and max parts, and the other reads
 * the first thermometer's content description. The last test points PlaceholderFragment's static
 * link fields elsewhere through reflection and restores them in finally.
 */
package hu.bridatia.M2MApp.widget.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import hu.bridatia.M2MApp.AppawareMenuActivity;
import hu.bridatia.M2MApp.MTWPageParserActivity;
import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.StubServers;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.widget.sensor.views.LinearChartPart;
import hu.bridatia.M2MApp.widget.sensor.views.ThermometerPart;

@RunWith(RobolectricTestRunner.class)
public class PlaceholderFragmentTest {

	/**
	 * The lookup goes header, then part, then field, because the min, avg and max parts reuse the
	 * same field ids; a missing view ends in a NullPointerException.
	 */
	private static String text(View view, int headerPart, int id) {
		return ((TextView) view.findViewById(R.id.included_dashboard_header).findViewById(headerPart).findViewById(id)).getText().toString();
	}

	/**
	 * This is null until the layout holds a child, so it can serve as a wait condition; after that
	 * it gives the reading as text, e.g. "25.2".
	 */
	private static String thermometer(MTWPageParserActivity page) {
		ViewGroup layout = page.findViewById(R.id.thermometer_part_layout);
		if (layout == null || layout.getChildCount() == 0) {
			return null;
		}
		CharSequence value = ((ThermometerPart) layout.getChildAt(0)).getThermometer().getContentDescription();
		return value == null ? null : value.toString();
	}

	private static MTWPageParserActivity openSensorDemo() throws Exception {
		Global.setAdvertisementDialogOff(RuntimeEnvironment.getApplication(), "off");
		AppawareMenuActivity menu = StubServers.startMenu();
		final MTWPageParserActivity page = StubServers.open(menu, R.id.ll_templates, "SensorDemo");
		// No test reads the page before the thermometer shows a value.
		StubServers.waitFor(() -> thermometer(page) != null);
		return page;
	}

	private static void pull(MTWPageParserActivity page) {
		PullToRefreshScrollView scroll = page.findViewById(R.id.pull_refresh_scrollview);
		scroll.getRefreshableView().scrollTo(0, 0); // a pull starts at the top
		// All events share one timestamp: a DOWN at y 10, 29 MOVEs every 20 px from 30 to 590, and
		// an UP at 600, all at x 100, which makes a straight downward drag of 590 px.
		long time = android.os.SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 20) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void sensorDemoShowsTheFirstTerminalAndTheNewestHourOfItsData() throws Exception {
		MTWPageParserActivity page = openSensorDemo();
		View root = page.getWindow().getDecorView();
		assertEquals("25.2", thermometer(page));
		assertEquals("Air temperature", ((TextView) page.findViewById(R.id.txt_terminal_name)).getText().toString());
		assertEquals("°C", text(root, R.id.layout_min, R.id.label_unit));
		assertEquals("24.60", text(root, R.id.layout_min, R.id.txt_value));
		assertEquals("25.03", text(root, R.id.layout_avg, R.id.txt_value));
		assertEquals("25.30", text(root, R.id.layout_max, R.id.txt_value));
	}

	@Test
	public void theButtonsSwitchBetweenThermometerAndChart() throws Exception {
		MTWPageParserActivity page = openSensorDemo();
		ViewGroup dial = page.findViewById(R.id.thermometer_part_layout);
		ViewGroup linear = page.findViewById(R.id.linearchart_part_layout);

		// The layouts switch between INVISIBLE and VISIBLE, not GONE, so the hidden layout keeps
		// its space.
		page.findViewById(R.id.btn_linear_chart).performClick();
		assertEquals(View.VISIBLE, linear.getVisibility());
		assertEquals(View.INVISIBLE, dial.getVisibility());
		assertTrue(linear.getChildAt(0) instanceof LinearChartPart);

		page.findViewById(R.id.btn_dial_chart).performClick();
		assertEquals(View.VISIBLE, dial.getVisibility());
		assertEquals(View.INVISIBLE, linear.getVisibility());
		assertEquals("25.2", thermometer(page));
	}

	@Test
	public void aTapMovesToTheNextTerminalAndWraps() throws Exception {
		MTWPageParserActivity page = openSensorDemo();
		View root = page.getWindow().getDecorView();
		ViewGroup dial = page.findViewById(R.id.thermometer_part_layout);

		// A click on the thermometer itself moves to the next terminal; each step checks a unit in
		// a different header part, which shows that all three parts update.
		dial.getChildAt(0).performClick();
		assertEquals("Humidity", ((TextView) page.findViewById(R.id.txt_terminal_name)).getText().toString());
		assertEquals("%RH", text(root, R.id.layout_max, R.id.label_unit));
		assertEquals("46.0", thermometer(page));
		dial.getChildAt(0).performClick();
		assertEquals("PPM", text(root, R.id.layout_avg, R.id.label_unit));
		dial.getChildAt(0).performClick();
		// The fourth terminal's unit is given as text and is shown as "?".
		assertEquals("a unit given as text", "?", text(root, R.id.layout_min, R.id.label_unit));
		dial.getChildAt(0).performClick();
		// The fourth tap wraps from the last of the four terminals back to the first.
		assertEquals("Air temperature", ((TextView) page.findViewById(R.id.txt_terminal_name)).getText().toString());
	}

	@Test
	public void pullingToRefreshLoadsAgainFromTheFirstTerminalInBothViews() throws Exception {
		final MTWPageParserActivity page = openSensorDemo();
		ViewGroup linear = page.findViewById(R.id.linearchart_part_layout);
		page.findViewById(R.id.btn_linear_chart).performClick();
		// Two taps on the chart reach the third terminal, so the pull must reset both views from
		// there.
		linear.getChildAt(0).performClick();
		linear.getChildAt(0).performClick();
		// The refresh replaces the thermometer child, so the old child tells the wait when the
		// reload is done.
		final View before = ((ViewGroup) page.findViewById(R.id.thermometer_part_layout)).getChildAt(0);
		pull(page);
		StubServers.waitFor(() -> ((ViewGroup) page.findViewById(R.id.thermometer_part_layout)).getChildAt(0) != before);
		assertEquals("25.2", thermometer(page));
		View chart = linear.getChildAt(0);
		page.findViewById(R.id.btn_linear_chart).performClick();
		// Pressing the chart button must not rebuild the chart: the chart made by the refresh,
		// already for the first terminal, stays in place.
		assertSame("the first terminal's new chart", chart, linear.getChildAt(0));
	}

	@Test
	public void withTheSensorServerDownItSaysSoAndKeepsTheStoredReadings() throws Exception {
		// These are private static fields, so they are read and written with a null target; their
		// values are saved so every exit can restore them.
		Field real = PlaceholderFragment.class.getDeclaredField("PRO_LINK_REAL");
		Field process = PlaceholderFragment.class.getDeclaredField("PRO_LINK_PROCESS_WITHOUT_DATE");
		real.setAccessible(true);
		process.setAccessible(true);
		Object realLink = real.get(null), processLink = process.get(null);
		try {
			// Port 1 of this machine makes both fetches fail.
			real.set(null, "http://127.0.0.1:1/");
			process.set(null, "http://127.0.0.1:1/");
			Global.setAdvertisementDialogOff(RuntimeEnvironment.getApplication(), "off");
			final MTWPageParserActivity page = StubServers.open(StubServers.startMenu(), R.id.ll_templates, "SensorDemo");
			// This also waits for the latest dialog to close, so the pull below does not overlap
			// the first load.
			StubServers.waitFor(() -> "Couldn't get any data from the url".equals(ShadowToast.getTextOfLatestToast())
					&& !ShadowDialog.getLatestDialog().isShowing());

			real.set(null, realLink);
			process.set(null, processLink);
			pull(page);
			StubServers.waitFor(() -> "25.2".equals(thermometer(page)));

			real.set(null, "http://127.0.0.1:1/");
			process.set(null, "http://127.0.0.1:1/");
			// Without this reset, the earlier toast would satisfy the next wait at once.
			ShadowToast.reset();
			pull(page);
			final View root = page.getWindow().getDecorView();
			// A failed refresh shows "-" for the min, yet the thermometer keeps the stored 25.2.
			StubServers.waitFor(() -> "Couldn't get any data from the url".equals(ShadowToast.getTextOfLatestToast())
					&& "-".equals(text(root, R.id.layout_min, R.id.txt_value)));
			assertEquals("25.2", thermometer(page));
		} finally {
			real.set(null, realLink);
			process.set(null, processLink);
		}
	}
}
