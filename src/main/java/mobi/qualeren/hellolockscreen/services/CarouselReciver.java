/*
 * Chooses and prepares the next scheduled wallpaper, with shared preferences as the state between
 * separate broadcasts. Most incoming intents mark a change as pending and start a worker thread
 * once the allowed network is present. Network-change intents retry only while that request is
 * still pending. The worker picks a local wallpaper or a random Flickr group photo; a photo not
 * yet on disk is queued with the system DownloadManager, and its id and path are saved. When that
 * download completes, the matching completion broadcast stores the file as the selection, clears
 * the pending flag and sends the change request.
 */
package mobi.qualeren.hellolockscreen.services;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import mobi.qualeren.prefs.LongPreferences;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.hellolockscreen.CarouselPagerActivity;
import mobi.qualeren.hellolockscreen.LocalWallpaperFragment;
import mobi.qualeren.hellolockscreen.WallpaperCarouselSettings;
import mobi.qualeren.hellolockscreen.model.WallpaperItem;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.wallz.FlickrWallLoader;
import mobi.qualeren.hellolockscreen.wallz.Wall;
import mobi.qualeren.hilocker.R;

public class CarouselReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {

                String file = StringPrefs.getString(context, "key_path_temp", null);
                // The defaults differ on purpose: with no saved id, expectedId is 0 and a missing
                // extra gives -1, so 0 != -1 and the intent is ignored.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                long expectedId = LongPreferences.getLong(context, "key_download_id_temp", 0);

                // Only the single most recently queued download is tracked; completions of any
                // other download end here.
                if (id != expectedId) {
                    return;
                }

                if (!TextUtils.isEmpty(file)) {

                    // A successful status alone is not enough; the file must still be at the saved
                    // path before it is stored as the selection.
                    if (!new File(file).exists()) {
                        return;
                    }

                    DownloadManager downMan = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    boolean isSuccess = isDownloadSuccessful(downMan, id);


                    if (isSuccess) {

                        // The pending flag is cleared before the broadcast, so later network
                        // changes stop starting new worker threads.
                        Prefs.setBoolean(context, "key_request_change_wallpaper", false);

                        StringPrefs.setString(context, "key_wall_selected_schedule", file);
                        // False marks the selection as a file name or path; true, set only for
                        // built-in items, means it holds a numeric wallpaper id.
                        Prefs.setBoolean(context, "key_wall_local_schedule", false);

                        broadcastChangeRequest(context);

                    }

                }

            } else {

                // These intents only retry a pending request and never create one, so a network
                // change alone does not change the wallpaper.
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())
                        || ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                    boolean netReq = Prefs.getBoolean(context, "key_request_change_wallpaper", false);

                    if (netReq) {

                        // When isDataEnabled is false only Wi-Fi counts; otherwise any available
                        // network does.
                        if (!WallpaperCarouselSettings.isDataEnabled()) {
                            if (AppUtils.isWifiConnected(context)) {
                                startWallpaperChangeThread(context);
                            }
                        } else if (AppUtils.isNetworkAvailable(context)) {
                            startWallpaperChangeThread(context);
                        }

                    }

                } else {

                    // Any intent not handled above starts a new change request, and the flag stays
                    // set until a selection is broadcast.
                    Prefs.setBoolean(context, "key_request_change_wallpaper", true);

                    if (!WallpaperCarouselSettings.isDataEnabled()) {
                        if (AppUtils.isWifiConnected(context)) {
                            startWallpaperChangeThread(context);
                        }
                    } else if (AppUtils.isNetworkAvailable(context)) {
                        startWallpaperChangeThread(context);
                    }

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Whether the download manager's row for the id says the download finished successfully.
     */
    public static boolean isDownloadSuccessful(DownloadManager downMan, long id) {
        boolean isSuccess = false;
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = downMan.query(query);
        // An empty cursor skips the status check, and the cursor is closed on both paths.
        if (c.moveToFirst()) {
            int stateColumn = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int state = c.getInt(stateColumn);
            // A missing row (a cancelled download) leaves isSuccess false.
            isSuccess = (state == DownloadManager.STATUS_SUCCESSFUL);
        }
        c.close();
        return isSuccess;
    }

    private static void startWallpaperChangeThread(final Context context) {

        // Work runs on a new thread because loading the Flickr list needs network I/O, which the
        // receiver's own thread must not do.
        new Thread(new Runnable() {
            public final void run() {

                WallpaperItem item;

                // Source 0 is remote only; source 1 is local, with a remote fallback when the list
                // is empty; 2 or any other value picks one of the two at random.
                switch (WallpaperCarouselSettings.getSources()) {
                    case 0: {
                        downloadRandomWallpaper(context);
                        break;
                    }

                    case 1: {
                        ArrayList<WallpaperItem> items = LocalWallpaperFragment.getAllWallpapers(context);
                        if (items.size() > 0) {
                            // nextInt(size) gives an index from 0 to size - 1; with 5 items, one
                            // of indexes 0 to 4.
                            item = items.get(new Random().nextInt(items.size()));
                            boolean isBuiltIn = item.isBuiltin();

                            Prefs.setBoolean(context, "key_wall_local_schedule", item.isBuiltin());

                            if (isBuiltIn) {
                                StringPrefs.setString(context, "key_wall_selected_schedule", String.valueOf(item.getWallpaperId()));
                            } else {
                                StringPrefs.setString(context, "key_wall_selected_schedule", item.getName());
                            }

                            Prefs.setBoolean(context, "key_request_change_wallpaper", false);

                            broadcastChangeRequest(context);
                        } else {
                            downloadRandomWallpaper(context);
                        }
                        break;
                    }

                    case 2:
                    default: {
                        Random r = new Random();
                        // nextInt(2) returns 0 or 1, so local and remote each have a one-in-two
                        // chance.
                        int i = r.nextInt(2);

                        if (i == 0) {
                            ArrayList<WallpaperItem> items = LocalWallpaperFragment.getAllWallpapers(context);
                            if (items.size() > 0) {
                                item = items.get(new Random().nextInt(items.size()));
                                boolean isBuiltIn = item.isBuiltin();

                                Prefs.setBoolean(context, "key_wall_local_schedule", item.isBuiltin());

                                if (isBuiltIn) {
                                    StringPrefs.setString(context, "key_wall_selected_schedule", String.valueOf(item.getWallpaperId()));
                                } else {
                                    StringPrefs.setString(context, "key_wall_selected_schedule", item.getName());
                                }

                                Prefs.setBoolean(context, "key_request_change_wallpaper", false);

                                broadcastChangeRequest(context);
                            } else {
                                downloadRandomWallpaper(context);
                            }
                        } else {
                            downloadRandomWallpaper(context);
                        }
                    }
                }

            }


        }).start();

    }

    private static void downloadRandomWallpaper(Context context) {

                FlickrWallLoader domainLoader = FlickrWallLoader.getInstance(context);
                // Fills the group-photos URL template with a fixed group id.
                String link = String.format(FlickrWallLoader.groupPhotosUrl, "2944318@N20");

                ArrayList<Wall> wallz = domainLoader.loadWalls(link);

                // An empty result does nothing and leaves the request pending, so the next network
                // change tries again.
                if (wallz.size() > 0) {

                    // generate new wall to set wallpaper
                    int newID = new Random().nextInt(wallz.size());
                    Wall newWall = wallz.get(newID);

                    String url = newWall.getUrl();

                    // For a URL ending in "/sea%20view.png" the name becomes "sea view.png" and
                    // ext ".png"; ext keeps its leading dot.
                    String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                    fileName = fileName.replace("%20", " ");
                    String ext = url.substring(url.lastIndexOf("."), url.length());

                    // ext comes from the last dot anywhere in the URL, so a path with no dot after
                    // its last slash gives a non-extension such as ".com/abc", and if isImageFile
                    // rejects it ".jpg" is appended.
                    if (TextUtils.isEmpty(ext) || !CarouselPagerActivity.isImageFile(ext)) {
                        fileName = fileName + ".jpg";
                    }

                    String file = CarouselPagerActivity.decodeSpaces(CarouselPagerActivity.wallzDirectory + "/" + fileName);

                    // A photo already in the wallpaper directory is reused at once, with no
                    // download and no wait for a completion broadcast.
                    if (!new File(file).exists()) {

                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setTitle(context.getString(R.string.app_name) + ": " + context.getString(R.string.wallpaper_carousel));
                        request.setDestinationUri(Uri.fromFile(new File(file)));
                        request.allowScanningByMediaScanner();

                        DownloadManager downMan = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        long id = downMan.enqueue(request);

                        // These two values are read back in onReceive when
                        // ACTION_DOWNLOAD_COMPLETE arrives; a later enqueue overwrites them.
                        LongPreferences.putLong(context, "key_download_id_temp", id);
                        StringPrefs.setString(context, "key_path_temp", file);

                    } else {

                        Prefs.setBoolean(context, "key_request_change_wallpaper", false);
                        StringPrefs.setString(context, "key_wall_selected_schedule", file);
                        Prefs.setBoolean(context, "key_wall_local_schedule", false);

                        broadcastChangeRequest(context);

                    }

                }

    }


    private static void broadcastChangeRequest(Context context) {

        Intent intent = new Intent();
        // Only an action is set, so every receiver registered for this action receives it.
        intent.setAction("action_request_change_wallpaper");
        context.sendBroadcast(intent);

    }

}
