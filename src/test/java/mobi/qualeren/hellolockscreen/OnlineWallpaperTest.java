/*
 * Tests WallpaperActivity's online and local pages against the server and helpers of
 * WallpaperTestBase. open() records wallpaper 58 as already downloaded and checks that the online
 * grid lists only ids 3 and 105. findPages binds both grids from the current fragments and waits
 * until both have loaded. The tests tap online items, then wait for both grids and the database to
 * change: a download, a premium refusal, a failed download, and a download after the activity is
 * recreated.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.WallpaperItem;
import mobi.qualeren.hilocker.R;

public class OnlineWallpaperTest extends WallpaperTestBase {

	private ActivityController<WallpaperActivity> controller;
	private GridView onlineGrid;
	private GridView localGrid;

	/** Opens the wallpaper screen with wallpaper 58 already downloaded; the list skips it. */
	private void open() throws Exception {
		WallpaperItem saved = new WallpaperItem();
		saved.setWallpaperId(58);
		saved.setName(picture(LocalWallpaperFragment.WALLPAPER_DIR + "58.jpg").getAbsolutePath());
		// The stored row's name is the path of a picture file under WALLPAPER_DIR.
		AppDatabase.insertWallpaper(saved);
		controller = Robolectric.buildActivity(WallpaperActivity.class).setup();
		findPages();
		// Only two online items remain, with 58 left out, in this order.
		assertEquals(3, ((WallpaperItem) onlineGrid.getAdapter().getItem(0)).getWallpaperId());
		assertEquals(105, ((WallpaperItem) onlineGrid.getAdapter().getItem(1)).getWallpaperId());
	}

	private void findPages() throws Exception {
		// Reassigns both fields on every call, so after recreate they point at the new fragments'
		// grids. A page without a view would throw here.
		for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
			if (page instanceof OnlineWallpaperFragment) {
				onlineGrid = (GridView) page.getView().findViewById(R.id.gridWallpaper);
			} else if (page instanceof LocalWallpaperFragment) {
				localGrid = (GridView) page.getView().findViewById(R.id.gridWallpaper);
			}
		}
		// Loading is done when the online page shows two items and the local grid has an adapter.
		waitFor(() -> onlineGrid.getAdapter().getCount() == 2 && localGrid.getAdapter() != null);
	}

	@Test
	public void aTapDownloadsTheWallpaperRecordsItAndRefreshesTheLocalList() throws Exception {
		open();
		// The local count before any download.
		assertEquals(5, localGrid.getAdapter().getCount());
		onlineGrid.performItemClick(null, 0, 0);
		// Success shows on both pages at once: wallpaper 3 leaves the online list (2 to 1) and the
		// local list grows from 5 to 6.
		waitFor(() -> onlineGrid.getAdapter().getCount() == 1 && localGrid.getAdapter().getCount() == 6);

		ArrayList<WallpaperItem> saved = AppDatabase.loadWallpapers();
		// The database then holds 58 and 3, with 3 loaded first, and its file is non-empty and
		// under WALLPAPER_DIR.
		assertEquals(2, saved.size());
		assertEquals(3, saved.get(0).getWallpaperId());
		assertTrue(new File(saved.get(0).getName()).length() > 0);
		assertTrue(saved.get(0).getName().startsWith(LocalWallpaperFragment.WALLPAPER_DIR));
	}

	@Test
	public void wallpapersAbove104NeedPremium() throws Exception {
		open();
		// Position 1 is wallpaper 105, which opens the upgrade dialog and saves nothing.
		onlineGrid.performItemClick(null, 1, 1);
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
		assertEquals(app.getString(R.string.upgrade_pro), title.getText().toString());
		assertEquals(1, AppDatabase.loadWallpapers().size());
	}

	@Test
	public void aFailedDownloadClosesTheWaitingDialog() throws Exception {
		open();
		// With the server stopped the download fails, and the waiting dialog must close with both
		// the list and the database unchanged.
		server.stop();
		onlineGrid.performItemClick(null, 0, 0);
		final Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		waitFor(() -> !waiting.isShowing());
		assertEquals(2, onlineGrid.getAdapter().getCount());
		assertEquals(1, AppDatabase.loadWallpapers().size());
	}

	@Test
	public void afterARotationADownloadStillRefreshesTheShownLocalList() throws Exception {
		open();
		controller.recreate();
		// The grids must be found again after recreate, because the old fields still point at the
		// destroyed pages.
		findPages();
		assertEquals(5, localGrid.getAdapter().getCount());
		onlineGrid.performItemClick(null, 0, 0);
		waitFor(() -> localGrid.getAdapter().getCount() == 6);
	}
}
