/*
 * Reports whether the device runs MIUI by checking BuildProp for any of three ro.miui system
 * properties.
 */
package mobi.qualeren.hellolockscreen.util;

import java.io.IOException;

public final class MiuiDetector
{
    public static boolean isMiui() {
        boolean found = false;
        try {
            final BuildProp buildProp = BuildProp.getInstance();
            if (buildProp.getProperty("ro.miui.ui.version.code") != null) {
                found = true;
            }
            else if (buildProp.getProperty("ro.miui.ui.version.name") != null) {
                found = true;
            }
            else if (buildProp.getProperty("ro.miui.internal.storage") != null) {
                found = true;
            }
            return found;
        }
        catch (IOException ex) {
            return false;
        }
    }
}
