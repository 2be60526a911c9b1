package hu.bridatia.M2MApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

	@Test
	public void showsItsTextsAndVersionAndStartsTheLinks() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		assertTrue(((TextView) activity.findViewById(R.id.tv_impressum)).getText().toString().contains("M2M App"));
		assertTrue(((TextView) activity.findViewById(R.id.tv_copyright)).getText().toString().endsWith(" 1.0"));

		activity.findViewById(R.id.iv_impressum_appaware_logo).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// its own intent.
		Intent logo = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, logo.getAction());
		assertEquals("http://www.product-site.example", logo.getDataString());
		activity.findViewById(R.id.iv_impressum_bridatia_logo).performClick();
		assertEquals("http://www.vendor-site.example", shadowOf(activity).getNextStartedActivity().getDataString());

		activity.findViewById(R.id.tv_impressum_mail).performClick();
		// The mail is started through a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@product-site.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
