/*
 * Runs the page actions of the showcase app. Each test opens it with
 * MTWPageParserActivityTest.openShowcase, taps a view found by text or type, and checks the
 * effect: a new page, a toast, a started intent, a dialog, a file change or a session value.
 * Effects that come from the server or start a page are awaited with StubServers.next or waitFor.
 * Toasts, intents and dialogs raised directly in the click are asserted right after the tap.
 */
package hu.bridatia.M2MApp.model.action;

import static hu.bridatia.M2MApp.MTWPageParserActivityTest.find;
import static hu.bridatia.M2MApp.MTWPageParserActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import hu.bridatia.M2MApp.MTWPageParserActivity;
import hu.bridatia.M2MApp.MTWPageParserActivityTest;
import hu.bridatia.M2MApp.StubServers;
import hu.bridatia.M2MApp.global.Global;
import hu.bridatia.M2MApp.widget.MTWImageView;

@RunWith(RobolectricTestRunner.class)
public class MTWActionTest {

	/**
	 * withText searches the page's view tree for the text. When nothing matches it gives null, and
	 * the click then throws NullPointerException.
	 */
	private static void tap(MTWPageParserActivity page, String button) {
		withText(page.getWindow().getDecorView(), button).performClick();
	}

	@Test
	public void aServiceCallCarriesTheFieldsValueAndItsResultOpensAPageOrChoosesABranch() throws Exception {
		MTWPageParserActivity page = MTWPageParserActivityTest.openShowcase();
		((EditText) find(page.getWindow().getDecorView(), EditText.class).get(0)).setText("Nora Lind");
		tap(page, "Hello");
		// The service result opens a new page whose text is built from the value sent.
		MTWPageParserActivity greeting = StubServers.next(page);
		assertEquals("Greeting", greeting.getTitle().toString());
		assertNotNull(withText(greeting.getWindow().getDecorView(), "Hello Nora Lind!"));

		tap(page, "Check");
		// Check's server result picks the branch that shows this toast, so it is polled for.
		StubServers.waitFor(() -> "Status ok".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void toastMailFacebookAndMessageDoWhatTheySay() throws Exception {
		MTWPageParserActivity page = MTWPageParserActivityTest.openShowcase();
		tap(page, "Toast");
		assertEquals("Hello from the showcase", ShadowToast.getTextOfLatestToast());

		tap(page, "Mail");
		// The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does, so
		// the address and subject are read from the inner one.
		Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Showcase", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		tap(page, "Facebook");
		// Facebook starts an activity whose data is the page's URL.
		assertEquals("https://www.facebook.com/m2mapp", shadowOf(page).getNextStartedActivity().getDataString());

		tap(page, "Message");
		// Message shows an alert with the page's text and a single positive OK button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A message from the page", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void fileActionsCopyMoveAndDelete() throws Exception {
		// The showcase's file actions use fixed files under /tmp/m2mapp, so the folder and the
		// source note are created before the page opens.
		File folder = new File("/tmp/m2mapp");
		folder.mkdirs();
		Files.write(new File(folder, "note.txt").toPath(), "a note".getBytes());
		MTWPageParserActivity page = MTWPageParserActivityTest.openShowcase();

		// The steps depend on each other: Copy makes copy.txt from note.txt, Move renames that
		// copy to moved.txt, and Delete removes moved.txt while the original stays.
		tap(page, "Copy");
		assertEquals("a note", new String(Files.readAllBytes(new File(folder, "copy.txt").toPath())));
		tap(page, "Move");
		assertFalse(new File(folder, "copy.txt").exists());
		assertTrue(new File(folder, "moved.txt").exists());
		tap(page, "Delete");
		assertFalse(new File(folder, "moved.txt").exists());
		assertTrue(new File(folder, "note.txt").exists());
	}

	@Test
	public void setValueEvaluatesInputAndSessionExpressions() throws Exception {
		MTWPageParserActivity page = MTWPageParserActivityTest.openShowcase();
		// Remember stores an evaluated input expression under the session path greeting. Recall
		// then reads that session value and stores it under copy.
		tap(page, "Remember");
		assertEquals("Anna!", Global.getInstance().getSessionPropertyByPath("greeting", page));
		tap(page, "Recall");
		assertEquals("Anna!", Global.getInstance().getSessionPropertyByPath("copy", page));
	}

	@Test
	public void aFieldOnAPagerPageIsReadByItsIdAndAddsUpAsANumber() throws Exception {
		MTWPageParserActivity showcase = MTWPageParserActivityTest.openShowcase();
		// A long click on the first image opens the Lists page, where the pager field lives.
		find(showcase.getWindow().getDecorView(), MTWImageView.class).get(0).performLongClick();
		MTWPageParserActivity lists = StubServers.next(showcase);
		// The field shows 25 only once its data has loaded, so Wait is tapped after that.
		StubServers.waitFor(() -> withText(lists.getWindow().getDecorView(), "25") != null);
		tap(lists, "Wait");
		// The field's 25 plus 2.5 gives 27.5, which shows a numeric sum rather than joined text
		// such as "252.5".
		assertEquals("25 + 2.5", "27.5", Global.getInstance().getSessionPropertyByPath("wait", lists));
	}

	@Test
	public void aLayoutRunsItsRegisteredTapAction() throws Exception {
		MTWPageParserActivity page = MTWPageParserActivityTest.openShowcase();
		((View) withText(page.getWindow().getDecorView(), "Centred in a relative layout").getParent()).performClick();
		assertEquals("Greeting", StubServers.next(page).getTitle().toString());
	}

	@Test
	public void aConfirmRunsTheRegisteredActionOfTheButtonPressed() throws Exception {
		MTWPageParserActivity page = MTWPageParserActivityTest.openShowcase();
		View image = find(page.getWindow().getDecorView(), MTWImageView.class).get(0);

		// Each click on the image shows a new confirm, read as the latest dialog. The positive
		// button runs the action that opens Lists, the negative one the action that opens
		// Greeting.
		image.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Open the lists?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Lists", StubServers.next(page).getTitle().toString());

		image.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("Greeting", StubServers.next(page).getTitle().toString());

	}

	@Test
	public void aConfirmGivenAsAnActionRunsItsOwnActions() throws Exception {
		MTWPageParserActivity page = MTWPageParserActivityTest.openShowcase();
		// Here the confirm is itself an action with nested actions per button. Their toasts arrive
		// after the click, so each one is polled for.
		tap(page, "Confirm");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sure?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServers.waitFor(() -> "Confirmed".equals(ShadowToast.getTextOfLatestToast()));
		tap(page, "Confirm");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StubServers.waitFor(() -> "Cancelled".equals(ShadowToast.getTextOfLatestToast()));
	}
}
