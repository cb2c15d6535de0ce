/*
 * Tests the local wallpaper grid that LocalWallpaperFragment shows inside WallpaperActivity.
 * Choosing a built-in stores its id with a true local flag, while choosing a file stores its path
 * with false. Free users are refused past a limit, and delete mode hides built-ins but deletes
 * files together with their AppDatabase record. open() finds the fragment among the activity's
 * pages and waits for the expected count, which later taps rely on for their positions.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.WallpaperItem;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

public class LocalWallpaperTest extends WallpaperTestBase {

	private LocalWallpaperFragment fragment;
	private GridView grid;

	private void open(final int count) throws Exception {
		WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
		// The fragment is one page among several, so it is picked out by type.
		for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
			if (page instanceof LocalWallpaperFragment) {
				fragment = (LocalWallpaperFragment) page;
			}
		}
		grid = (GridView) fragment.getView().findViewById(R.id.gridWallpaper);
		// The adapter is set asynchronously, so both a non-null adapter and the full count are
		// awaited.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
	}

	private void tap(int position) {
		grid.performItemClick(null, position, position);
	}

	/**
	 * Builds a fresh row for the position, so the check mark reflects the adapter's current
	 * selection.
	 */
	private boolean marked(int position) {
		ListAdapter adapter = grid.getAdapter();
		return adapter.getView(position, null, grid).findViewById(R.id.check).getVisibility() == View.VISIBLE;
	}

	@Test
	public void choosingABuiltInOrAFileStoresAndMarksIt() throws Exception {
		File file = picture(LocalWallpaperFragment.WALLPAPER_DIR + "mine.jpg");
		// Four built-ins plus mine.jpg make five entries; the built-ins come first, with 10004 at
		// position 0 and the file at position 4.
		open(5);
		assertEquals(10004, ((WallpaperItem) grid.getAdapter().getItem(0)).getWallpaperId());
		tap(0);
		// A built-in is stored as its id in string form.
		assertEquals("10004", StringPrefs.getString(app, "key_wall_selected_schedule", null));
		assertTrue(Prefs.getBoolean(app, "key_wall_local_schedule", false));
		assertTrue(marked(0));

		tap(4);
		assertEquals(file.getAbsolutePath(), StringPrefs.getString(app, "key_wall_selected_schedule", null));
		// Choosing a file turns the local flag to false.
		assertFalse(Prefs.getBoolean(app, "key_wall_local_schedule", true));
		assertTrue(marked(4));
		// Only the latest choice keeps its mark.
		assertFalse(marked(0));
	}

	@Test
	public void freeUsersChooseAmongTheFirstSevenOnly() throws Exception {
		for (int i = 0; i < 4; i++) {
			// Four files in wallzDir join the four built-ins, giving eight entries, so position 7
			// is the last one.
			picture(LocalWallpaperFragment.wallzDir + "/wall" + i + ".jpg");
		}
		open(8);
		tap(7);
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
		// The refusal dialog's title is limit_wallpaper formatted with 6, and nothing is stored.
		assertEquals(app.getString(R.string.limit_wallpaper, 6), title.getText().toString());
		assertEquals(null, StringPrefs.getString(app, "key_wall_selected_schedule", null));

		// setPaid, from the base class, turns premium on; the same tap then stores the entry's
		// name.
		setPaid(true);
		tap(7);
		assertEquals(((WallpaperItem) grid.getAdapter().getItem(7)).getName(),
				StringPrefs.getString(app, "key_wall_selected_schedule", null));
	}

	@Test
	public void deletingHidesABuiltInAndRemovesAFileWithItsRecord() throws Exception {
		File file = picture(LocalWallpaperFragment.WALLPAPER_DIR + "downloaded.jpg");
		WallpaperItem record = new WallpaperItem();
		record.setWallpaperId(3);
		record.setName(file.getAbsolutePath());
		// The downloaded file also gets a database record, which the delete must remove.
		AppDatabase.insertWallpaper(record);
		open(5);

		// Delete mode, entered through the options menu, turns the following taps into selections
		// for deletion.
		fragment.onOptionsItemSelected(new RoboMenuItem(R.id.delete_wall));
		tap(0);
		tap(4);
		// actionMode is private, so the base class's field helper reads it by reflection.
		ActionMode mode = field(fragment, "actionMode");
		mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
		// Deletion completes asynchronously; five entries minus the two picked leaves three.
		waitFor(() -> grid.getAdapter().getCount() == 3);

		assertFalse(file.exists());
		assertTrue(AppDatabase.loadWallpapers().isEmpty());
		// The hidden built-in is remembered as JSON under key_remove_local_wall so it stays out of
		// later lists.
		assertEquals("[{\"id\":10004}]", StringPrefs.getString(app, "key_remove_local_wall", null));
		// WallpaperItem.loadWallpapers must agree with the grid's three.
		assertEquals(3, WallpaperItem.loadWallpapers(app).size());
	}
}
