// Stand-in for the haibison lockpattern library's settings (not served). a_3.a(context) is the
// pattern the library saved itself; the app stores the pattern on its own, so the stand-in keeps
// none and answers null.
package haibison.android.lockpattern.a;

import android.content.Context;

public final class a_2 {

    public static final class a_3 {

        public static char[] a(Context context) {
            return null;
        }
    }
}
