/*
 * Drives the lock screen service end to end through the LockTestBase helpers. Each test locks with
 * lock("0") and feeds the service system broadcasts. It runs queued work with idle() or settle(),
 * then checks the overlay views, preferences and started components. The tests cover turning the
 * lock on from the settings list, the lock's battery readout, unlocking by a trusted Wi-Fi or
 * Bluetooth device, the notification preview window, and the changelog, rate and tutorial rows.
 * Tests that check cleanup call lock.destroy() and then assert that windows are gone and settings
 * are restored.
 */
package mobi.qualeren.hellolockscreen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.preference.PreferenceFragment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import mobi.qualeren.hellolockscreen.HelloLockscreenApplication;
import mobi.qualeren.hellolockscreen.LockTestBase;
import mobi.qualeren.hellolockscreen.MainActivity;
import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.ModelCategory;
import mobi.qualeren.hellolockscreen.model.ModelEntry;
import mobi.qualeren.hellolockscreen.model.ModelNotification;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.LongPreferences;
import mobi.qualeren.prefs.Prefs;

public class LockscreenServiceTest extends LockTestBase {

	/**
	 * Reads the system screen-off timeout so the tests can see the service change it while locked
	 * and put it back afterwards.
	 */
	private int timeout() throws Exception {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
	}

	@Test
	public void activeFromTheSettingsScreenOffShowsTheLockAndUnlockingTakesItAway() throws Exception {
		// Seeds a known 60000 ms timeout, so the final check proves the service restores the value
		// it found rather than some default.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		Prefs.setBoolean(app, "key_welcome", false);
		// The "active" preference starts off, so the click below switches it on, and the next
		// assertion shows that this starts HelloLockScreenService.
		Prefs.setBoolean(app, "active", false);
		// The cast assumes the fragment in R.id.content is a PreferenceFragment; any other
		// fragment there makes it throw.
		PreferenceFragment settings = (PreferenceFragment) Robolectric.setupActivity(MainActivity.class)
				.getFragmentManager().findFragmentById(R.id.content);
		ListView rows = (ListView) settings.getView().findViewById(android.R.id.list);
		// Finds the row by comparing each adapter item with the "active" preference by identity,
		// so the click does not depend on the row's position; no view is passed to
		// performItemClick.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) == settings.findPreference("active")) {
				rows.performItemClick(null, i, i);
			}
		}
		// getNextStartedService takes the oldest recorded start, so this checks the first service
		// the click started.
		assertEquals(HelloLockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		lock("0");
		// The lock's root view must sit in a TYPE_SYSTEM_ALERT window, the type that draws over
		// other apps.
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) root.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, window.type);
		assertEquals(15000, timeout()); // the sleep-after default the settings row shows
		ring(2);
		assertTrue(unlocked());
		// After destroy, the root view must be out of the window manager and the timeout back at
		// the seeded 60000.
		lock.destroy();
		assertFalse(windowViews().contains(root));
		assertEquals(60000, timeout());
		assertTrue(shadowOf(HelloLockscreenApplication.soundPool).wasResourcePlayed(R.raw.unlock));
	}

	/**
	 * Builds a battery broadcast with only the level and status extras; it carries no scale extra.
	 */
	private Intent battery(int level, int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("status", status);
	}

	/**
	 * Returns the resource id the battery ImageView's drawable was created from, as recorded by
	 * Robolectric's drawable shadow.
	 */
	private int batteryIcon() {
		return shadowOf(((ImageView) view(R.id.battery)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void batteryLevelAndChargingShowInTheLocksStatusBar() {
		// Even with hideStatusBar set, the lock's own statusBar view is expected to be shown.
		Prefs.setBoolean(app, "hideStatusBar", true);
		lock("0");
		app.sendBroadcast(battery(42, BatteryManager.BATTERY_STATUS_DISCHARGING));
		idle();
		assertTrue(view(R.id.statusBar).isShown());
		assertEquals("42%", ((TextView) view(R.id.textBattery)).getText().toString());
		// The icon follows both extras: level 42 while discharging gives stat_sys_battery_42, and
		// 43 while charging switches to the charge_anim family, stat_sys_battery_charge_anim43.
		assertEquals(R.drawable.stat_sys_battery_42, batteryIcon());
		app.sendBroadcast(battery(43, BatteryManager.BATTERY_STATUS_CHARGING));
		idle();
		assertEquals(R.drawable.stat_sys_battery_charge_anim43, batteryIcon());
	}

	/** The phone sleeps, joins the network and wakes. */
	private void joinWifi(String ssid, String bssid) {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Sets both WifiManager's connection info and ConnectivityManager's Wi-Fi NetworkInfo, so
		// code reading either one sees a connected network with this SSID and BSSID.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID(ssid);
		shadowOf(wifi).setBSSID(bssid);
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
	}

	@Test
	public void aTrustedWifiOrDeviceOpensTheLockWithoutThePin() {
		// Under this security type the lock stays shut on a plain ring(2) and shows its password
		// view, as the first Wi-Fi check asserts.
		IntPrefs.putInt(app, "type_security", 2);
		Prefs.setBoolean(app, "key_enable_trusted_wifi", true);
		ModelCategory home = new ModelCategory();
		home.setLabel("Home");
		// The trusted network keeps its name in the label and its BSSID in the summary; the steps
		// below show that only the BSSID counts.
		home.setSummary("aa:bb:cc:dd:ee:ff");
		AppDatabase.getInstance(app);
		AppDatabase.insertWifi(home);
		lock("0");
		// Trace: Cafe with BSSID …:01 stays locked, Home with …:02 stays locked, and only Home
		// with aa:bb:cc:dd:ee:ff opens.
		joinWifi("Cafe", "02:00:00:00:00:01");
		ring(2);
		assertFalse(unlocked());
		assertTrue(view(R.id.passwordView).isShown());
		// another access point that takes the trusted network's name
		joinWifi("Home", "02:00:00:00:00:02");
		ring(2);
		assertFalse(unlocked());
		joinWifi("Home", "aa:bb:cc:dd:ee:ff");
		ring(2);
		assertTrue(unlocked());
		lock.destroy();

		// Wi-Fi trust is switched off so that the next unlock can only come from the paired
		// Bluetooth device.
		Prefs.setBoolean(app, "key_enable_trusted_wifi", false);
		Prefs.setBoolean(app, "key_enable_trusted_devices", true);
		ModelEntry watch = new ModelEntry();
		watch.setSubtitle("00:11:22:33:44:55");
		AppDatabase.insertBluetooth(watch);
		lock("0");
		// Reports an ACL connection from a device whose address matches the stored subtitle, then
		// turns the screen on, in the same order as joinWifi.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		ring(2);
		assertTrue(unlocked());
	}

	@Test
	public void aNotificationPreviewLeavesTheScreenWithTheLock() {
		lock("0");
		ModelNotification mail = new ModelNotification();
		mail.setTitle("Mail");
		// The text field carries a package name, and the ModelNotification travels as an intent
		// extra of the "action_double_tap" broadcast.
		mail.setText("com.example.mail");
		app.sendBroadcast(new Intent("action_double_tap").putExtra("extra_double_tap", mail));
		idle();
		// The preview is expected to be the newest window view, the last one added.
		View preview = windowViews().get(windowViews().size() - 1);
		assertEquals("Mail", ((TextView) preview.findViewById(R.id.title)).getText().toString());
		lock.destroy();
		// Destroying the lock must remove the preview window too, not just the lock's root.
		assertFalse(windowViews().contains(preview));
	}

	/**
	 * Reads the adapter item rather than a child view, so it works before the list is laid out.
	 */
	private ModelNotification row(int position) {
		return (ModelNotification) ((ListView) view(R.id.listNotification)).getAdapter().getItem(position);
	}

	/** Taps the first row of the type (the list must be laid out: settle first). */
	private void tapRow(int type) {
		ListView list = view(R.id.listNotification);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(i).getType() == type) {
				// The adapter position is used as the child index, which matches only while the
				// list is scrolled to its top. If no row has the type, nothing is tapped and the
				// method returns quietly.
				tap(list.getChildAt(i), SystemClock.uptimeMillis());
				settle();
				return;
			}
		}
	}

	@Test
	public void tutorialRateAndChangelogRowsAndWhatTheirTapsOpen() {
		// With an install time three days back and this changelog preference, the first two rows
		// are the changelog and then the rate prompt.
		LongPreferences.putLong(app, "key_time_install", System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS);
		IntPrefs.putInt(app, "key_pref_what_new_change_log", 62);
		lock("0");
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertEquals(app.getString(R.string.change_logs), row(0).getTitle());
		assertEquals(app.getString(R.string.rate_message), row(1).getLabel());
		// The list must be laid out before getChildAt can return the row views read below.
		settle();
		// the row shows the app's own icon (a blue disc), not a library's at this density
		ImageView icon = ((ListView) view(R.id.listNotification)).getChildAt(0).findViewById(R.id.icon);
		Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		assertEquals(0xFF1565C0, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		// A tap on a row of type 100005 must start MainActivity and unlock. A tap on a row of type
		// 100007 must start an activity with a "market" URI and also unlock.
		tapRow(100005);
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(unlocked());
		tapRow(100007);
		assertEquals("market", nextActivity().getData().getScheme());
		assertTrue(unlocked());

		// Sending "action_setup" to the same service replaces the rows with the tutorial's right
		// and left hints.
		lock.withIntent(new Intent("action_setup")).startCommand(0, 0);
		assertEquals(app.getString(R.string.tutorial_right), row(0).getTitle());
		assertEquals(app.getString(R.string.tutorial_left), row(1).getTitle());
		lock.destroy();
		// The default of true makes this fail if destroy never writes key_tutorial.
		assertFalse(Prefs.getBoolean(app, "key_tutorial", true));
	}
}
