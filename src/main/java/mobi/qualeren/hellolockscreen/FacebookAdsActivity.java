/*
 * Hosts a FacebookAdsFragment under a toolbar and, at most once per day, runs a one-in-twenty draw
 * whose result appears in a MessageDialog. A win writes an MD5 value into the "batch" string
 * preference and calls BillingHelper.restorePurchases. The "key_show_gift_code" timestamp is read
 * before the draw and always rewritten afterwards.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import java.util.Random;

import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hellolockscreen.util.Md5Util;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.LongPreferences;
import mobi.qualeren.prefs.StringPrefs;

public class FacebookAdsActivity extends AppCompatActivity {
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ads_facebook_activity);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.sponsored));
		getSupportFragmentManager().beginTransaction().replace(R.id.content, new FacebookAdsFragment()).commit();
		// A missing timestamp defaults to 0, so the first launch always qualifies. This uses >=
		// where isGiftCodeDue uses >, so exactly one day elapsed passes here but not there.
		if (System.currentTimeMillis() - LongPreferences.getLong(getApplicationContext(), "key_show_gift_code", 0) >= (24 * 60 * 60 * 1000)) {
			Random rand = new Random();
			int n = rand.nextInt(20);
			final MessageDialog dialog = new MessageDialog(FacebookAdsActivity.this);
			dialog.show();
			// nextInt(20) yields 0..19, so only n == 13 wins, a 1 in 20 chance.
			if (n == 13) {
				StringPrefs.setString(getApplicationContext(), "batch", Md5Util.md5("premium"));
				BillingHelper.restorePurchases(getApplicationContext());
				dialog.setTitleText(getString(R.string.congratulation));
				dialog.setMessageText(getString(R.string.congratulation_sum));
			} else {
				dialog.setTitleText(getString(R.string.unlucky));
				dialog.setMessageText(getString(R.string.unlucky_sum));
			}
			dialog.hideCancelButton();
			dialog.setOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		// Runs even when no dialog was shown, so every visit restarts the 24-hour wait.
		LongPreferences.putLong(getApplicationContext(), "key_show_gift_code", System.currentTimeMillis());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow closes the activity, and the item still reaches the superclass handler.
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only reads the stored time. 86,400,000 ms must strictly have passed.
	 */
	public static boolean isGiftCodeDue(Context context) {
		// 1 day = 24*60*60*1000
		return System.currentTimeMillis() - LongPreferences.getLong(context, "key_show_gift_code", 0) > (24 * 60 * 60 * 1000);
	}
}
