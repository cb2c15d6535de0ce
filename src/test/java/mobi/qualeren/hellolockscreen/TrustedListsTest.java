/*
 * Covers the trusted Wi-Fi and Bluetooth lists. An entry chosen from a scan or paired-device
 * dialog is saved in AppDatabase and shown in the activity's list, and it is deleted again through
 * a confirm dialog. Scan results and bonded devices are supplied through Robolectric shadows, and
 * the tests check both AppDatabase and the list adapter. dialogList and clickDialogOk always act
 * on the newest dialog, so each call must follow the click that opened it.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class TrustedListsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshDatabase() {
		// the singleton would still hold the database of an earlier test
		AppDatabase.instance = null;
	}

	private static ListView dialogList() {
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
	}

	private static void clickDialogOk() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
	}

	@Test
	public void networkAddedFromTheScanIsStoredListedAndDeleted() {
		WifiManager wifi = app.getSystemService(WifiManager.class);
		// Wi-Fi is enabled before the activity is built, so the add button scans instead of
		// explaining.
		wifi.setWifiEnabled(true);
		ScanResult home = new ScanResult();
		home.SSID = "Home";
		home.BSSID = "aa:bb:cc:dd:ee:ff";
		shadowOf(wifi).setScanResults(Collections.singletonList(home));
		TrustedWifiActivity activity = Robolectric.setupActivity(TrustedWifiActivity.class);
		ListView saved = (ListView) activity.findViewById(R.id.listView);

		// the scan started by the add button sends its results broadcast
		activity.findViewById(R.id.btnAdd).performClick();
		// Idling delivers the results broadcast, so the choice dialog lists the single scan
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, dialogList().getAdapter().getCount());
		dialogList().performItemClick(null, 0, 0);

		// The SSID is saved as the label and the BSSID as the summary.
		assertEquals("Home", AppDatabase.loadWifi().get(0).getLabel());
		assertEquals("aa:bb:cc:dd:ee:ff", AppDatabase.loadWifi().get(0).getSummary());
		assertEquals(1, saved.getAdapter().getCount());

		// Clicking a saved row opens a confirm dialog, and its OK removes the entry from both the
		// database and the list.
		saved.performItemClick(null, 0, 0);
		clickDialogOk();
		assertTrue(AppDatabase.loadWifi().isEmpty());
		assertEquals(0, saved.getAdapter().getCount());

		// The bottom bar turns on key_enable_trusted_wifi and checks the switch.
		activity.findViewById(R.id.bottomActionbar).performClick();
		assertTrue(Prefs.getBoolean(app, "key_enable_trusted_wifi", false));
		assertTrue(((SwitchCompat) activity.findViewById(R.id.check)).isChecked());
	}

	@Test
	public void withWifiOffTheAddButtonOnlyExplains() {
		app.getSystemService(WifiManager.class).setWifiEnabled(false);
		TrustedWifiActivity activity = Robolectric.setupActivity(TrustedWifiActivity.class);
		activity.findViewById(R.id.btnAdd).performClick();
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
		// With Wi-Fi off the add button only shows a dialog titled wifi_disable and opens no scan
		// list.
		assertEquals(app.getString(R.string.wifi_disable), title.getText().toString());
	}

	@Test
	public void pairedDeviceOfferedAfterDiscoveryIsStoredListedAndDeleted() {
		// Both Bluetooth permissions are granted before the adapter and activity are used.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		BluetoothDevice watch = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(watch).setName("Watch");
		shadowOf(bluetooth).setBondedDevices(Collections.singleton(watch));
		TrustedDevicesActivity activity = Robolectric.setupActivity(TrustedDevicesActivity.class);
		ListView saved = (ListView) activity.findViewById(R.id.listView);

		activity.findViewById(R.id.btnAdd).performClick();
		// The test sends ACTION_DISCOVERY_FINISHED itself after pressing add, and the dialog must
		// then offer the bonded device.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, dialogList().getAdapter().getCount());
		dialogList().performItemClick(null, 0, 0);

		// The device's name "Watch" is saved as the title.
		assertEquals("Watch", AppDatabase.loadBluetooth().get(0).getTitle());
		assertEquals(1, saved.getAdapter().getCount());
		saved.performItemClick(null, 0, 0);
		clickDialogOk();
		assertTrue(AppDatabase.loadBluetooth().isEmpty());
		assertEquals(0, saved.getAdapter().getCount());
	}
}
