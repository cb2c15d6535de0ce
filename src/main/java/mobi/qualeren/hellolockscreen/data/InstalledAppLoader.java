/*
 * Lists the activities that a launcher would show, skipping this app's own package. Each entry
 * becomes a ModelApp holding its ResolveInfo, its label, its package name, the modification time
 * of its package file and an unselected flag.
 */
package mobi.qualeren.hellolockscreen.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.model.ModelApp;

public final class InstalledAppLoader {

	public static ArrayList<ModelApp> loadLauncherApps(Context context, PackageManager packageManager) {
		ArrayList<ModelApp> apps = new ArrayList<ModelApp>();
		ModelApp modelApp;

		Intent mainLauncherIntent = new Intent(Intent.ACTION_MAIN, null);
		mainLauncherIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// There is one entry per launcher activity, so a package with two launcher activities
		// yields two ModelApp items.
		for (ResolveInfo next : packageManager.queryIntentActivities(mainLauncherIntent, 0)) {
			if (!next.activityInfo.packageName.equals(context.getPackageName())) {
				modelApp = new ModelApp();
				modelApp.setResolveInfo(next);
				modelApp.name = next.loadLabel(context.getPackageManager()).toString();
				modelApp.packageName = next.activityInfo.packageName;
				String packageDir = next.activityInfo.applicationInfo.sourceDir;
				// File.lastModified returns 0 when the package file cannot be read.
				modelApp.timestamp = new File(packageDir).lastModified();
				modelApp.selected = false;
				apps.add(modelApp);
			}
		}

		return apps;
	}
}
