package mobi.qualeren.hellolockscreen.util;

import java.io.IOException;

public final class MiuiDetector
{
    /**
     * True if any of three MIUI build properties is present. A failure to read the properties
     * counts as not MIUI.
     */
    public static boolean isMiui() {
        boolean b = false;
        try {
            final BuildProp instance = BuildProp.getInstance();
            if (instance.getProperty("ro.miui.ui.version.code") != null) {
                b = true;
            }
            else if (instance.getProperty("ro.miui.ui.version.name") != null) {
                b = true;
            }
            else if (instance.getProperty("ro.miui.internal.storage") != null) {
                b = true;
            }
            return b;
        }
        catch (IOException ex) {
            return false;
        }
    }
}
