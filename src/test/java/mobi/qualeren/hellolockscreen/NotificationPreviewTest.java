/*
 * Tests the per-app list screen against a single installed launcher app, "Mail", which sits at
 * grid position 0. open(type) starts the screen with extra_type and checks that the action bar
 * selects the same navigation index. Each cell's checkbox reflects AppDatabase rows, and the
 * meaning depends on the type. In type 2 a stored row means checked; in type 1 a stored row means
 * unchecked.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hilocker.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationPreviewTest {

	@Before
	public void setUp() {
		// Resets the test app state before installing the one app the grids show.
		TestApps.setUp();
		TestApps.installLauncherApp(RuntimeEnvironment.getApplication(), "com.example.mail", "Mail");
	}

	private NotificationPreview open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationPreview.class)
				.putExtra("extra_type", type);
		NotificationPreview preview = Robolectric.buildActivity(NotificationPreview.class, intent).setup().get();
		// Waits through TestApps.idle before the grid is read.
		TestApps.idle();
		assertEquals(type, preview.getSupportActionBar().getSelectedNavigationIndex());
		return preview;
	}

	private CheckBox cell(GridView grid) {
		// Each call inflates a new row view with a null convertView, so the checkbox reflects the
		// adapter's current data and not an older view.
		return (CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.check);
	}

	@Test
	public void brightenListOpenedWithType2WritesAppBrighten() {
		GridView grid = (GridView) open(2).findViewById(R.id.listApp);
		assertFalse(cell(grid).isChecked());
		// A tap in the type 2 list writes a row to table 2 only; table 1 stays empty.
		grid.performItemClick(cell(grid), 0, 0);
		assertTrue(AppDatabase.existsInTable("com.example.mail", 2));
		assertFalse(AppDatabase.existsInTable("com.example.mail", 1));
		assertTrue(cell(grid).isChecked());
	}

	@Test
	public void inTheNotificationListAStoredRowMeansUnchecked() {
		NotificationPreview preview = open(1);
		GridView grid = (GridView) preview.findViewById(R.id.listApp);
		// With no stored row the type 1 cell starts checked. Uncheck-all then writes a row and
		// check-all removes it again.
		assertTrue(cell(grid).isChecked());
		preview.findViewById(R.id.action_unCheckAll).performClick();
		TestApps.idle();
		assertTrue(AppDatabase.existsInTable("com.example.mail", 1));
		assertFalse(cell(grid).isChecked());
		preview.findViewById(R.id.action_checkAll).performClick();
		TestApps.idle();
		assertFalse(AppDatabase.existsInTable("com.example.mail", 1));
	}
}
