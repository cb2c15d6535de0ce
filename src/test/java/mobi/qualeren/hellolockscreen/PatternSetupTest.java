/*
 * Drives the pattern-creation screen the way the app launches it and checks two things: the text
 * it returns, and the grid size it picks for a level. start builds the activity from an
 * ACTION_CREATE_PATTERN intent that carries a level, then drains the main looper. draw turns (row,
 * column) pairs into touches at cell centres, so the view must already be laid out, which setup()
 * does. cells builds the same pairs as Cell objects, so the expected hash is computed apart from
 * the screen.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import haibison.android.lockpattern.widget.LockPatternView;
import haibison.android.lockpattern.widget.LockPatternUtils;

import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class PatternSetupTest {

	/** The pattern setup as PasswordLauncher starts it. */
	private LockPatternActivityUse start(int level) {
		Intent intent = new Intent(LockPatternActivityUse.ACTION_CREATE_PATTERN, null,
				RuntimeEnvironment.getApplication(), LockPatternActivityUse.class);
		intent.putExtra("extra_accept_back", true);
		intent.putExtra("extra_level", level);
		LockPatternActivityUse activity = Robolectric.buildActivity(LockPatternActivityUse.class, intent).setup().get();
		// Runs everything queued on the main looper during setup, so the activity is idle before
		// the test touches its view.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Draws the cells (row, column pairs) with one finger stroke. */
	private static void draw(LockPatternView view, int size, int... cells) {
		// Each cell gets an equal share of the view: a 400-px-wide view with size 4 gives 100-px
		// columns.
		float cellWidth = view.getWidth() / (float) size, cellHeight = view.getHeight() / (float) size;
		for (int i = 0; i < cells.length; i += 2) {
			// Only the first pair presses the finger down; later pairs move it, so every cell
			// joins the same stroke.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Pairs are row first, so y comes from cells[i] and x from cells[i + 1]; column 3 with
			// 100-px columns sits at (3 + 0.5) * 100 = 350 px.
			float x = (cells[i + 1] + 0.5f) * cellWidth, y = (cells[i] + 0.5f) * cellHeight;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
			// The ACTION_UP at the last point lifts the finger and ends the stroke.
			if (i == cells.length - 2) {
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/**
	 * Reads the ints in the same (row, column) order as draw, so one array gives both the drawn
	 * and the expected pattern. An odd-length array throws ArrayIndexOutOfBoundsException.
	 */
	private static List<LockPatternView.Cell> cells(int... cells) {
		List<LockPatternView.Cell> list = new ArrayList<LockPatternView.Cell>();
		for (int i = 0; i < cells.length; i += 2) {
			list.add(new LockPatternView.Cell(cells[i], cells[i + 1]));
		}
		return list;
	}

	@Test
	public void patternSetIsTheTextTheLockScreenCheckAccepts() {
		LockPatternActivityUse activity = start(1);
		LockPatternView view = (LockPatternView) activity.findViewById(R.id.alp_42447968_view_lock_pattern);
		// (3,3) exists only on the 4 x 4 grid of level 1
		int[] pattern = {0, 0, 1, 1, 2, 2, 3, 3, 3, 2};
		draw(view, 4, pattern);
		// The first drawing alone does not finish the screen; the same pattern must be drawn again
		// to confirm it.
		assertFalse(activity.isFinishing());
		draw(view, 4, pattern);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// SecuritySettings stores this text as "security"; LockPatternScreen compares a drawing's
		// LockPatternUtils.patternToSha1 text with it
		String stored = new String(shadowOf(activity).getResultIntent()
				.getCharArrayExtra(LockPatternActivityUse.EXTRA_PATTERN));
		// The result must match the SHA-1 text of all five cells in drawing order, including (3,2)
		// after (3,3).
		assertEquals(LockPatternUtils.patternToSha1(cells(pattern)), stored);
		// Dropping the last cell gives a different text, so the stored value depends on every
		// cell, not on a prefix.
		assertFalse(LockPatternUtils.patternToSha1(cells(0, 0, 1, 1, 2, 2, 3, 3)).equals(stored));
	}

	@Test
	public void gridSizeFollowsTheLevelElseTheStoredOne() {
		// Level -1 falls back to the stored level "2", which gives a 5 x 5 grid. An explicit level
		// 0 ignores the stored one and gives 3 x 3.
		StringPrefs.setString(RuntimeEnvironment.getApplication(), "passLevelPattern", "2");
		assertEquals(5, start(-1).getGridSize());
		assertEquals(3, start(0).getGridSize());
	}
}
