/*
 * Gives a system TextClock the typeface named by its XML font attribute, loaded through
 * RobotoTextView.loadTypeface.
 */
package mobi.qualeren.hellolockscreen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * The system TextClock (API 17 and later) with the typeface chosen by a "font" attribute, as in
 * RobotoTextView.
 */
@TargetApi(17)
public class RobotoTextClock extends android.widget.TextClock {

	public RobotoTextClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A clock built from code with no attributes keeps TextClock's own typeface.
		if (attrs != null) {
			// The attribute is read with no namespace, so a layout writes it without a prefix; a
			// missing or empty value becomes normal.
			String style = attrs.getAttributeValue(null, "font");
			if (TextUtils.isEmpty(style)) {
				style = "normal";
			}
			setTypeface(RobotoTextView.loadTypeface(context, style));
		}
	}
}
