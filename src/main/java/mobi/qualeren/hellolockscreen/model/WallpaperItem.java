/*
 * Describes a wallpaper choice and supplies the built-in set. loadWallpapers reads a JSON list of
 * removed ids from string preferences and returns the four built-in drawables, minus those ids, in
 * a fixed order. getResIdFor maps a built-in id to its drawable resource without consulting that
 * list. Instances also carry a name, url, path, timestamp and selected flag.
 */
package mobi.qualeren.hellolockscreen.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;

import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WallpaperItem {

    private String name;
    private int wallpaperId;

    private boolean selected;
    private String url;
    private boolean builtin;
    public String path;
    private int resId;
    private long timestamp;

    /**
     * resId -1 means no bundled drawable, the same value getResIdFor returns for an unknown id.
     * builtin stays false unless one of the static methods here sets it.
     */
    public WallpaperItem() {
        this.resId = -1;
        this.selected = false;
        this.builtin = false;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public final boolean isBuiltin() {
        return builtin;
    }

    public final int getResId() {
        return resId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final int getWallpaperId() {
        return wallpaperId;
    }

    public final void setWallpaperId(final int wallpaperId) {
        this.wallpaperId = wallpaperId;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }

    public static ArrayList<WallpaperItem> loadWallpapers(final Context context){
        JSONArray removedWalls;
        // Both key and value are the removed id. A lookup of an absent key returns 0, which the
        // checks below treat as not removed.
        final SparseIntArray removed = new SparseIntArray();
        // The expected shape is a JSON array of objects, each with an integer id, for example
        // [{"id":10003}]. A null or empty string means nothing has been removed.
        final String json = StringPrefs.getString(context, "key_remove_local_wall", null);
       if (!TextUtils.isEmpty(json)) {
            try {
                removedWalls = new JSONArray(json);
            } catch (JSONException e) {
                // Malformed JSON is treated as no removals, so every built-in wallpaper is listed.
                removedWalls = new JSONArray();;
                e.printStackTrace();
            }
        } else {
            removedWalls = new JSONArray();
        }
        for (int i = 0; i < removedWalls.length(); i++) {
            // An element without an integer id throws JSONException here and is skipped; the other
            // ids still take effect.
            try {
                final JSONObject obj = (JSONObject) removedWalls.get(i);
                int id = obj.getInt("id");
                removed.put(id, id);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // built-in wallpapers the user has removed are left out
        final ArrayList<WallpaperItem> list = new ArrayList<>();
        final WallpaperItem item1 = new WallpaperItem();
        item1.setWallpaperId(10000);
        item1.builtin = true;
        item1.resId = R.drawable.default_wall;
        // The size check short-circuits when nothing is removed; otherwise get returns the stored
        // nonzero id for a removed wallpaper. With [{"id":10003}] the result is 10000, 10008,
        // 10004, in that order.
        if (removed.size() == 0 || removed.get(10000) == 0) {
          list.add(item1);
        }

        final WallpaperItem item3 = new WallpaperItem();
        item3.setWallpaperId(10003);
        item3.builtin = true;
        item3.resId = R.drawable.default_wall3;
        if (removed.size() == 0 || removed.get(10003) == 0) {
            list.add(item3);
        }

        final WallpaperItem item8 = new WallpaperItem();
        item8.setWallpaperId(10008);
        item8.builtin = true;
        item8.resId = R.drawable.default_wall8;
        if (removed.size() == 0 || removed.get(10008) == 0) {
            list.add(item8);
        }

        final WallpaperItem item4 = new WallpaperItem();
        item4.setWallpaperId(10004);
        item4.builtin = true;
        item4.resId = R.drawable.default_wall4;
        if (removed.size() == 0 || removed.get(10004) == 0) {
            list.add(item4);
        }

        return list;
    }


    /**
     * Rebuilds the same four built-ins and scans them linearly, ignoring removals, so a removed
     * wallpaper's id still resolves. For example, 10008 returns default_wall8, and any id other
     * than 10000, 10003, 10008 or 10004 returns -1.
     */
    public static int getResIdFor(final int wallId){
        final ArrayList<WallpaperItem> list = new ArrayList<>();
        final WallpaperItem item1 = new WallpaperItem();
        item1.setWallpaperId(10000);
        item1.builtin = true;
        item1.resId = R.drawable.default_wall;
        list.add(item1);

        final WallpaperItem item3 = new WallpaperItem();
        item3.setWallpaperId(10003);
        item3.builtin = true;
        item3.resId = R.drawable.default_wall3;
        list.add(item3);

        final WallpaperItem item8 = new WallpaperItem();
        item8.setWallpaperId(10008);
        item8.builtin = true;
        item8.resId = R.drawable.default_wall8;
        list.add(item8);

        final WallpaperItem item4 = new WallpaperItem();
        item4.setWallpaperId(10004);
        item4.builtin = true;
        item4.resId = R.drawable.default_wall4;
        list.add(item4);

        for (WallpaperItem item : list) {
            if (wallId == item.getWallpaperId()) {
                return item.resId;
            }
        }
        return -1;
    }
}
