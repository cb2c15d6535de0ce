/*
 * A ListPreference with no behavior of its own: its three constructors pass the context,
 * attributes and default style straight to the platform class.
 */
package mobi.qualeren.hellolockscreen.preferences;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class MListPreference extends ListPreference {

    public MListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MListPreference(Context context) {
        super(context);
    }

}
