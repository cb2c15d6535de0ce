/*
 * Starts TutorialService with an intent whose action is "extras_42" and finds its overlay through
 * Robolectric's window manager shadow. The service must add exactly one view, whose text shows
 * find_and_turn_on. A single touch on the overlay's rootView must make the service stop itself,
 * and destroying the service must remove the view.
 */
package mobi.qualeren.hellolockscreen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import mobi.qualeren.hilocker.R;

@RunWith(RobolectricTestRunner.class)
public class TutorialServiceTest {

	@Test
	public void overlayShowsItsHintAndAnyTouchClosesIt() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialService.class).setAction("extras_42");
		ServiceController<TutorialService> controller = Robolectric.buildService(TutorialService.class, intent)
				.create().startCommand(0, 1);
		TutorialService service = controller.get();
		WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		assertEquals(1, views.size());
		View overlay = views.get(0);
		assertEquals(service.getString(R.string.find_and_turn_on),
				((TextView) overlay.findViewById(R.id.text)).getText().toString());

		long now = SystemClock.uptimeMillis();
		// One ACTION_DOWN at (5, 5) with meta state 0 is enough to close it; no ACTION_UP follows.
		overlay.findViewById(R.id.rootView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
	}
}
