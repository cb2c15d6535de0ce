package mobi.qualeren.hellolockscreen.util;

import android.os.Build;

public final class AppUtils {
	public static boolean isJellyBeanMr1OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
}
