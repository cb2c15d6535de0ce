/*
 * Tests LockPatternScreen's lock-out after wrong patterns. Three wrong tries show the
 * wrong-pattern message, and the fourth disables the grid with a two-minute warning. A correct
 * pattern is ignored while the grid is disabled. Once the main looper's clock passes two minutes,
 * the grid accepts it, resets failedAttempts and stops a service. Patterns are drawn with
 * SecurityFlowTest's draw helper on a view laid out by its layout helper.
 */
package mobi.qualeren.hellolockscreen;

import static mobi.qualeren.hellolockscreen.SecurityFlowTest.draw;
import static mobi.qualeren.hellolockscreen.SecurityFlowTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;

import haibison.android.lockpattern.widget.LockPatternView.Cell;
import haibison.android.lockpattern.widget.LockPatternUtils;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class LockPatternScreenTest {

	@Test
	public void fourWrongPatternsLockTheGridForTwoMinutes() {
		// Running async tasks inline lets each pattern check finish before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		// The saved pattern is stored as the library's SHA-1 of four cells.
		StringPrefs.setString(app, "security", LockPatternUtils.patternToSha1(Arrays.asList(new Cell(0, 0), new Cell(1, 1), new Cell(2, 2), new Cell(2, 1))));
		// failedAttempts is static and survives between tests, so it is reset first.
		LockPatternScreen.failedAttempts = 0;
		LockPatternScreen screen = new LockPatternScreen(app);
		layout(screen.getView());
		View grid = screen.getView().findViewById(R.id.alp_42447968_view_lock_pattern);
		TextView info = (TextView) screen.getView().findViewById(R.id.alp_42447968_textview_info);
		for (int i = 0; i < 3; i++) {
			// Grid size 3, then cell coordinates; these differ from the saved pattern only in the
			// last pair, so every try is wrong.
			draw(grid, 3, 0, 0, 1, 1, 2, 2, 1, 2);
		}
		assertEquals(app.getString(R.string.wrong_pass), info.getText().toString());
		draw(grid, 3, 0, 0, 1, 1, 2, 2, 1, 2);
		assertFalse(grid.isEnabled());
		assertEquals(app.getString(R.string.warning_wrong_passord, 2) + " " + app.getString(R.string.minutes), info.getText().toString());
		// the right pattern is not taken while the grid is locked
		draw(grid, 3, 0, 0, 1, 1, 2, 2, 2, 1);
		// No service has been stopped, so the correct pattern did not unlock.
		assertNull(shadowOf(app).getNextStoppedService());

		// One second past two minutes moves the looper's clock beyond the lock-out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2).plusSeconds(1));
		assertTrue(grid.isEnabled());
		draw(grid, 3, 0, 0, 1, 1, 2, 2, 2, 1);
		assertEquals(0, LockPatternScreen.failedAttempts);
		// A correct pattern unlocks by stopping a service, and the counter goes back to zero.
		assertNotNull(shadowOf(app).getNextStoppedService());
	}
}
