/*
 * A CheckBoxPreference with no behavior of its own: its three constructors only forward to the
 * platform class, so it stores a checked boolean like any checkbox preference.
 */
package mobi.qualeren.hellolockscreen.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class MRadioPreference extends CheckBoxPreference {

    public MRadioPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MRadioPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MRadioPreference(Context context) {
        super(context);
    }

}
