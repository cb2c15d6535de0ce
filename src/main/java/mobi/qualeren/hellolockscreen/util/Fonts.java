/*
 * Maps a stored font index to a font file in assets and loads that file as a Typeface.
 */
package mobi.qualeren.hellolockscreen.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Arrays;
import java.util.List;

/**
 * The font files in assets, by the index that the "font" and "fontIOS" preferences store.
 * The order follows R.array.listEntriesFont.
 */
public final class Fonts {
	public static final List<String> fontNames = Arrays.asList(
			"light.ttf", "bold.ttf", "thin.ttf", "medium.ttf", "ios.otf", "caviar.ttf",
			"quicksand.otf", "RobotoCondensed-Regular.ttf", "RobotoCondensed-Light.ttf", "elcsa.ttf",
			"Limbus-Demo.otf", "ChampagneLimousines.ttf", "AndroidClock_Highlight.ttf", "BebasNeue.otf",
			"Lato-Light.ttf", "mono.ttf", "OpenSans-Regular.ttf", "walkway.ttf");

	public static Typeface loadTypeface(Context context, int index) {
		// No caching is done here, so each call asks createFromAsset again; an index outside 0 to
		// 17 makes get throw IndexOutOfBoundsException.
		return Typeface.createFromAsset(context.getAssets(), fontNames.get(index));
	}
}
