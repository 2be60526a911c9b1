/*
 * Runs the launcher as a screenshot tool rather than an assertion test. It starts the menu against
 * the local servers and, if the open property names an app, opens that app. It then draws the
 * window's decor view into a bitmap saved as target/screen.png and prints every visible non-empty
 * text. The fixed 360 by 800 dp qualifiers and native graphics mode give an image of real size
 * that is actually drawn.
 */
package hu.bridatia.M2MApp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import hu.bridatia.M2MApp.global.Global;

/**
 * README's start command: the launcher against the stand-in servers, until its app list is
 * filled; then target/screen.png and the texts on the screen. With -Dopen=NAME it then opens the
 * app of that name from the Apps or Templates tab (advertisements turned off) and shows its page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		String open = System.getProperty("open");
		if (open != null) {
			// The flag is stored before the launcher starts, so tapping the named app leads to its
			// page and not to the advertisement dialog.
			Global.setAdvertisementDialogOff(RuntimeEnvironment.getApplication(), "off");
		}
		Activity activity = StubServers.startMenu();
		if (open != null) {
			// The Apps list is searched before Templates, and the first list holding a row with
			// exactly that name is used. If neither has it, the menu itself is captured.
			for (int list : new int[] { R.id.ll_applist, R.id.ll_templates }) {
				if (StubServers.row((LinearLayout) activity.findViewById(list), open) != null) {
					activity = StubServers.open((AppawareMenuActivity) activity, list, open);
					break;
				}
			}
			// Keeps the looper running for three seconds of wall time so late loads reach the
			// screen. The condition turns true after three seconds, well inside waitFor's
			// ten-second limit.
			final long settled = System.currentTimeMillis() + 3000;
			StubServers.waitFor(() -> System.currentTimeMillis() > settled);
		}
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so it matches the configured screen;
		// ARGB_8888 keeps full colour and alpha.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png; the texts on the screen:");
		printTexts(screen);
	}

	/**
	 * Walks the view tree depth first, so texts print in layout order. getGlobalVisibleRect
	 * returns false for views not visible on screen, which leaves hidden texts out.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())
				&& ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
