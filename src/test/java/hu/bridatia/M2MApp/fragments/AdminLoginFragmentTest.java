/*
 * Drives the admin login form on the launcher against the local server's users. The ViewFlipper
 * shows the form as child 0 and the logged-in user's app list as child 1. Form checks show their
 * toast during the click itself. Server answers arrive later and are awaited, using the toast or
 * the list adapter as the signal that the reply has come in.
 */
package hu.bridatia.M2MApp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hu.bridatia.M2MApp.AppawareMenuActivity;
import hu.bridatia.M2MApp.MTWPageParserActivity;
import hu.bridatia.M2MApp.R;
import hu.bridatia.M2MApp.StubServers;
import hu.bridatia.M2MApp.global.Global;

@RunWith(RobolectricTestRunner.class)
public class AdminLoginFragmentTest {

	/**
	 * Fills both fields and clicks login. Validation happens within the click, while any server
	 * reply has to be waited for by the caller.
	 */
	private static void logIn(AppawareMenuActivity activity, String user, String password) {
		((EditText) activity.findViewById(R.id.edit_admin_fragment_username_text)).setText(user);
		((EditText) activity.findViewById(R.id.edit_admin_fragment_password_text)).setText(password);
		activity.findViewById(R.id.btn_admin_fragment_login).performClick();
	}

	private static ListView list(AppawareMenuActivity activity) {
		return activity.findViewById(R.id.list_admin_selfapps);
	}

	@Test
	public void emptyFieldsOrAUserThatIsNoEmailAreRefused() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		// An empty user with a password is refused with the invalid_form toast before any request.
		logIn(activity, "", "secret1");
		assertEquals(activity.getString(R.string.invalid_form), ShadowToast.getTextOfLatestToast());
		// Clearing toasts means the next assertion cannot pass on the first refusal's toast.
		ShadowToast.reset();
		// A plain name with no e-mail form is refused the same way, and the flipper stays on the
		// form.
		logIn(activity, "anna", "secret1");
		assertEquals(activity.getString(R.string.invalid_form), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.flipper_admin)).getDisplayedChild());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		logIn(activity, "anna@example.com", "wrong");
		// Any toast marks the arrival of the server's reply.
		StubServers.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The shown text is the general_error string followed directly by the server's message.
		assertEquals(activity.getString(R.string.general_error) + "Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, Global.getLoggedInUser(activity));
	}

	@Test
	public void aLoggedInUserSeesOwnAppsAndOpensAChosenVersion() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		logIn(activity, "anna@example.com", "secret1");
		// The adapter is set only once the user's app list has come back, so it serves as the
		// signal that login finished.
		StubServers.waitFor(() -> list(activity).getAdapter() != null);
		assertEquals(1, Global.getLoggedInUser(activity));
		assertTrue(Global.getSession(activity).startsWith("MTWSESSID="));
		assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.flipper_admin)).getDisplayedChild());
		// This user has three apps in the server data, so the no-app text is hidden.
		assertEquals(3, list(activity).getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_admin_no_app).getVisibility());

		// getView builds a row directly. Clicking it asks for the app's versions and shows them in
		// a dialog.
		list(activity).getAdapter().getView(0, null, list(activity)).performClick();
		// Polls until the newest dialog contains the version list, which is filled once the
		// versions arrive.
		StubServers.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_versionlist) != null);
		LinearLayout versions = ShadowDialog.getLatestDialog().findViewById(R.id.ll_versionlist);
		assertEquals(2, versions.getChildCount());
		assertEquals("City Guide 1.0", ((TextView) versions.getChildAt(0)).getText().toString());
		// Tapping the first version starts a page activity. That intent is then built into a real
		// activity to check which version it opened.
		versions.getChildAt(0).performClick();
		StubServers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		MTWPageParserActivity page = Robolectric.buildActivity(MTWPageParserActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("City Guide", page.getTitle().toString());
		// The selected app id 101 shows that the page opened the version from the first row.
		assertEquals("101", page.getMTWApplication().getSelectedAppId());
	}

	@Test
	public void aUserWithoutAppsSeesTheNoAppText() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		logIn(activity, "cili@example.com", "secret3");
		// A user without apps still gets an adapter, and the no-app text is then visible.
		StubServers.waitFor(() -> list(activity).getAdapter() != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_admin_no_app).getVisibility());
	}

	@Test
	public void logoutReturnsToTheFormAndForgetsTheSession() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		logIn(activity, "anna@example.com", "secret1");
		StubServers.waitFor(() -> list(activity).getAdapter() != null);
		// Logout acts within the click, so the form, user id -1 and missing session are asserted
		// right away.
		activity.findViewById(R.id.btn_admin_logut).performClick();
		assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.flipper_admin)).getDisplayedChild());
		assertEquals(-1, Global.getLoggedInUser(activity));
		assertNull(Global.getSession(activity));
	}
}
