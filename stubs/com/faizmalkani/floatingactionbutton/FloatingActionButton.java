// Stand-in for the faizmalkani FloatingActionButton (not served): a plain image button; the
// layout gives it its round background and icon.
package com.faizmalkani.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
