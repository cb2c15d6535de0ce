/*
 * Lets the user pick photos from one MediaStore album and copies them into the local wallpaper
 * folder. onCreate reads the album extra and starts PicturesLoadTask, which queries the images off
 * the UI thread and refills pictures. Taps toggle each picture's selected flag and mirror it into
 * selectedPictures. The done action runs PicturesCopyTask, which copies each selected file while a
 * progress dialog shows, then ends the activity with result code 10.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.adapter.MediaAdapter;
import mobi.qualeren.hellolockscreen.model.ModelPics;
import mobi.qualeren.hellolockscreen.view.ProgressPercentDialog;
import mobi.qualeren.hilocker.R;

public class PicturesPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Used as the bucket_id in the query; it is taken from the extra's getDateModified value.
	 */
	private long albumId;

	private GridView grid;

	private MediaAdapter picturesAdapter;

	private ArrayList<ModelPics> selectedPictures = new ArrayList<>();

	private ArrayList<ModelPics> pictures = new ArrayList<>();

	private PicturesLoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictures_picker);

		Intent intent = getIntent();
		// Without the extra the activity closes before any view or task is set up.
		if (intent == null || !intent.hasExtra("extra_album")) {
			finish();
			return;
		}
		ModelPics pics = intent.getExtras().getParcelable("extra_album");
		albumId = pics.getDateModified();
		getSupportActionBar().setTitle(getString(R.string.tap_to_select));

		grid = (GridView) findViewById(R.id.grid);
		// The adapter holds the same list that PicturesLoadTask refills, so clearing it, adding to
		// it and calling notify updates the grid.
		picturesAdapter = new MediaAdapter(getApplicationContext(), pictures);
		grid.setAdapter(picturesAdapter);
		grid.setOnItemClickListener(this);

		loadTask = new PicturesLoadTask();
		loadTask.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.picture_picker, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			//copy selected photo to local storage
			PicturesCopyTask copyTask = new PicturesCopyTask(selectedPictures);
			copyTask.execute();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Images are sorted newest first by DATE_MODIFIED. The indexes below follow the projection
	 * order: 0 _ID goes into dateAdded, 1 DATA into path, 2 DISPLAY_NAME into name and 4
	 * DATE_MODIFIED into dateModified, while index 3 is never read.
	 */
	public static ArrayList<ModelPics> queryPictures(Context context, long albumId) {
		ArrayList<ModelPics> pictures = new ArrayList<>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.DISPLAY_NAME,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.DATE_MODIFIED
				}, " bucket_id = '" + albumId + "'  "
				, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC ");
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				ModelPics mediaPic = new ModelPics();
				mediaPic.setDateAdded(cursor.getLong(0));
				mediaPic.setName(cursor.getString(2));
				mediaPic.setPath(cursor.getString(1));
				mediaPic.setDateModified(cursor.getLong(4));
				mediaPic.deselect();
				pictures.add(mediaPic);
			}
		}
		// Close runs in a try, and any exception it throws is swallowed; an empty list is returned
		// when nothing matched.
		try {
			cursor.close();
		} catch (Exception e) {

		}
		return pictures;
	}


	/**
	 * a load task to get pictures and show on grid
	 */
	private final class PicturesLoadTask extends AsyncTask<Void, Void, Void> {
		ArrayList<ModelPics> loadedPictures;

		@Override
		protected final void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// An empty query result leaves the grid as it was and only calls notify.
			if (loadedPictures != null && loadedPictures.size() > 0) {
				pictures.clear();
				pictures.addAll(loadedPictures);
			}
			picturesAdapter.notifyDataSetChanged();
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected final Void doInBackground(Void[] params) {
			loadedPictures = queryPictures(getApplicationContext(), albumId);
			return null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This flips the flag, then adds or removes the same object, so selectedPictures keeps the
		// order of the taps.
		pictures.get(position).setSelected(!pictures.get(position).isSelected());
		if (pictures.get(position).isSelected()) {
			selectedPictures.add(pictures.get(position));
		} else {
			selectedPictures.remove(pictures.get(position));
		}
		picturesAdapter.notifyDataSetChanged();
	}

	/**
	 * copy pictures from album to local storage as wallpaper
	 */
	private final class PicturesCopyTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * This is the activity's selectedPictures instance itself, not a copy.
		 */
		private ArrayList<ModelPics> selected;

		public PicturesCopyTask(ArrayList<ModelPics> selected) {
			this.selected = selected;
		}

		private ProgressPercentDialog progressDialog;

		private int total;

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressPercentDialog(PicturesPickerActivity.this);
			progressDialog.show();
			progressDialog.setCancelable(false);
			progressDialog.setTitleText(getString(R.string.waiting));
			// total is fixed at the start and serves as the progress denominator.
			total = selected.size();
			File wallpaperDirectory = new File(LocalWallpaperFragment.WALLPAPER_DIR);
			if (!wallpaperDirectory.exists()) {
				wallpaperDirectory.mkdirs();
			}
		}

		@Override
		protected final Void doInBackground(Void[] params) {
			return copyPictures();
		}

		private Void copyPictures() {
			int done = 0;
			for (ModelPics pics : selected) {
				String path = pics.getPath();
				if (!TextUtils.isEmpty(path)) {
					try {
						File oldfile = new File(path);
						String oldPath = oldfile.getAbsolutePath();
						if (!TextUtils.isEmpty(oldPath)) {
							// The copy is named by the text after the last slash, prefixed with
							// the time in milliseconds and an underscore. For example, /x/a.jpg at
							// time 1234 becomes 1234_a.jpg, and an empty name becomes 1234_.jpg.
							String name = oldPath.substring(oldPath.lastIndexOf("/") + 1, oldPath.length());
							{
								if (TextUtils.isEmpty(name)) {
									name = System.currentTimeMillis() + "_" + ".jpg";
								} else {
									name = System.currentTimeMillis() + "_" + name;
								}
							}
							File copy = new File(LocalWallpaperFragment.WALLPAPER_DIR, name);
							if (oldfile.exists()) {
								FileChannel inChannel = new FileInputStream(oldfile).getChannel();
								FileChannel outChannel = null;
								try {
									outChannel = new FileOutputStream(copy).getChannel();
									if (outChannel != null && inChannel != null) {
										// The whole source is copied, from position 0 up to its
										// size.
										outChannel.transferFrom(inChannel, 0, inChannel.size());
									}
								} finally {
									if (inChannel != null) {
										inChannel.close();
									}
									if (outChannel != null) {
										outChannel.close();
									}
								}
							}
						}
					} catch (IOException e) {
						// An IO failure shows a toast on the UI thread, and the loop goes on to
						// the next picture.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), getString(R.string.image_very_large), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				// Progress counts every picture, including skipped and failed ones, so the dialog
				// always reaches total.
				publishProgress(++done);
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Void aVoid) {
			progressDialog.dismiss();
			// Result code 10 is set before finishing, whether or not every copy succeeded.
			setResult(10);
			finish();
		}

		@Override
		protected final void onProgressUpdate(Integer[] values) {
			super.onProgressUpdate(values);
			int pos = values[0];
			// values[0] is the running count; the third of five pictures gives updateProgress(3,
			// 5).
			progressDialog.updateProgress(pos, total);
		}
	}
}
