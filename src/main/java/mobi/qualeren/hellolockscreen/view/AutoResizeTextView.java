/*
 * Resizing runs after every text change, size change and explicit setTextSize. Each run measures
 * the text with a copy of the paint, so the view's own paint is untouched, and steps down 1 px at
 * a time from maxTextSize until the text fits or the minimum is reached. The result is applied
 * through the superclass, so maxTextSize keeps the largest size.
 */
package mobi.qualeren.hellolockscreen.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, down to MIN_TEXT_SIZE_SP, until it fits the view: within its
 * maximum lines, or within its height when the lines are not limited. The size set in the layout or
 * by setTextSize is the largest.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 12;
	private float maxTextSize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
		resizeText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText();
	}

	private void resizeText() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// There is nothing to measure before layout gives the view a width, and maxTextSize is 0
		// for any call that arrives before the constructor assigns it.
		if (width <= 0 || maxTextSize == 0) {
			return;
		}
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		while (size > minSize && !fits(paint, size, width, height)) {
			// Example at density 2: with maxTextSize 48 px and minSize 24 px, the sizes tried are
			// 48, 47 and so on, stopping at the first one that fits or at 24. If minSize is at or
			// above maxTextSize, the loop never runs.
			size = Math.max(minSize, size - 1);
		}
		// The superclass is called with pixels so the override above is bypassed; going through
		// the override would overwrite maxTextSize with the shrunk size and start resizing again.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private boolean fits(TextPaint paint, float size, int width, int height) {
		paint.setTextSize(size);
		StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true);
		// A real line limit decides the fit by line count. An unlimited value (Integer.MAX_VALUE)
		// or -1 falls through to the height test.
		if (getMaxLines() > 0 && getMaxLines() != Integer.MAX_VALUE) {
			return layout.getLineCount() <= getMaxLines();
		}
		return height <= 0 || layout.getHeight() <= height;
	}
}
