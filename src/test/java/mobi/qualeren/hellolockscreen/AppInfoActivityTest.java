/*
 * A Robolectric smoke test: AppInfoActivity goes through its full start-up, and its R.id.listApp
 * view is a GridView.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.GridView;

import mobi.qualeren.hilocker.R;

@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

	@Test
	public void showsTheAppPickersGrid() {
		AppInfoActivity activity = Robolectric.setupActivity(AppInfoActivity.class);
		assertTrue(activity.findViewById(R.id.listApp) instanceof GridView);
	}
}
