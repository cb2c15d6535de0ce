/*
 * Loads application icons into ImageViews, with an in-memory bitmap cache keyed by caller-chosen
 * strings. On a cache hit, loadIcon shows the bitmap immediately. On a miss it shows a transparent
 * placeholder and starts an IconLoadTask. The task renders the icon on a background thread, stores
 * it in the cache, then runs the caller's callback on the UI thread. pendingKeys is updated in
 * loadIcon and in the task's pre- and post-execute steps, and it stops a second task from starting
 * for a key already loading.
 */
package mobi.qualeren.hellolockscreen.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader
{
    /**
     * Holds the single shared loader, created by getInstance.
     */
    public static ImageLoader instance;
    public Context context;
    // Filled from the pool's threads while the UI thread reads it.
    public ConcurrentHashMap<String, Bitmap> bitmapCache;
    private ArrayList<String> pendingKeys;

    private ImageLoader(Context context) {
        this.context = context;
        this.pendingKeys = new ArrayList<>();
        this.bitmapCache = new ConcurrentHashMap<>();
    }

    /**
     * Later calls ignore their context argument and return the instance built with the first
     * caller's context.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized(ImageLoader.class) {
                instance = new ImageLoader(context);
            }
        }

        return instance;
    }

    @SuppressLint({"NewApi"})
    public final void loadIcon(String key, ApplicationInfo appInfo, ResolveInfo resolveInfo, ImageView imageView, boolean skipLoad, Runnable callback) {
        // A cache hit starts no task and does not run the callback.
        Bitmap bitmap = this.bitmapCache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(this.context.getResources().getDrawable(android.R.color.transparent));
            // With skipLoad true, a miss only shows the placeholder. A key already in pendingKeys
            // is still loading, so no second task is started for it.
            if (!skipLoad && !this.pendingKeys.contains(key)) {
                IconLoadTask task = new IconLoadTask(key, appInfo, resolveInfo, callback);
                // executeOnExecutor is only available from API 11
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    task.execute();
                    return;
                }
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    /**
     * Loads one key's icon: onPreExecute and onPostExecute run on the UI thread, and
     * doInBackground runs on a worker thread.
     */
    private final class IconLoadTask extends AsyncTask<Void, Integer, Bitmap>
    {
        private String key;
        private ApplicationInfo appInfo;
        private ResolveInfo resolveInfo;
        private Runnable callback;
        private PackageManager packageManager;

        public IconLoadTask(String key, ApplicationInfo appInfo, ResolveInfo resolveInfo, Runnable callback) {
            this.key = key;
            this.callback = callback;
            this.appInfo = appInfo;
            this.resolveInfo = resolveInfo;
            // The PackageManager is fetched here, on the thread creating the task, before the task
            // runs.
            this.packageManager = ImageLoader.this.context.getPackageManager();
        }

        private Bitmap loadBitmap() {
            try {
                Drawable drawable = null;
                // appInfo takes precedence, and resolveInfo is used only when appInfo is null.
                // With both null, nothing is cached and null is returned.
                if (this.appInfo != null) {
                    drawable = this.appInfo.loadIcon(this.packageManager);
                } else if (this.resolveInfo != null) {
                    drawable = this.resolveInfo.loadIcon(this.packageManager);
                }

                if (drawable != null) {
                    Bitmap bitmap = AppUtils.drawableToBitmap(drawable);
                    if (bitmap != null) {
                        // The cache is written on the worker thread before onPostExecute runs, so
                        // the callback finds the bitmap already stored.
                        ImageLoader.this.bitmapCache.put(this.key, bitmap);
                        return bitmap;
                    }
                }
            } catch (Exception e) {
            }

            // Any exception or null drawable leaves the key uncached. Because onPostExecute
            // removes the key from pendingKeys, a later loadIcon can try again.
            return null;
        }

        @Override
        protected final void onPreExecute() {
            ImageLoader.this.pendingKeys.add(this.key);
        }

        @Override
        protected final Bitmap doInBackground(Void... params) {
            return this.loadBitmap();
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            ImageLoader.this.pendingKeys.remove(this.key);
            // The callback runs only on success, so a failed load gives the caller no signal.
            if (bitmap != null) {
                this.callback.run();
            }

        }
    }
}
