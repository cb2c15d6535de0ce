/*
 * Lets the user keep a list of trusted Bluetooth devices and turn the use of that list on or off.
 * On create, the saved devices load from AppDatabase into trustedDevices, which backs
 * deviceAdapter, and the enable switch mirrors the stored preference. The add button registers
 * discoveryReceiver, starts discovery and opens discoveryDialog, whose list starts with the bonded
 * devices and grows as discovery broadcasts arrive. Picking a device there inserts it into the
 * store and the trusted list. Tapping a saved device asks for confirmation, then deletes it from
 * the store and the list.
 */
package mobi.qualeren.hellolockscreen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.faizmalkani.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Set;

import mobi.qualeren.hellolockscreen.adapter.DeviceListAdapter;
import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.ModelEntry;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;

public class TrustedDevicesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * deviceList shows the saved trusted devices; discoveredList sits inside the discovery dialog
     * and is set only when the add button is pressed with Bluetooth on.
     */
    private ListView deviceList, discoveredList;
    private TextView emptyView;
    private FloatingActionButton addButton;
    private View bottomBar;
    /**
     * Non-null only while the discovery dialog is open; the receiver checks it to tell whether a
     * finished broadcast belongs to a live dialog, and the dialog's dismiss listener sets it back
     * to null.
     */
    private MessageDialog discoveryDialog;
    private AppDatabase trustStore;
    private SwitchCompat enableSwitch;
    private BluetoothAdapter bluetoothAdapter;
    private LayoutInflater inflater;
    private DeviceListAdapter deviceAdapter, discoveredAdapter;
    /**
     * trustedDevices is replaced in onCreate by the list the store loads, and that same list backs
     * deviceAdapter, so adding to it and notifying the adapter shows new entries.
     * discoveredDevices backs discoveredAdapter and is emptied when the discovery dialog closes.
     */
    private ArrayList<ModelEntry> trustedDevices = new ArrayList<ModelEntry>(), discoveredDevices = new ArrayList<ModelEntry>();
    /**
     * Registered in the add branch before discovery starts, and filtered to only ACTION_FOUND and
     * ACTION_DISCOVERY_FINISHED.
     */
    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices are matched by hardware address, held in the subtitle, so a device
                // already listed is ignored and each address appears once. This covers a bonded
                // device added when the dialog opened, or a device reported twice.
                for (ModelEntry listed : discoveredDevices) {
                    if (device.getAddress().equals(listed.getSubtitle())) {
                        return;
                    }
                }
                ModelEntry deviceInfo = new ModelEntry();
                deviceInfo.setTitle(device.getName());
                deviceInfo.setSubtitle(device.getAddress());
                discoveredDevices.add(deviceInfo);
                // discoveredAdapter is built only when the dialog is built, so a broadcast that
                // arrives after registering with Bluetooth off finds it null.
                if (discoveredAdapter != null) {
                    discoveredAdapter.notifyDataSetChanged();
                }
                // Keep listening until discovery finishes
                return;
            } else if (discoveryDialog != null) {
                // Any action other than ACTION_FOUND here is discovery finished, because the
                // filter admits only those two. With an empty list the dialog closes and a toast
                // reports that nothing was found; otherwise the adapter is reattached so the list
                // redraws with the final results.
                if (discoveredDevices.size() == 0) {
                    discoveryDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.not_found_bluetooth), Toast.LENGTH_LONG).show();
                } else {
                    discoveredList.setAdapter(discoveredAdapter);
                    discoveredAdapter.notifyDataSetChanged();
                }
            }
            // Reached on discovery finished whether or not a dialog is open, so the receiver stops
            // after one discovery run; the catch swallows the exception unregisterReceiver throws
            // when the receiver is no longer registered.
            try {
                unregisterReceiver(discoveryReceiver);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Builds the screen from the layout shared with the Wi-Fi screen; the switch starts from the
     * stored "key_enable_trusted_devices" value, which is off by default.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trust_wifi_fragment);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        getSupportActionBar().setTitle(R.string.trusted_devices);
        inflater = LayoutInflater.from(this);
        trustStore = AppDatabase.getInstance(this);
        bottomBar = findViewById(R.id.bottomActionbar);
        bottomBar.setOnClickListener(this);
        enableSwitch = (SwitchCompat) findViewById(R.id.check);
        enableSwitch.setChecked(Prefs.getBoolean(getApplicationContext(), "key_enable_trusted_devices", false));
        deviceList = (ListView) findViewById(R.id.listView);
        emptyView = (TextView) findViewById(R.id.textEmpty);
        TextView sum = (TextView) findViewById(R.id.sum);
        sum.setVisibility(View.VISIBLE);
        sum.setText(getString(R.string.auto_disable_password) + " " + getString(R.string.bluetooth));
        addButton = (FloatingActionButton) findViewById(R.id.btnAdd);
        addButton.setOnClickListener(this);
        // The loaded list becomes deviceAdapter's backing list, so later changes to trustedDevices
        // show after notifyDataSetChanged without reloading from the store.
        trustedDevices = AppDatabase.loadBluetooth();
        deviceAdapter = new DeviceListAdapter(this, trustedDevices, false);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemLongClickListener(this);
        deviceList.setOnItemClickListener(this);
        deviceList.setEmptyView(emptyView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottomActionbar:
                // The stored preference decides, not the switch's current state: it is read,
                // inverted and written back, then the switch is set to match, so false becomes
                // true and a tap anywhere on the bottom bar flips it.
                boolean value = Prefs.getBoolean(getApplicationContext(),
                        "key_enable_trusted_devices", false);
                value = !value;
                Prefs.setBoolean(getApplicationContext(),
                        "key_enable_trusted_devices", value);
                enableSwitch.setChecked(value);
                break;

            case R.id.btnAdd:
                // The receiver is registered before the Bluetooth check, so it is registered on
                // both branches.
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                registerReceiver(discoveryReceiver, filter);
                // With Bluetooth off, no discovery starts; the dialog only offers the system
                // request to turn Bluetooth on.
                if (!bluetoothAdapter.isEnabled()) {
                    final MessageDialog message = new MessageDialog(this);
                    message.show();
                    message.setTitleText(getString(R.string.enable_bluetooth));
                    message.setMessageText(getString(R.string.please_enable_bluetooth));
                    message.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent enablebluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enablebluetooth, 100);
                            message.dismiss();
                        }
                    });
                    message.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            message.dismiss();
                        }
                    });
                } else {
                    // A discovery already running is cancelled first, so startDiscovery begins a
                    // fresh run.
                    if (bluetoothAdapter.isDiscovering()) {
                        bluetoothAdapter.cancelDiscovery();
                    }
                    bluetoothAdapter.startDiscovery();
                    View view = inflater.inflate(R.layout.content_listview, null);
                    emptyDiscoveryView = view.findViewById(R.id.emptyView1);
                    // Bonded devices are listed at once, before any discovery result arrives;
                    // because found devices are checked by address against this list, a bonded
                    // device that is also discovered is not added twice.
                    discoveredDevices.addAll(getBondedDeviceItems());
                    discoveredAdapter = new DeviceListAdapter(this, discoveredDevices, true);
                    discoveredList = (ListView) view.findViewById(R.id.listView);
                    discoveredList.setAdapter(discoveredAdapter);
                    discoveredList.setEmptyView(emptyDiscoveryView);
                    discoveredAdapter.notifyDataSetChanged();
                    // Broadcasts are delivered on the main thread, so none is handled before this
                    // click handler returns, and by then discoveryDialog and discoveredAdapter are
                    // both set.
                    discoveryDialog = new MessageDialog(this);
                    discoveryDialog.show();
                    discoveryDialog.addContent(view);
                    discoveryDialog.setTitleText(getString(R.string.choice_bluetooth_to_unlock));
                    discoveredList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ModelEntry item = discoveredAdapter.getItem(position);
                            AppDatabase trustStore = AppDatabase.getInstance(TrustedDevicesActivity.this);
                            // The new row id lets a delete in this same visit find the row.
                            item.setRowId((int) trustStore.insertBluetooth(item));
                            // Adding the same object to the backing list and notifying
                            // deviceAdapter shows the device in the main list without reloading
                            // from the store.
                            trustedDevices.add(item);
                            deviceAdapter.notifyDataSetChanged();
                            // Dismissing runs the listener below, which empties the discovered
                            // list and cancels discovery.
                            discoveryDialog.dismiss();
                        }
                    });
                    discoveryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // the finished broadcast that cancelDiscovery sends is no longer this dialog's
                            discoveryDialog = null;
                            // Emptying the list makes the next add start from the bonded devices
                            // only, with no stale found devices; cancelDiscovery ends any run
                            // still going.
                            discoveredDevices.clear();
                            bluetoothAdapter.cancelDiscovery();
                        }
                    });
                }
                break;
        }
    }

    private View emptyDiscoveryView;

    /**
     * Turns each paired device into an entry with its name as title and its address as subtitle,
     * the same shape the receiver builds for found devices; an empty set gives an empty list.
     */
    private ArrayList<ModelEntry> getBondedDeviceItems() {
        ArrayList<ModelEntry> list = new ArrayList<ModelEntry>();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                ModelEntry item = new ModelEntry();
                item.setTitle(device.getName());
                item.setSubtitle(device.getAddress());
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Asks for confirmation before deleting the tapped saved device, naming it in the message by
     * its address.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ModelEntry entry = deviceAdapter.getItem(position);
        final MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.setTitleResource(R.string.delete);
        dialog.setMessageText(String.format(getString(R.string.delete_wifi_sum), entry.getSubtitle()));
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the store and the adapter are updated, so the removal persists and the row
                // disappears at once.
                AppDatabase.deleteBluetooth(entry);
                deviceAdapter.remove(entry);
                deviceAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });

        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Long presses are not handled; returning false leaves the event unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // The receiver may have been unregistered already when discovery finished, or never
        // registered, so the exception from unregistering is ignored.
        try {
            unregisterReceiver(discoveryReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
