/*
 * Gives the app-list tests shared fixtures. setUp drops the AppDatabase and ImageLoader singletons
 * and makes AsyncTask background work run on the calling thread. installLauncherApp registers a
 * package that answers the launcher query, and idle drains every looper. Tests call setUp before
 * installing apps and idle after opening a list.
 */
package mobi.qualeren.hellolockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.util.ImageLoader;

/** Launcher apps for the app lists, and running their background work in place. */
final class TestApps {

	static void setUp() {
		AppDatabase.instance = null;
		ImageLoader.instance = null;
		// Runnable::run executes each task on the caller, so background loads finish during the
		// call that starts them and only looper posts are left for idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void installLauncherApp(Context context, String packageName, String label) {
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = packageName;
		app.nonLocalizedLabel = label;
		app.sourceDir = "/nonexistent/" + packageName + ".apk";
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = app;
		// The PackageInfo lets the package be looked up by name; its label comes from
		// nonLocalizedLabel.
		shadowOf(context.getPackageManager()).installPackage(info);

		// A ResolveInfo for ACTION_MAIN with CATEGORY_LAUNCHER makes the package appear in queries
		// for launcher activities, and each call adds one more entry.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		launcher.activityInfo.applicationInfo = app;
		launcher.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
	}

	/** Lets every looper (the filter's too) and the main thread finish their work. */
	static void idle() {
		// The sweep runs three times so that work one looper posts to another during a pass runs
		// in the next pass; a chain of more than three hand-offs would stay queued.
		for (int i = 0; i < 3; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
	}
}
