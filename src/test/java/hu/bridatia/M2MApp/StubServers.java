package hu.bridatia.M2MApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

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

	private static int mtwPort;

	/**
	 * Starts the launcher on a fresh app state (the process-wide Global too) against the server
	 * stand-in, and waits until its app list is filled.
	 */
	public static AppawareMenuActivity startMenu() throws Exception {
		resetGlobal();
		pointAppAtServer(RuntimeEnvironment.getApplication());
		final AppawareMenuActivity activity = Robolectric.buildActivity(AppawareMenuActivity.class).setup().get();
		waitFor(() -> ((android.widget.LinearLayout) activity.findViewById(R.id.ll_applist)).getChildCount() > 0);
		return activity;
	}

	public static void resetGlobal() throws Exception {
		java.lang.reflect.Field instance = Global.class.getDeclaredField("singletonInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		java.lang.reflect.Field counter = Global.class.getDeclaredField("loadPageCounter");
		counter.setAccessible(true);
		counter.set(null, (short) 0);
	}

	public static synchronized void pointAppAtServer(Context context) {
		if (mtwPort == 0) {
			mtwPort = start("stubs/server/MtwServer.java", "stubs/server/data", "0");
		}
		Global.setServerUrl("127.0.0.1:" + mtwPort, context);
	}

	private static int start(String... args) {
		try {
			String[] command = new String[args.length + 1];
			command[0] = System.getProperty("java.home") + "/bin/java";
			System.arraycopy(args, 0, command, 1, args.length);
			final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			return Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start: " + String.join(" ", args), e);
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
