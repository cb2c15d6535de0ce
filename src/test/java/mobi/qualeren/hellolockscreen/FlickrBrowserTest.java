/*
 * Exercises CarouselPagerActivity, which browses remote wallpaper photos served by the HTTP server
 * that WallpaperTestBase provides. openAndSet waits for three pages and a loaded first image, then
 * taps Set, which queues a DownloadManager request. One test completes that request and checks the
 * stored path, the file size and that the activity finishes. Another marks it failed and checks
 * that nothing is stored. A third reads a thumbnail address from FlickrWallLoader with the
 * large-screen flag raised.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import mobi.qualeren.hellolockscreen.wallz.FlickrWallLoader;
import mobi.qualeren.hellolockscreen.wallz.Wall;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

public class FlickrBrowserTest extends WallpaperTestBase {

	/** Opens the browser on the stand-in's three photos and taps Set on the first. */
	private CarouselPagerActivity openAndSet() throws Exception {
		final CarouselPagerActivity activity = Robolectric.buildActivity(CarouselPagerActivity.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Pages and images arrive asynchronously, so both are polled with waitFor before Set is
		// tapped.
		waitFor(() -> pager.getAdapter().getCount() == 3);

		waitFor(() -> ((android.widget.ImageView) activity.findViewById(R.id.ivWall)).getDrawable() != null);
		activity.findViewById(R.id.btnSET).performClick();
		return activity;
	}

	@Test
	public void setDownloadsThePhotoStoresItAndCloses() throws Exception {
		CarouselPagerActivity activity = openAndSet();
		// completeDownloads, from the base class, finishes the queued request so the activity's
		// completion handling runs.
		completeDownloads();

		String selected = StringPrefs.getString(app, "key_wall_selected_schedule", "");
		assertEquals(CarouselPagerActivity.wallzDirectory + "/dunes.jpg", selected);
		// Equal lengths show that the whole served file landed at the stored path.
		assertEquals(new File("stubs/wallpaper-server/flickr/dunes.jpg").length(), new File(selected).length());
		// False marks the selection as a file path; built-ins are stored with true.
		assertFalse(Prefs.getBoolean(app, "key_wall_local_schedule", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aFailedDownloadKeepsTheWallpaperAndTheScreen() throws Exception {
		CarouselPagerActivity activity = openAndSet();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// The code takes ids as running from 0, so the newest request's id is the count minus one.
		long id = downloads.getRequestCount() - 1;
		shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
		// The completion broadcast is sent by hand, then the main looper is idled so the
		// activity's receiver sees the failed status.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(StringPrefs.getString(app, "key_wall_selected_schedule", null));
		assertFalse(activity.isFinishing());
		// The dialog opened by Set is closed on failure while the activity itself stays open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void onALargeScreenThumbnailsTakeFlickrsMediumSize() throws Exception {
		// isLargeScreen is static and shared by all tests, so finally puts it back to false.
		HelloLockscreenApplication.isLargeScreen = true;
		try {
			// groupPhotosUrl is a format string, and "1" fills its placeholder; the first wall
			// parsed from the reply is checked.
			Wall wall = FlickrWallLoader.getInstance(app).loadWalls(String.format(FlickrWallLoader.groupPhotosUrl, "1")).get(0);
			assertEquals(server.baseUrl() + "/farm1/1/1001_s1001.jpg", wall.thumbUrl);
		} finally {
			HelloLockscreenApplication.isLargeScreen = false;
		}
	}
}
