/*
 * Stand-in for the flask colour picker library (com.flask.colorpicker, not served here):
 * the picker dialog's positive button, handed the chosen colour.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
	void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
