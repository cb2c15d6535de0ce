/*
 * Tests importing device pictures as wallpapers. AlbumPickerActivity lists albums,
 * PicturesPickerActivity lists one album's pictures, and confirming copies the picked files into
 * LocalWallpaperFragment.WALLPAPER_DIR. MediaProvider, registered under the "media" authority,
 * answers those queries from an in-memory SQLite table that addPicture fills. The second test
 * holds the album count query on latches, destroys the picker mid-load, and checks that the album
 * cursor still gets closed.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mobi.qualeren.hilocker.R;

public class ImportPicturesTest extends WallpaperTestBase {

	/** The device's picture index (MediaStore), filled by addPicture (album "Camera" unless named). */
	public static class MediaProvider extends ContentProvider {
		/**
		 * SQLiteDatabase.create(null) is in memory, so each provider instance starts empty and
		 * nothing reaches disk.
		 */
		private SQLiteDatabase db;
		/** The album list last handed out. */
		volatile Cursor albums;
		/** When set, each count query reports itself and waits for resume. */
		volatile CountDownLatch counting;
		/**
		 * The test counts this down to let a held count query return.
		 */
		volatile CountDownLatch resume;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table images (_id integer primary key, _data text, _display_name text,"
					+ " bucket_display_name text, bucket_id integer, date_modified integer)");
			// The video table holds only bucket ids; queries whose path mentions video read it,
			// and all other queries read images.
			db.execSQL("create table video (_id integer primary key, bucket_id integer)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String table = uri.getPath().contains("video") ? "video" : "images";
			// The caller's projection, selection, sort and args go straight into a plain SELECT,
			// with no grouping and no limit.
			Cursor cursor = db.rawQuery(SQLiteQueryBuilder.buildQueryString(false, table, projection, selection, null, null, sort, null), args);
			// A first column containing DISTINCT marks the album-list query; its cursor is kept so
			// a test can check later that it was closed.
			if (projection[0].contains("DISTINCT")) {
				albums = cursor;
			} else if (resume != null && projection[0].contains("count")) {
				counting.countDown();
				try {
					resume.await();
				} catch (InterruptedException e) {
					// the loader was cancelled
				}
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Every insert goes to images whatever the uri; the returned uri ends in the new row
			// id, or -1 if the insert failed.
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Files the picture in the "Camera" album with bucket 77.
	 */
	private void addPicture(MediaProvider media, String name, long modified) throws Exception {
		addPicture(media, "Camera", 77, name, modified);
	}

	private void addPicture(MediaProvider media, String album, long bucket, String name, long modified) throws Exception {
		ContentValues values = new ContentValues();
		// picture(), from the base class, writes a real image file, so the copy step has bytes to
		// read; _data holds its absolute path.
		values.put("_data", picture(EXTERNAL + "/DCIM/" + album + "/" + name).getAbsolutePath());
		values.put("_display_name", name);
		values.put("bucket_display_name", album);
		values.put("bucket_id", bucket);
		values.put("date_modified", modified);
		media.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	@Test
	public void twoPicturesOfAnAlbumAreCopiedIntoTheWallpaperFolder() throws Exception {
		// Registering the provider under "media" routes the MediaStore uris used by the pickers to
		// it.
		MediaProvider media = Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
		addPicture(media, "a.jpg", 1);
		addPicture(media, "b.jpg", 2);

		AlbumPickerActivity albums = Robolectric.buildActivity(AlbumPickerActivity.class).setup().get();
		final GridView albumGrid = (GridView) albums.findViewById(R.id.grid);
		// Both pictures share bucket 77, so they form one album with a count of 2.
		waitFor(() -> albumGrid.getAdapter().getCount() == 1);
		android.view.View row = albumGrid.getAdapter().getView(0, null, albumGrid);
		assertEquals("Camera", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.count)).getText().toString());

		// The album click only records the started intent; it is replayed into a new
		// PicturesPickerActivity by hand.
		albumGrid.performItemClick(row, 0, 0);
		Intent open = shadowOf(albums).getNextStartedActivityForResult().intent;
		ActivityController<PicturesPickerActivity> controller = Robolectric.buildActivity(PicturesPickerActivity.class, open).setup();
		PicturesPickerActivity pictures = controller.get();
		final GridView grid = (GridView) pictures.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// Positions 0 and 1 select both pictures; a null view is accepted by performItemClick
		// here.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		shadowOf(pictures).clickMenuItem(R.id.action_done);
		// The copy runs asynchronously, so the test waits until the picker finishes.
		waitFor(pictures::isFinishing);

		assertEquals(10, shadowOf(pictures).getResultCode());
		// The progress text reads copied over total, here 2/2.
		assertEquals("2/2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textRight)).getText().toString());
		String[] copied = new File(LocalWallpaperFragment.WALLPAPER_DIR).list();
		assertEquals(2, copied.length);
		// Copies gain a prefix before the original name, and File.list has no fixed order, so
		// either name may come first.
		assertTrue(copied[0].endsWith("_a.jpg") || copied[0].endsWith("_b.jpg"));
		assertEquals(6, LocalWallpaperFragment.getAllWallpapers(app).size());
	}

	@Test
	public void leavingWhileAlbumsLoadClosesTheirList() throws Exception {
		MediaProvider media = Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
		addPicture(media, "a.jpg", 1);
		// A second album, "Screenshots" with bucket 78, so the list holds two rows.
		addPicture(media, "Screenshots", 78, "b.jpg", 2);
		// counting trips on the first count query, and resume holds that query until the activity
		// is gone.
		media.counting = new CountDownLatch(1);
		media.resume = new CountDownLatch(1);

		ActivityController<AlbumPickerActivity> albums = Robolectric.buildActivity(AlbumPickerActivity.class).setup();
		// Blocks until the loader is stuck inside the count query; 15 seconds bounds a hang.
		assertTrue(media.counting.await(15, TimeUnit.SECONDS));
		// The activity is torn down while the query is still held.
		albums.pause().stop().destroy();
		// Releasing the query after destroy leaves the loader with a result nobody will show; the
		// album cursor must still be closed.
		media.resume.countDown();
		// The method reference reads media.albums now, so the DISTINCT query must already have
		// run.
		waitFor(media.albums::isClosed);
	}
}
