/*
 * Stand-in for the flask colour picker library (com.flask.colorpicker, not served here):
 * instead of the colour wheel, a plain grid of swatches (the "density" hues, the same hues paler,
 * and six greys) under a strip that shows the selected colour.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

	/** The wheel's drawing; the stand-in draws the same grid for both. */
	public enum WHEEL_TYPE {
		FLOWER, CIRCLE
	}

	private static final int COLUMNS = 6;
	private final View selectedStrip;
	private int selectedColor = Color.WHITE;
	private OnColorSelectedListener listener;

	public ColorPickerView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int pad = dp(16);
		setPadding(pad, pad, pad, 0);
		selectedStrip = new View(context);
		addView(selectedStrip, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));
		setSelectedColor(selectedColor);
	}

	public void setInitialColor(int color) {
		setSelectedColor(color);
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.listener = listener;
	}

	public int getSelectedColor() {
		return selectedColor;
	}

	/** Fills the grid: density hues round the wheel, the same hues paler, then white to black. */
	public void setDensity(int density) {
		while (getChildCount() > 1) {
			removeViewAt(1);
		}
		int[] colors = new int[2 * density + COLUMNS];
		for (int i = 0; i < density; i++) {
			float hue = 360f * i / density;
			colors[i] = Color.HSVToColor(new float[]{hue, 1f, 1f});
			colors[density + i] = Color.HSVToColor(new float[]{hue, 0.4f, 1f});
		}
		for (int i = 0; i < COLUMNS; i++) {
			int v = 255 - i * 255 / (COLUMNS - 1);
			colors[2 * density + i] = Color.rgb(v, v, v);
		}
		LinearLayout row = null;
		for (int i = 0; i < colors.length; i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				addView(row);
			}
			final int color = colors[i];
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedColor(color);
					if (listener != null) {
						listener.onColorSelected(color);
					}
				}
			});
			LayoutParams params = new LayoutParams(dp(36), dp(36));
			params.setMargins(dp(4), dp(4), dp(4), dp(4));
			row.addView(swatch, params);
		}
	}

	private void setSelectedColor(int color) {
		selectedColor = color;
		selectedStrip.setBackgroundColor(color);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
