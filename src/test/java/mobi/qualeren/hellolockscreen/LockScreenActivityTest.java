/*
 * Tests LockScreenActivity as a whole. Its notification list starts empty and fills from an
 * "action_send_notification" broadcast carrying a ModelNotification. Passing target 1 of the
 * GlowPadView to LockScreenFragment.onTrigger leaves the activity open, while target 0 finishes
 * it.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.qualeren.hellolockscreen.GlowPadBackport.GlowPadView;
import mobi.qualeren.hellolockscreen.model.ModelNotification;
import mobi.qualeren.hilocker.R;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

	@Test
	public void theLockActivityShowsTheNotificationsSentToItAndTheRingUnlocks() {
		LockScreenActivity activity = Robolectric.setupActivity(LockScreenActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listNotification);
		assertEquals(0, list.getAdapter().getCount());

		ModelNotification notification = new ModelNotification();
		notification.setTitle("Dinner at eight");
		notification.setText(activity.getPackageName());
		activity.sendBroadcast(new Intent("action_send_notification").putExtra("extra_notification", notification));
		// The broadcast reaches the activity's receiver only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
		assertEquals("Dinner at eight", title.getText().toString());

		LockScreenFragment fragment = (LockScreenFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
		GlowPadView ring = (GlowPadView) activity.findViewById(R.id.glowPad);
		// onTrigger is called directly with a target index instead of dragging the ring.
		fragment.onTrigger(ring, 1);
		assertFalse(activity.isFinishing());
		fragment.onTrigger(ring, 0);
		assertTrue(activity.isFinishing());
	}
}
