/*
 * Entry screen. While the "key_welcome" preference is unset or true, it forwards to SetupActivity
 * and closes. Otherwise it shows SettingsFragment, binds a BillingHelper for the whole life of the
 * activity, and can start the premium purchase straight away when the "extra_upgrade_pro" extra is
 * set. Purchase results come back through onActivityResult to the same helper.
 */
package mobi.qualeren.hellolockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;
import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;

/**
 * The launcher: the first-run setup until it is done, then the main settings.
 */
public class MainActivity extends BaseActivity {
	public BillingHelper purchaseHelper;

	/**
	 * Static helpers, so any screen can start or stop the lock screen service without holding this
	 * activity.
	 */
	public static void startLockscreen(Context context) {
		context.startService(new Intent(context, HelloLockScreenService.class));
	}

	public static void stopLockscreen(Context context) {
		context.stopService(new Intent(context, HelloLockScreenService.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to true, so a fresh install goes to setup first.
		if (Prefs.getBoolean(this, "key_welcome", true)) {
			startActivity(new Intent(this, SetupActivity.class));
			finish();
			// Returns early, so no layout, fragment or billing binding is created; purchaseHelper
			// stays null on this path.
			return;
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setContentView(R.layout.content_activity);
		getFragmentManager().beginTransaction()
				.replace(R.id.content, new SettingsFragment())
				.commit();
		// Bound here and unbound in onDestroy, so the binding lasts as long as this activity.
		purchaseHelper = new BillingHelper(this);
		purchaseHelper.bindBillingService();
		// An intent carrying this extra starts the premium purchase flow as soon as the screen
		// opens.
		if (getIntent().getBooleanExtra("extra_upgrade_pro", false)) {
			purchaseHelper.launchPurchase(BillingHelper.SKU_PREMIUM, this);
		}
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate left early for setup, so there is nothing to unbind.
		if (purchaseHelper != null) {
			purchaseHelper.unbindBillingService();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only purchase results go to the helper; other request codes are left to the framework.
		if (requestCode == BillingHelper.REQUEST_PURCHASE) {
			purchaseHelper.handlePurchaseResult(data);
		}
	}
}
