/*
 * A text view whose font comes from a "font" attribute in its XML. The name is resolved through a
 * static map from style names to typefaces loaded from app assets. The map is shared by all
 * instances, so a known style's font is loaded on its first request and served from the map after
 * that.
 */
package mobi.qualeren.hellolockscreen.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

public class RobotoTextView extends TextView {

	/**
	 * Shared by every view and every call to loadTypeface; entries are never removed.
	 */
	private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

	public static Typeface loadTypeface(Context context, String style) {
		AssetManager assets = context.getAssets();
		String fontKey = style;
		Typeface typeface = null;
		// A null style is a valid key here; it matches no name below, so it falls through to the
		// normal font.
		if (fontCache.containsKey(fontKey)) {
			return fontCache.get(fontKey);
		}else{	
			if ("normal".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "regular.ttf");
			} else if ("light".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "light.ttf");
			} else if ("bold".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "bold.ttf");
			} else if ("thin".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "thin.ttf");
			} else if ("medium".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "medium.ttf");
			} else if ("ios".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "ios.otf");
			} else if ("caviar".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "caviar.ttf");
			} else if ("quicksand".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "quicksand.otf");
			} else if ("condensed".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "RobotoCondensed-Regular.ttf");
			} else if ("condensedlight".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "RobotoCondensed-Light.ttf");
			}  else if ("elcsa".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "elcsa.ttf");
			}  else if ("limbus".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "Limbus-Demo.otf");
			}  else if ("champagneLimousines".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "ChampagneLimousines.ttf");
			}  else if ("androidclock".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "AndroidClock_Highlight.ttf");
			} else if ("bebasNeue".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "BebasNeue.otf");
			} else if ("lato".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "Lato-Light.ttf");
			} else if ("mono".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "mono.ttf");
			} else if ("open".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "OpenSans-Regular.ttf");
			} else if ("walkway".equals(style)) {
				typeface = Typeface.createFromAsset(assets, "walkway.ttf");
			} else {
				// unknown styles fall back to the normal font
				style = "normal";
				// The recursive call caches "normal" itself. Because style was reassigned, the put
				// below stores under "normal" again. An unknown name such as "foo" is therefore
				// never a key, and each later request for it takes this branch and hits the cache
				// in the recursion.
				typeface = loadTypeface(context, style);
			}
			fontCache.put(style, typeface);
			return typeface;
		}

	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			// The attribute is read with no namespace, and a missing or empty value selects the
			// normal font. Without any attributes, the platform's default typeface is kept.
			String style = attrs.getAttributeValue(null, "font");
			if (TextUtils.isEmpty(style)) {
				style = "normal";
			}
			setTypeface(loadTypeface(context, style));
		}
	}

	public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			String style = attrs.getAttributeValue(null, "font");
			if (TextUtils.isEmpty(style)) {
				style = "normal";
			}
			setTypeface(loadTypeface(context, style));
		}
	}
}
