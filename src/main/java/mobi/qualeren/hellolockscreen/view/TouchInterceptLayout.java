/*
 * A view group that claims every touch event from its children, logging each one, and never
 * positions its children.
 */
package mobi.qualeren.hellolockscreen.view;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

public final class TouchInterceptLayout extends ViewGroup{

	public TouchInterceptLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.v("customViewGroup", "**********Intercepted");
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}

}
