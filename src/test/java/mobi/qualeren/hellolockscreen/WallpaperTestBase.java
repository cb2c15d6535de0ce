/*
 * Prepares each wallpaper test in a fixed order. External storage is pointed at EXTERNAL and
 * emptied, and the wallpaper folders are recreated. Then the database is reopened, the loader
 * singleton and selection mode are reset, the user is made unpaid, and WallpaperStandInServer is
 * started and pointed at the app. stopWallpaperServer stops it and resets payment. Subclasses use
 * waitFor to poll for background results, completeDownloads to carry out queued DownloadManager
 * requests, picture to place a sample JPEG and field to read private fields.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hellolockscreen.wallz.FlickrWallLoader;
import mobi.qualeren.standin.WallpaperStandInServer;

/**
 * Shared setup of the wallpaper tests: one external storage folder for every test (the app keeps
 * its folders in constants), the wallpaper stand-in server with the settings pointed at it, an
 * unpaid user, and the app's singletons dropped so that each test opens them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WallpaperTestBase {
	static final File EXTERNAL = new File("target/test-external").getAbsoluteFile();
	protected Application app;
	protected WallpaperStandInServer server;

	@Before
	public void startWallpaperServer() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
		delete(EXTERNAL);
		// The folders are recreated after the wipe because the delete removes them along with
		// everything else.
		new File(LocalWallpaperFragment.WALLPAPER_DIR).mkdirs();
		new File(LocalWallpaperFragment.wallzDir).mkdirs();
		app = RuntimeEnvironment.getApplication();
		// The old connection is closed before the singleton is dropped so that the earlier
		// database does not stay open; getInstance then opens a new one.
		if (AppDatabase.sqliteDatabase != null) {
			AppDatabase.sqliteDatabase.close();
		}
		AppDatabase.instance = null;
		AppDatabase.getInstance(app);
		FlickrWallLoader.instance = null;
		LocalWallpaperFragment.selectionMode = false;
		setPaid(false);
		server = WallpaperStandInServer.start();
		server.pointAt(app);
	}

	@After
	public void stopWallpaperServer() throws Exception {
		server.stop();
		// Payment is reset after the server stops so that a test that paid leaves no owned
		// purchase behind.
		setPaid(false);
	}

	protected void setPaid(boolean paid) {
		// Ownership of SKU_PREMIUM is changed first, and restorePurchases then runs against that
		// new state.
		InAppBillingService.setOwnedForTest(BillingHelper.SKU_PREMIUM, paid);
		BillingHelper.restorePurchases(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds (background work runs on its own threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// With a 15 second deadline and 20 ms sleeps, up to about 750 polls are made. Each poll
		// idles the main looper first, so results posted from background threads are delivered
		// before the condition is checked.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * DownloadManager's part: fetches each pending download into its destination, marks it
	 * successful and announces it with ACTION_DOWNLOAD_COMPLETE.
	 */
	protected void completeDownloads() throws Exception {
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// Ids from 0 up to and including the request count are tried. Ids with no request and
		// downloads already marked successful are skipped, so a second call handles only new
		// requests.
		for (long id = 0; id <= downloads.getRequestCount(); id++) {
			DownloadManager.Request request = downloads.getRequest(id);
			if (request == null || shadowOf(request).getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
				continue;
			}
			File target = new File(shadowOf(request).getDestination().getPath());
			target.getParentFile().mkdirs();
			// The file is fetched from the request's URI through URL, so the URI must be reachable
			// from the test.
			copy(new URL(shadowOf(request).getUri().toString()).openStream(), target);
			shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
			// The broadcast carries the download id, and the idle after the loop delivers it to
			// receivers.
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static File picture(String path) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// The sample image path is relative to the working directory.
		copy(new java.io.FileInputStream("stubs/wallpaper-server/online/3.jpg"), file);
		return file;
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's own class, so a field inherited from a
		// superclass throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	private static void copy(InputStream in, File target) throws Exception {
		OutputStream out = new FileOutputStream(target);
		byte[] buffer = new byte[8192];
		// Copies in 8192-byte chunks until read returns -1 at end of input.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}

	/**
	 * Deletes depth first because File.delete fails on a directory that is not empty; a missing
	 * path makes listFiles return null and is simply skipped.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
