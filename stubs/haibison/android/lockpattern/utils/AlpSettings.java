// Stand-in for the haibison lockpattern library's settings (not served). Security.getPattern(context)
// is the pattern the library saved itself; the app stores the pattern on its own, so the stand-in
// keeps none and answers null.
package haibison.android.lockpattern.utils;

import android.content.Context;

public final class AlpSettings {

    public static final class Security {

        public static char[] getPattern(Context context) {
            return null;
        }
    }
}
