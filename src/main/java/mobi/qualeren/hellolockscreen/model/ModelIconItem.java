/*
 * Bare public-field holder that pairs a package and class name with an icon and a label.
 */
package mobi.qualeren.hellolockscreen.model;

import android.graphics.drawable.Drawable;

public final class ModelIconItem {

    public String packageName;
    public String className;
    public Drawable icon;
    public String label;
}
