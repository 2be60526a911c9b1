/*
 * Shared harness for the Robolectric tests. It launches the local servers as separate Java
 * processes once per JVM, points Global's server setting at them and starts the launcher with a
 * cleared Global. It also finds list rows by name, turns started intents into page activities and
 * drives the main looper while polling. Tests usually call startMenu first, then open or next to
 * reach app pages. They use waitFor after anything that completes on the looper or over the
 * network.
 */
package hu.bridatia.M2MApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import hu.bridatia.M2MApp.global.Global;

/**
 * Starts the stand-in servers of stubs/ once per test JVM, on free ports of this machine, and
 * points the app's server setting at them.
 */
public final class StubServers {


	/**
	 * Starts the launcher on a fresh app state (the process-wide Global too) against the server
	 * stand-ins, and waits until its app and template lists are filled.
	 */
	public static AppawareMenuActivity startMenu() throws Exception {
		// Global's static singleton and page-load counter would otherwise carry over from an
		// earlier test. Both are cleared before anything reads the server setting.
		resetGlobal();
		pointAppAtServer(RuntimeEnvironment.getApplication());
		// setup() takes the activity through create, start and resume. The lists are then filled
		// from the server's replies, which waitFor lets arrive.
		final AppawareMenuActivity activity = Robolectric.buildActivity(AppawareMenuActivity.class).setup().get();
		waitFor(() -> ((LinearLayout) activity.findViewById(R.id.ll_applist)).getChildCount() > 0
				&& ((LinearLayout) activity.findViewById(R.id.ll_templates)).getChildCount() > 0);
		return activity;
	}

	public static void resetGlobal() throws Exception {
		// The fields are looked up by name, so renaming them in Global fails only at run time,
		// with NoSuchFieldException.
		java.lang.reflect.Field instance = Global.class.getDeclaredField("singletonInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		java.lang.reflect.Field counter = Global.class.getDeclaredField("loadPageCounter");
		counter.setAccessible(true);
		// The cast to short matters: the field's type is short, and a boxed Integer would make set
		// throw IllegalArgumentException.
		counter.set(null, (short) 0);
	}

	/**
	 * The method is synchronized and checks the property first, so the servers start once per JVM.
	 * Later calls only write the stored setting again.
	 */
	public static synchronized void pointAppAtServer(Context context) {
		// system properties, as each Robolectric sandbox has its own statics
		if (System.getProperty("m2m.server") == null) {
			// Port argument 0 leaves the port to the server; start reads the actual port back from
			// its first line of output.
			System.setProperty("m2m.server", "127.0.0.1:" + start("stubs/server/MtwServer.java", "stubs/server/data", "0"));
			// the sensor server's host is mapped to this machine by stubs/hosts; only the sensor
			// dashboard needs it, so a busy port 80 fails those tests alone
			try {
				start("stubs/sensor/SensorServer.java", "stubs/sensor/data.tsv", "80");
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		// This runs on every call because the app's stored setting belongs to each test's fresh
		// app state, while the property outlives it.
		Global.setServerUrl(System.getProperty("m2m.server"), context);
	}

	/** Taps the row of the named app in the list and shows the page that it opens. */
	public static MTWPageParserActivity open(AppawareMenuActivity activity, int listId, String name) throws Exception {
		// row returns null when no row has that name, and the click then throws
		// NullPointerException.
		row((LinearLayout) activity.findViewById(listId), name).performClick();
		return next(activity);
	}

	/** Shows the page that the activity starts next. */
	public static MTWPageParserActivity next(Activity from) throws Exception {
		// peek leaves the intent queued until it exists. getNextStartedActivity then removes it,
		// so a later call waits for the following start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MTWPageParserActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/**
	 * Compares the exact text of each row's name view and returns the first match, or null. Every
	 * child must contain that TextView, or the lookup throws.
	 */
	static View row(LinearLayout list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_app_list_appname)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static int start(String... args) {
		try {
			// The command is this JVM's own java binary followed by the source file and its
			// arguments, so the server runs as a single-file source program.
			String[] command = new String[args.length + 1];
			command[0] = System.getProperty("java.home") + "/bin/java";
			System.arraycopy(args, 0, command, 1, args.length);
			// Error output is merged into standard output, so a start-up error becomes the first
			// line and fails the port parse below.
			final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			// The shutdown hook ends the server process when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// Blocks until the server prints its first line. The port is the text after the last
			// space, so a line ending in " 40123" gives 40123. If the process ends first, line is
			// null, and the NullPointerException turns into the IllegalStateException below.
			String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			return Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start: " + String.join(" ", args), e);
		}
	}

	/** Runs the main looper, its clock going on, until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The ten-second limit runs on wall time, not on the looper's simulated clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idleFor moves the looper's clock 20 ms ahead and runs whatever falls due, so delayed
			// posts such as countdowns also move on.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			// The deadline is checked only after the condition fails, so a condition that turns
			// true near the limit still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The real sleep gives background threads, such as network loads, time to post their
			// results.
			Thread.sleep(20);
		}
	}
}
