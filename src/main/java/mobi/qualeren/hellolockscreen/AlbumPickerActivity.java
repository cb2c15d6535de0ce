/*
 * Lets the user pick a media album and then a picture inside it. onCreate binds an adapter to an
 * empty list and starts AlbumLoader, which queries the image store off the main thread.
 * AlbumLoader hands the albums back through AlbumCallback, which refills the shared list and
 * redraws the grid. Tapping an album opens PicturesPickerActivity with request code 1000, and if
 * that screen answers with result code 10, this screen finishes too. onDestroy cancels the loader
 * so that no callback reaches a destroyed screen.
 */
package mobi.qualeren.hellolockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.qualeren.hellolockscreen.adapter.AlbumAdapter;
import mobi.qualeren.hellolockscreen.model.ModelPics;
import mobi.qualeren.hilocker.R;

public class AlbumPickerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

  private GridView grid;
  private AlbumAdapter adapter;
  private AlbumLoader loader;
  /**
   * Shared with the adapter: the callback changes this same list in place rather than replacing
   * it, so the adapter sees the new albums once notifyDataSetChanged runs.
   */
  private ArrayList<ModelPics> albums = new ArrayList<ModelPics>();

  public static void start(Activity activity) {
    Intent starter = new Intent(activity, AlbumPickerActivity.class);
    activity.startActivityForResult(starter, 1000);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.album_picker);
    getSupportActionBar().setTitle("");
    grid = (GridView) findViewById(R.id.grid);
    adapter = new AlbumAdapter(getApplicationContext(), albums);
    grid.setAdapter(adapter);
    grid.setOnItemClickListener(this);
    loader = new AlbumLoader(this, new AlbumCallback() {
      @Override
      public void onResult(ArrayList<ModelPics> result) {
        albums.clear();
        albums.addAll(result);
        adapter.notifyDataSetChanged();
      }
    });
    loader.execute();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (loader != null) {
      loader.cancel(true);
      loader = null;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    ModelPics modelPics = adapter.getItem(position);
    if (modelPics != null) {
      Intent starter = new Intent(this, PicturesPickerActivity.class);
      starter.putExtra("extra_album", modelPics);
      startActivityForResult(starter, 1000);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only result code 10 for request 1000 closes this screen; any other result, such as Back from
    // the picture picker, leaves the album grid open.
    if (requestCode == 1000 && resultCode == 10) {
      finish();
    }
  }

  public interface AlbumCallback {
    void onResult(ArrayList<ModelPics> results);
  }

  public static final class AlbumLoader extends AsyncTask<Void, Void, ArrayList<ModelPics>> {
    private Context context;
    public AlbumCallback callback;
    ArrayList<ModelPics> results = new ArrayList<ModelPics>();

    public AlbumLoader(Context context, AlbumCallback callback) {
      this.context = context;
      this.callback = callback;
    }

    @Override
    protected ArrayList<ModelPics> doInBackground(Void... params) {
      return queryAlbums();
    }

    @Override
    protected void onPostExecute(ArrayList<ModelPics> result) {
      super.onPostExecute(result);
      callback.onResult(result);
    }

    /**
     * The album fields are reused: path holds the bucket display name, dateModified the bucket id,
     * size the image plus video count, name the file path of the newest image, and dateAdded that
     * image's _ID.
     */
    private ArrayList<ModelPics> queryAlbums() {
      // The DISTINCT put before the first column turns the query into SELECT DISTINCT, so each
      // bucket name and id pair comes back once instead of once per image.
      String[] projection = new String[] {
          " DISTINCT " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
          MediaStore.Images.Media.BUCKET_ID
      };

      Cursor albums = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " asc");

      HashMap<String, String> buckets = new HashMap<String, String>();
      try {
        if ((albums != null) && (albums.getCount() > 0)) {
          while (albums.moveToNext()) {
            // A cancelled task stops at the next row and yields null; AsyncTask then calls
            // onCancelled instead of onPostExecute, so the callback never receives null.
            if (isCancelled()) {
              return null;
            }
            ModelPics album = new ModelPics();

            album.setPath(albums.getString(0));
            // Buckets named "Wallz" are left out of the list entirely.
            if (!"Wallz".equals(album.getPath())) {

              album.setDateModified(albums.getLong(1));

              buckets.put(album.getPath(), album.getPath());

              // For example, a bucket with 3 images and 2 videos gets size 5.
              album.setSize(countImages(context, album.getDateModified()) + countVideos(context, album.getDateModified()));

              // The LIMIT added to the sort order returns only the most recently modified image,
              // so the loop below runs at most once.
              Cursor photos = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                  MediaStore.Images.Media.DATA,
                  MediaStore.Images.Media._ID
              }, MediaStore.Images.Media.BUCKET_ID + " =?", new String[] {
                  String.valueOf(album.getDateModified())
              }, MediaStore.Images.Media.DATE_MODIFIED + " DESC limit 1");

              if ((photos != null) && (photos.getCount() > 0)) {
                while (photos.moveToNext()) {
                  album.setName(photos.getString(0));
                  album.setDateAdded(photos.getLong(1));
                }
              }
              results.add(album);
              closeCursor(photos);
            }
          }
        }
      } finally {
        // Closes the outer cursor on every exit, including the early return on cancellation.
        closeCursor(albums);
      }

      return results;
    }

    /**
     * Returns 0 when the cursor is null or empty, and otherwise the value of the single count(*)
     * row.
     */
    private static int countImages(Context context, long bucketId) {
      String[] projection = new String[] { " count(*) " };

      Cursor photos = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
          MediaStore.Images.Media.BUCKET_ID + " = " + bucketId + "  ", null, null);

      int count = 0;
      try {
        if ((photos != null) && (photos.getCount() > 0)) {
          while (photos.moveToNext()) {
            count = photos.getInt(0);
          }
        }
      } finally {
        closeCursor(photos);
      }
      return count;
    }

    private static int countVideos(Context context, long bucketId) {
      String[] projection = new String[] { " count(*) " };
      Cursor videos = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Video.Media.BUCKET_ID + " = " +
          bucketId + "  ", null, null);

      int count = 0;
      try {
        if (videos != null) {
          while (videos.moveToNext()) {
            count = videos.getInt(0);
          }
        }
      } finally {
        closeCursor(videos);
      }
      return count;
    }

    /**
     * Swallows any exception from close, so a null cursor is also ignored.
     */
    private static void closeCursor(Cursor cursor) {
      try {
        cursor.close();
      } catch (Exception e) {
        // silent
      }
    }
  }
}
