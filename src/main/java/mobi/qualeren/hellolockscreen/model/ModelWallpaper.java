/*
 * Describes a wallpaper and supplies four built-in wallpapers, each a drawable resource keyed by
 * an id in the 10000 range. loadWallpapers reads a JSON list of removed ids from string
 * preferences and returns the built-ins not on that list. findResourceId maps an id back to its
 * drawable without consulting that list. Both methods build the same four entries, so an entry
 * added in one must also be added to the other.
 */
package mobi.qualeren.hellolockscreen.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.ArrayList;

import mobi.qualeren.hilocker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mobi.qualeren.prefs.StringPrefs;

public final class ModelWallpaper {
    private long timestamp;
    private int id;
    private String name;
    private boolean selected = false;
    private boolean builtIn = false;
    /**
     * Stays -1 unless a built-in entry assigns a drawable, and findResourceId returns the same -1
     * when no id matches.
     */
    private int resourceId = -1;
    public String path;
    private String thumbnailPath;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Entries come back in the order 10000, 10003, 10008, 10004 with builtIn set and name, path
     * and thumbnail left null; for a stored value of [{"id":10003}] the result holds 10000, 10008
     * and 10004.
     */
    public static ArrayList<ModelWallpaper> loadWallpapers(Context context) {
        String deletedWallpaper = StringPrefs.getString(context, "key_remove_local_wall", null);
        JSONArray array;
        // A missing, empty or unparsable preference falls back to an empty array, so every
        // built-in is returned.
        if (!TextUtils.isEmpty(deletedWallpaper)) {
            try {
                array = new JSONArray(deletedWallpaper);
            } catch (JSONException e) {
                array = new JSONArray();
                e.printStackTrace();
            }
        } else {
            array = new JSONArray();
        }
        SparseIntArray sparseIntArray = new SparseIntArray();
        for (int i = 0; i < array.length(); i++) {
            try {
                // An element whose id is absent or not an integer throws JSONException and is
                // skipped.
                final int id = ((JSONObject) array.get(i)).getInt("id");
                // The id is stored as its own value because SparseIntArray.get returns 0 for an
                // absent key, so any nonzero result marks a removed id.
                sparseIntArray.put(id, id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayList<ModelWallpaper> items = new ArrayList<>();

        ModelWallpaper dummy = new ModelWallpaper();
        dummy.id = 10000;
        dummy.builtIn = true;
        dummy.resourceId = R.drawable.default_wall;
        // The entry is kept when nothing was removed or its id is not in the removal set.
        if (sparseIntArray.size() == 0 || sparseIntArray.get(dummy.id) == 0) {
            items.add(dummy);
        }

        dummy = new ModelWallpaper();
        dummy.id = 10003;
        dummy.builtIn = true;
        dummy.resourceId = R.drawable.default_wall3;
        if (sparseIntArray.size() == 0 || sparseIntArray.get(dummy.id) == 0) {
            items.add(dummy);
        }

        dummy = new ModelWallpaper();
        dummy.id = 10008;
        dummy.builtIn = true;
        dummy.resourceId = R.drawable.default_wall8;
        if (sparseIntArray.size() == 0 || sparseIntArray.get(dummy.id) == 0) {
            items.add(dummy);
        }

        dummy = new ModelWallpaper();
        dummy.id = 10004;
        dummy.builtIn = true;
        dummy.resourceId = R.drawable.default_wall4;
        if (sparseIntArray.size() == 0 || sparseIntArray.get(dummy.id) == 0) {
            items.add(dummy);
        }
        return items;
    }

    /**
     * Rebuilds the four built-ins regardless of removals and scans them in order: 10008 yields
     * R.drawable.default_wall8, while an unknown id such as 10001 yields -1.
     */
    public static int findResourceId(int id) {
        int resourceId = -1;
        ArrayList<ModelWallpaper> items = new ArrayList<>();
        ModelWallpaper dummy = new ModelWallpaper();
        dummy.id = 10000;
        dummy.builtIn = true;
        dummy.resourceId = R.drawable.default_wall;
        items.add(dummy);

        dummy = new ModelWallpaper();
        dummy.id = 10003;
        dummy.builtIn = true;
        dummy.resourceId = R.drawable.default_wall3;
        items.add(dummy);

        dummy = new ModelWallpaper();
        dummy.id = 10008;
        dummy.builtIn = true;
        dummy.resourceId = R.drawable.default_wall8;
        items.add(dummy);

        dummy = new ModelWallpaper();
        dummy.id = 10004;
        dummy.builtIn = true;
        dummy.resourceId = R.drawable.default_wall4;
        items.add(dummy);

        for (ModelWallpaper wallpaper : items) {
            if (id == wallpaper.id) {
                resourceId = wallpaper.resourceId;
                break;
            }
        }
        return resourceId;
    }
}
