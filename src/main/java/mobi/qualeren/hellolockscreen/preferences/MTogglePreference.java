/*
 * SwitchPreference subclass that adds no behaviour, so storing the value and drawing the switch
 * stay SwitchPreference's own; it gives preference XML a distinct class to name.
 */
package mobi.qualeren.hellolockscreen.preferences;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * A two-state row with a switch; each constructor passes straight through to SwitchPreference.
 */
public class MTogglePreference extends SwitchPreference {

    public MTogglePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MTogglePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MTogglePreference(Context context) {
        super(context);
    }

}
