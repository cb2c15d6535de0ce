/*
 * Plain holder for an entry's label, package name, class name and icon.
 */
package mobi.qualeren.hellolockscreen.model;

import android.graphics.drawable.Drawable;

public final class ModelLauncherItem {
    public String label;
    public String packageName;
    public String className;
    public Drawable icon;
}
