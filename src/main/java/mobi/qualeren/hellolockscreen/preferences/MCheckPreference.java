/*
 * A CheckBoxPreference with no behavior of its own: its three constructors pass the context,
 * attributes and default style straight to the platform class.
 */
package mobi.qualeren.hellolockscreen.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class MCheckPreference extends CheckBoxPreference {

    public MCheckPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCheckPreference(Context context) {
        super(context);
    }

}
