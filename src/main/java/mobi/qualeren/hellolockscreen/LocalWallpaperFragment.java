/*
 * Shows a grid of wallpapers and lets the user pick one for the scheduled carousel, import
 * pictures, delete entries, or start a premium purchase. On every resume, billing is bound and
 * LoadTask runs. LoadTask scans the Wallz folder and the import folder on a worker thread, sorts
 * the files newest first, puts the items from WallpaperItem.loadWallpapers in front, and binds a
 * new WallpaperAdapter over the shared wallpapers list. Taps either apply a wallpaper or toggle
 * its selection, depending on the static selectionMode flag that ActionModeCallback sets and
 * clears. Picked images come back through onActivityResult and ImportTask, and DeleteTask removes
 * the selected entries. The apply and import paths are gated by isUnderLimit.
 */
package mobi.qualeren.hellolockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import mobi.qualeren.hellolockscreen.adapter.WallpaperAdapter;
import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.WallpaperItem;
import mobi.qualeren.hellolockscreen.util.AlarmScheduler;
import mobi.qualeren.hellolockscreen.util.AnalyticsTrackers;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hellolockscreen.view.ProgressPercentDialog;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance listens for the two floating buttons and for grid taps and long presses,
 * dispatching on the view id or the grid position.
 */
public class LocalWallpaperFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Import destination; the trailing separator matters when it is joined with file names. Its
     * path contains the app's package name, which onItemClick relies on to exempt imported files
     * from the pick limit.
     */
    public static final String WALLPAPER_DIR = Environment.getExternalStorageDirectory() + File.separator + "Android/data/mobi.qualeren.hellolockscreen/wallpapers/";
    /**
     * Second scanned folder; it has no trailing slash, so it is only used through new File(...),
     * never by string concatenation.
     */
    public static final String wallzDir = Environment.getExternalStorageDirectory() + "/Wallz";
    /**
     * Static, so it is shared by every instance and outlives the fragment. It is true only between
     * onCreateActionMode and onDestroyActionMode.
     */
    public static boolean selectionMode = false;
    private GridView gridView;
    private WallpaperAdapter adapter;
    private FloatingActionMenu actionMenu;
    private FloatingActionButton downloadButton;
    private FloatingActionButton addButton;
    /**
     * JSON objects of the form {"id": n} for deleted items whose isBuiltin() is true. It is loaded
     * in onCreate, appended to in DeleteTask, and written back whole to the same preference key.
     */
    private JSONArray removedIds;
    private BillingHelper wallpaperHelper;
    private ActionMode actionMode;
    /**
     * The list the adapter is bound to. LoadTask clears and refills it rather than reassigning it,
     * so the selection code and DeleteTask keep working on the same object.
     */
    private ArrayList<WallpaperItem> wallpapers = new ArrayList<>();
    /**
     * Holds the same item objects as wallpapers, so DeleteTask can remove them from the grid with
     * removeAll.
     */
    private ArrayList<WallpaperItem> selectedWallpapers = new ArrayList<>();
    /**
     * Toggle state of the check-all action, reset when the action mode ends.
     */
    private boolean allChecked = false;
    /**
     * Only the files in the import folder. Its size is the count the import limit checks, so it is
     * refreshed after every load and every delete.
     */
    private ArrayList<WallpaperItem> localWallpapers = new ArrayList<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unbinding is swallowed so that destruction always completes.
            wallpaperHelper.unbindBillingService();
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Billing is bound on each resume but unbound only in onDestroy.
        wallpaperHelper.bindBillingService();
        super.onResume();
        // Reloading here picks up files added while another activity, such as the album picker or
        // the downloaded app, was in front.
        loadWallpapers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        wallpaperHelper = new BillingHelper(getActivity());
        // A missing, empty or malformed stored value all lead to an empty array, so recorded
        // removals start over in those cases.
        String removedIdsJson = StringPrefs.getString(getActivity(), "key_remove_local_wall", null);
        if (!TextUtils.isEmpty(removedIdsJson)) {
            try {
                removedIds = new JSONArray(removedIdsJson);
            } catch (JSONException e) {
                removedIds = new JSONArray();
                e.printStackTrace();
            }
        } else {
            removedIds = new JSONArray();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        View v = inflater.inflate(R.layout.wallpaper_fragment, null);
        gridView = (GridView) v.findViewById(R.id.gridWallpaper);

        actionMenu = (FloatingActionMenu) v.findViewById(R.id.actionMenu);
        // Lets a tap anywhere outside the floating menu collapse it.
        actionMenu.setClosedOnTouchOutside(true);

        downloadButton = (FloatingActionButton) v.findViewById(R.id.action_download);
        downloadButton.setOnClickListener(this);

        addButton = (FloatingActionButton) v.findViewById(R.id.action_add);
        addButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        return v;
    }

    /**
     * Each call starts a new LoadTask with its own result list; the grid is rebound when that task
     * finishes, not when this returns.
     */
    public final void loadWallpapers() {
        new LoadTask().execute();
    }

    /**
     * Order is: loadWallpapers items, then Wallz files, then imported files, with no sorting. This
     * differs from LoadTask, which sorts the files and reverses the order of the first group.
     */
    public static ArrayList<WallpaperItem> getAllWallpapers(Context context) {
        ArrayList<WallpaperItem> wallpaperItems = new ArrayList<>();
        wallpaperItems.addAll(WallpaperItem.loadWallpapers(context));
        wallpaperItems.addAll(loadWallpapersFrom(context, wallzDir));
        wallpaperItems.addAll(loadWallpapersFrom(context, WALLPAPER_DIR));
        return wallpaperItems;
    }

    /**
     * Returns an empty list when the folder is missing, when listFiles returns null, or when the
     * folder is empty. Subfolders are skipped without recursion, and every regular file becomes an
     * item whatever its type. Both name and url hold the absolute path, and the path field holds a
     * display label instead.
     */
    public static ArrayList<WallpaperItem> loadWallpapersFrom(Context context, String dirPath) {
        ArrayList<WallpaperItem> wallpaperItems = new ArrayList<>();
        // A new formatter per call keeps this static method free of shared formatter state, since
        // LoadTask calls it on a worker thread.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMM", Locale.getDefault());
        File dir = new File(dirPath);
        WallpaperItem item;
        if (dir.exists()) {
            File files[] = dir.listFiles();

            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isFile()) {
                        item = new WallpaperItem();
                        item.setName(file.getAbsolutePath());
                        item.setUrl(file.getAbsolutePath());
                        // File.lastModified gives 0 when the time cannot be read, so such files
                        // sort last in LoadTask's newest-first order.
                        item.setTimestamp(file.lastModified());
                        if (DateUtils.isToday(item.getTimestamp())) {
                            item.path = context.getResources().getString(R.string.today);
                        } else {
                            // The long is boxed and goes through DateFormat.format(Object), which
                            // reads a Number as epoch milliseconds; the label shows weekday, day
                            // and short month name.
                            item.path = sdf.format(item.getTimestamp());
                        }
                        wallpaperItems.add(item);
                    }
                }

            }


        }
        return wallpaperItems;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.wallpapers_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The home arrow closes the whole host activity rather than popping the fragment.
            case android.R.id.home:
                getActivity().finish();
                break;
            case R.id.action_rotate_interval:
                WallpaperCarouselActivity.launch(getActivity());
                break;
            case R.id.delete_wall:
                // Starting the mode calls onCreateActionMode, which switches taps from applying to
                // selecting; the title is set once the mode exists.
                this.actionMode = ((AppCompatActivity) this.getActivity()).startSupportActionMode(new ActionModeCallback());
                this.actionMode.setTitle(getString(R.string.tap_to_choose));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read before the branch because the apply path below uses it.
        WallpaperItem selected = adapter.getItem(position);
        if (selectionMode) {
            if (getActivity() != null && actionMode != null) {
                if (position >= 0 && position <= adapter.getCount()) {
                    WallpaperItem item = adapter.getItem(position);
                    if (item != null) {
                        // The selected list is kept in step with each item's flag: it is added on
                        // select and removed on deselect.
                        item.setSelected(!item.isSelected());
                        adapter.notifyDataSetChanged();
                        if (item.isSelected()) {
                            selectedWallpapers.add(item);
                        } else {
                            selectedWallpapers.remove(item);
                        }
                        // The title shows the current count; for example, three toggled items give
                        // a format argument of 3.
                        actionMode.setTitle(String.format(getString(R.string.selected), selectedWallpapers.size()));
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            // Positions 0 through 6 pass the limit check, so seven items are free; position 7
            // onward needs premium. Files in WALLPAPER_DIR always pass,
            // because their name is an absolute path containing this package name.
            if (isUnderLimit(position, 6) || (!TextUtils.isEmpty(selected.getName()) && selected.getName().contains("mobi.qualeren.hellolockscreen"))) {
                if (selected != null) {
                    // The saved string is an id when isBuiltin() is true and a file path
                    // otherwise. The boolean saved next to it records which kind it is, so readers
                    // of these keys can interpret the string.
                    if (selected.isBuiltin()) {
                        StringPrefs.setString(getActivity(), "key_wall_selected_schedule", String.valueOf(selected.getWallpaperId()));
                    } else {
                        StringPrefs.setString(getActivity(), "key_wall_selected_schedule", selected.getName());
                    }
                    Prefs.setBoolean(getActivity(), "key_wall_local_schedule", selected.isBuiltin());
                    // The adapter re-reads the saved choice so the highlighted tile moves to the
                    // new pick.
                    adapter.loadPreferences();
                    adapter.notifyDataSetChanged();
                    // Reschedules the carousel alarm so the new selection takes effect.
                    AlarmScheduler.scheduleCarousel(getActivity());
                }
            } else {
                showLimitDialog();
            }
        }
    }

    /**
     * The background step fills a list of its own with Wallz files plus imported files, sorted, and
     * puts built-ins in front. onPostExecute, on the UI thread, puts that list in place of the
     * shared one and binds a fresh adapter to it.
     */
    final class LoadTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Shown in onPreExecute and dismissed in onPostExecute only while the fragment is still
         * attached.
         */
        private MessageDialog dialog;
        /**
         * Private to the task, so the worker thread never changes the list the adapter is reading.
         */
        private ArrayList<WallpaperItem> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            loaded.addAll(loadWallpapersFrom(getActivity(), wallzDir));

            // Also refreshes the import count used by the add button's limit check.
            localWallpapers = loadWallpapersFrom(getActivity(), WALLPAPER_DIR);
            loaded.addAll(localWallpapers);
            // newest first
            Collections.sort(loaded, new Comparator<WallpaperItem>() {
                @Override
                public int compare(WallpaperItem lhs, WallpaperItem rhs) {
                    // Comparing rhs to lhs gives descending order: with timestamps 100 and 200,
                    // compare(100-item, 200-item) is positive, so the 200 item comes first.
                    return Long.valueOf(rhs.getTimestamp()).compareTo(lhs.getTimestamp());
                }
            });
            // Inserting each item at index 0 reverses this group: A, B, C end up as C, B, A at the
            // front. The group also sits outside the timestamp sort.
            for (WallpaperItem wallpaperItem : WallpaperItem.loadWallpapers(getActivity())) {
                loaded.add(0, wallpaperItem);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // When the fragment is detached, the list, adapter and grid are left untouched.
            if (getActivity() != null) {
                dialog.dismiss();
                wallpapers.clear();
                wallpapers.addAll(loaded);
                // A fresh adapter on every load replaces whatever the grid held, including the one
                // the previous tap handlers used.
                adapter = new WallpaperAdapter(getActivity(), wallpapers, false);
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new MessageDialog(getActivity());
            dialog.showProgress();
            dialog.show();
            dialog.setTitleText(getString(R.string.waiting));
            // Neither back nor an outside tap can close the wait dialog; only onPostExecute does.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Shared by the pick limit and the import limit. The upgrade button closes the dialog and then
     * starts the purchase flow with this product id.
     */
    private void showLimitDialog() {
        final MessageDialog dialog = new MessageDialog(getActivity());
        dialog.show();
        dialog.setTitleText(getString(R.string.limit_wallpaper, 6));
        dialog.setMessageText(getString(R.string.donate));
        dialog.setOkButtonText(getString(R.string.upgrade));
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                wallpaperHelper.launchPurchase("mobi.qualeren.hilocker", getActivity());
            }
        });

        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The comparison is inclusive, so a limit of 5 still allows an import when exactly 5 imported
     * files exist, six in total. Premium bypasses the count entirely.
     */
    private boolean isUnderLimit(int size, int limit) {
        // Short-circuit evaluation means premium status is only queried once the count is past the
        // limit.
        return size <= limit || BillingHelper.isPremium(getActivity());
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The import folder is made sure to exist for every result, before the request code is
        // even checked; the mkdirs outcome is not checked.
        File folderDir = new File(WALLPAPER_DIR);
        if (!folderDir.exists()) {
            folderDir.mkdirs();
        }
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    // A single pick arrives as getData; a multi-pick arrives as ClipData, one URI
                    // per item.
                    if (data.getData() != null) {
                        uris.add(data.getData());
                    } else {
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            int count = clipData.getItemCount();
                            for (int i = 0; i < count; i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                uris.add(item.getUri());
                            }
                        }
                    }
                    // Runs even with an empty list, in which case the task just reloads the grid
                    // at the end.
                    new ImportTask(uris).execute();
                }
                break;

            case 108:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The cast requires the host to be WallpaperActivity whenever a purchase
                    // result arrives here.
                    wallpaperHelper.handlePurchaseResult(data);
                    ((WallpaperActivity) getActivity()).hideAdContainer();
                }
                // Restoration runs for every result code, including a cancelled purchase.
                BillingHelper.restorePurchases(getActivity());
                break;
            case 101:
                // This request code only needs a fresh scan, with no data read.
                loadWallpapers();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.action_download:
                AnalyticsTrackers.instance.sendEvent("Add Wall", "Download");
                this.actionMenu.close(true);
                // Opens the external wallpaper app if it is installed, otherwise its store
                // listing. If no activity handles the market link, the exception is ignored and
                // nothing happens.
                if (AppUtils.isPackageInstalled(getActivity().getPackageManager(), "mobi.meldalio.wallz")) {
                    AppUtils.launchApp(getActivity(), "mobi.meldalio.wallz");
                } else {
                    Uri uri = Uri.parse("market://details?id=mobi.meldalio.wallz");
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(myAppLinkToMarket);
                    } catch (ActivityNotFoundException e) {

                    }
                }
                break;
            case R.id.action_add:
                // Only files in the import folder count here; Wallz files and the loadWallpapers
                // items do not.
                if (isUnderLimit(localWallpapers.size(), 5)) {
                    AlbumPickerActivity.start(getActivity());
                    // The menu closes only when the picker opens; after the limit dialog it stays
                    // expanded.
                    this.actionMenu.close(true);
                } else {
                    showLimitDialog();
                }
                // The event is sent whether or not the limit let the import through.
                AnalyticsTrackers.instance.sendEvent("Add Wall", "Import");

                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long presses are not consumed; selection mode starts only from the delete menu item.
        return false;
    }

    private final class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the action menu needs no update after creation.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the selected flag on every item so no tile stays checked after the mode
            // closes.
            if (getActivity() != null && actionMode != null) {
                for (WallpaperItem wallpaper : wallpapers) {
                    selectedWallpapers.clear();
                    wallpaper.setSelected(false);
                }
                actionMode.setTitle(String.format(getString(R.string.selected), selectedWallpapers.size()));
                adapter.notifyDataSetChanged();
            }
            // These resets run even when the fragment is detached, so taps always return to
            // applying a wallpaper.
            selectedWallpapers.clear();
            selectionMode = false;
            allChecked = false;
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            adapter.notifyDataSetChanged();
            // From here on, onItemClick toggles selection instead of applying.
            selectionMode = true;
            getActivity().getMenuInflater().inflate(R.menu.wallpapers_setting_actionmode, menu);
            // Returning true lets the action mode start; false would cancel it.
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode action, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_check_all:
                    // The first press selects every entry in wallpapers; the next press clears
                    // them all. The list is cleared before refilling so earlier manual picks are
                    // not added twice.
                    if (!allChecked) {
                        if (getActivity() != null && actionMode != null) {
                            selectedWallpapers.clear();
                            for (WallpaperItem wallpaper : wallpapers) {
                                wallpaper.setSelected(true);
                                selectedWallpapers.add(wallpaper);

                            }
                            actionMode.setTitle(String.format(getString(R.string.selected), selectedWallpapers.size()));
                            adapter.notifyDataSetChanged();
                        }
                        // The toggle flips even when the guard above skipped the work.
                        allChecked = true;
                    } else {
                        if (getActivity() != null && actionMode != null) {
                            for (WallpaperItem wallpaper : wallpapers) {
                                selectedWallpapers.clear();
                                wallpaper.setSelected(false);
                            }
                            actionMode.setTitle(String.format(getString(R.string.selected), selectedWallpapers.size()));
                            adapter.notifyDataSetChanged();
                        }
                        allChecked = false;
                    }
                    break;
                case R.id.menu_delete:
                    // Deletion needs at least one selected item; otherwise a toast asks the user
                    // to choose.
                    if (selectedWallpapers.size() > 0) {
                        new DeleteTask().execute();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.please_choose_wall_to_delete), Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
            // Every action item is reported as handled, including unknown ids.
            return true;
        }
    }

    private final class DeleteTask extends AsyncTask<Void, Integer, Void> {
        private ProgressPercentDialog progressDialog;
        private AppDatabase database;
        /**
         * Captured on the UI thread before the work starts, as the progress denominator.
         */
        private int total;

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < selectedWallpapers.size(); i++) {
                // Progress is published before each item. With four items the dialog sees 0, 1, 2,
                // 3 out of 4 and never reaches 4 of 4.
                publishProgress(i);
                WallpaperItem selected = selectedWallpapers.get(i);
                // Entries where isBuiltin() is true have no file to remove; their id is recorded
                // in removedIds instead.
                if (selected.isBuiltin()) {
                    try {
                        JSONObject removedId = new JSONObject();
                        removedId.put("id", selected.getWallpaperId());
                        removedIds.put(removedId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The name holds the absolute path that loadWallpapersFrom set, so it locates
                    // the file. The result of delete is not checked before the database row is
                    // removed.
                    File file = new File(selected.getName());
                    if (file.exists()) {
                        file.delete();
                    }
                    AppDatabase.deleteWallpaper(selected);
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int value = values[0];
            progressDialog.updateProgress(value, total);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = AppDatabase.getInstance(getActivity());
            progressDialog = new ProgressPercentDialog(getActivity());
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setTitleText(getString(R.string.delete_wallpapers));
            total = selectedWallpapers.size();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Writes the whole array back, replacing the previous stored string.
            StringPrefs.setString(getActivity(), "key_remove_local_wall", removedIds.toString());
            progressDialog.dismiss();
            // The grid loses the deleted entries without a rescan, and the action mode stays open
            // showing a count of zero.
            wallpapers.removeAll(selectedWallpapers);
            selectedWallpapers.clear();
            actionMode.setTitle(String.format(getString(R.string.selected), selectedWallpapers.size()));
            // Recounts the import folder so the add button's limit reflects the remaining files.
            localWallpapers = loadWallpapersFrom(getActivity(), LocalWallpaperFragment.WALLPAPER_DIR);
            adapter.notifyDataSetChanged();

        }
    }


    private final class ImportTask extends AsyncTask<Void, Integer, Void> {
        private ArrayList<Uri> uris;
        private ProgressPercentDialog progressDialog;
        private int total;

        @Override
        protected Void doInBackground(Void... params) {

            // Each URI is handled in its own try, so one failure shows a toast and the loop moves
            // on to the next URI.
            for (int i = 0; i < uris.size(); i++) {
                try {
                    String path = "";
                    publishProgress(i);
                    Uri uri = uris.get(i);
                    Context context = getActivity();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Document ids of the form prefix:1234 yield 1234 as the MediaStore row
                        // id. An id without a colon throws at the split and ends up in the catch
                        // below.
                        String wholeID = DocumentsContract.getDocumentId(uri);

                        // Split at colon, use second item in the array
                        String id = wholeID.split(":")[1];

                        String[] column = {MediaStore.Images.Media.DATA};

                        // where id is equal to
                        String sel = MediaStore.Images.Media._ID + "=?";

                        // Looks up the image row by _ID and reads its DATA column, a file system
                        // path.
                        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, null);
                        int columnIndex = 0;

                        // With no matching row the path stays empty, and this URI is skipped
                        // without any message.
                        if (cursor != null && cursor.getCount() > 0) {
                            columnIndex = cursor.getColumnIndex(column[0]);
                            if (cursor.moveToFirst()) {
                                path = cursor.getString(columnIndex);
                            }
                        }
                        cursor.close();
                    } else {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // Before KitKat, the picked URI is queried directly. loadInBackground runs
                        // synchronously here, which is acceptable because this is already a worker
                        // thread.
                        CursorLoader cursorLoader = new CursorLoader(context, uri, proj, null, null, null);
                        Cursor cursor = cursorLoader.loadInBackground();
                        if (cursor != null && cursor.getCount() > 0) {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            path = cursor.getString(column_index);
                        }
                        if (cursor != null)
                            cursor.close();
                    }
                    // An empty path leaves nothing to copy, so the item is silently skipped.
                    if (!TextUtils.isEmpty(path)) {
                        File picFile = new File(path);
                        String picPath = picFile.getAbsolutePath();
                        if (!TextUtils.isEmpty(picPath)) {
                            // Takes the text after the last slash. For example, /sdcard/DCIM/a.jpg
                            // becomes a.jpg, and then millis_a.jpg with the current time in
                            // milliseconds in front. Importing the same picture twice therefore
                            // normally gives two files.
                            String fileName = picPath.substring(picPath.lastIndexOf("/") + 1, picPath.length());
                            if (TextUtils.isEmpty(fileName)) {
                                // A path ending in a slash gives an empty name, which becomes
                                // millis_.jpg.
                                fileName = System.currentTimeMillis() + "_" + ".jpg";
                            } else {
                                fileName = System.currentTimeMillis() + "_" + fileName;
                            }
                            //  copy the picked image into the wallpaper folder
                            File copyFile = new File(WALLPAPER_DIR, fileName);
                            // The copy happens only if the source still exists; it transfers from
                            // position 0 for the source's full size.
                            if (picFile.exists()) {
                                FileChannel src = new FileInputStream(picFile).getChannel();
                                FileChannel dst = null;
                                try {
                                    dst = new FileOutputStream(copyFile).getChannel();
                                    if (dst != null && src != null)
                                        dst.transferFrom(src, 0, src.size());
                                } finally {
                                    if (src != null)
                                        src.close();
                                    if (dst != null)
                                        dst.close();
                                }

                            }
                        }
                    }
                } catch (final Exception e) {
                    // Toasts must be shown on the UI thread. Every failure, whatever its cause,
                    // shows the same image-too-large message.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.image_very_large), Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Progress updates are dropped while the fragment is detached.
            if (getActivity() != null) {
                int value = values[0];
                progressDialog.updateProgress(value, total);
            }
        }


        /**
         * Keeps the caller's list; the size is read in onPreExecute and the elements are read in
         * doInBackground.
         */
        public ImportTask(ArrayList<Uri> uris) {
            this.uris = uris;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressPercentDialog(getActivity());
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setTitleText(getString(R.string.waiting));
            // An empty selection gives a total of 0, and the loop below does nothing.
            total = uris.size();
            // Same folder check as onActivityResult, so the copy target exists even if the task is
            // started from elsewhere.
            File folderDir = new File(WALLPAPER_DIR);
            if (!folderDir.exists()) {
                folderDir.mkdirs();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed and the grid reloaded only while the fragment is attached
            // and already has an adapter.
            if (getActivity() != null && adapter != null) {
                progressDialog.dismiss();
                // The reload is asynchronous. The notify that follows acts on the current adapter,
                // which LoadTask later replaces.
                loadWallpapers();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
