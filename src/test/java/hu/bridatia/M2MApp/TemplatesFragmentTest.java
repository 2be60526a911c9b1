/*
 * Checks that the templates tab lists exactly three named apps in a fixed order. The names are
 * read from each row's name view after startMenu has loaded the lists from the local server.
 */
package hu.bridatia.M2MApp;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplatesFragmentTest {

	@Test
	public void listsOnlyTheTemplateAndDemoAppsAndSensorDemo() throws Exception {
		AppawareMenuActivity activity = StubServers.startMenu();
		final LinearLayout list = activity.findViewById(R.id.ll_templates);
		// startMenu already waits for both lists, so this poll normally passes on its first check.
		StubServers.waitFor(() -> list.getChildCount() > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_app_list_appname)).getText().toString());
		}
		// Comparing whole lists checks both which apps appear and the order they come in.
		assertEquals(Arrays.asList("Shop Template", "Gallery Demo", "SensorDemo"), names);
	}
}
