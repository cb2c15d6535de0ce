/*
 * Preference subclass with no behaviour of its own, giving preference XML a distinct class to
 * name, with each constructor form the framework's inflater or code may call.
 */
package mobi.qualeren.hellolockscreen.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A plain row with icon, title and summary; each constructor passes straight through to
 * Preference.
 */
public class MPreference extends Preference {

    public MPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MPreference(Context context) {
        super(context);
    }

}
