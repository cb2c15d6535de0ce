/*
 * Drives FacebookAdsActivity's gift draw, which is governed by the last-draw time kept under
 * "key_show_gift_code". A time less than a day old opens the sponsored screen with its fragment
 * and no dialog. Resetting the time to 0 makes each create draw again: a loss shows the "unlucky"
 * dialog, and a win stores a "batch" string and shows "congratulation". A win must neither make
 * the user premium nor leave another draw due.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.LongPreferences;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdsActivityTest {

	/**
	 * Reads the title view inside the dialog's own layout; both the win and the loss dialogs use
	 * it.
	 */
	private static String title(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void theGiftDrawComesOnceADayAndItsWinLeavesPremiumUnpaid() {
		Context app = RuntimeEnvironment.getApplication();
		// One minute ago is well inside the day, so this first setup must not draw.
		LongPreferences.putLong(app, "key_show_gift_code", System.currentTimeMillis() - 60 * 1000);
		FacebookAdsActivity activity = Robolectric.setupActivity(FacebookAdsActivity.class);
		assertNull("drawn a minute ago", ShadowDialog.getLatestDialog());
		assertEquals(app.getString(R.string.sponsored), activity.getSupportActionBar().getTitle());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FacebookAdsFragment);

		// a day later every visit draws, one in twenty wins
		int draws = 0;
		// Stops at the first win; the post-increment caps the loop at 400 draws, and at one win in
		// twenty a 400-loss streak has odds of about 0.95^400, near one in 800 million.
		while (StringPrefs.getString(app, "batch", null) == null && draws++ < 400) {
			// Zero makes the draw due again before each create.
			LongPreferences.putLong(app, "key_show_gift_code", 0);
			// Create alone is enough to run the draw and show its dialog.
			Robolectric.buildActivity(FacebookAdsActivity.class).create();
			if (StringPrefs.getString(app, "batch", null) == null) {
				assertEquals(app.getString(R.string.unlucky), title(ShadowDialog.getLatestDialog()));
			}
		}
		assertNotNull("no win in 400 draws", StringPrefs.getString(app, "batch", null));
		assertEquals(app.getString(R.string.congratulation), title(ShadowDialog.getLatestDialog()));
		assertFalse(BillingHelper.isPremium(app));
		assertFalse(FacebookAdsActivity.isGiftCodeDue(app));
	}
}
