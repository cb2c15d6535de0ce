/*
 * Stand-in for the flask colour picker library (com.flask.colorpicker, not served here):
 * called when a colour is tapped in the picker.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
	void onColorSelected(int selectedColor);
}
