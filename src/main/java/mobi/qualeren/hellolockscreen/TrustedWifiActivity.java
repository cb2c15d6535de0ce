/*
 * Lets the user keep a list of trusted Wi-Fi networks and turn the use of that list on or off,
 * following the same layout and flow as the Bluetooth screen. Saved networks load from AppDatabase
 * into trustedNetworks, which backs savedAdapter. The add button registers scanReceiver and sets
 * scanPending; with Wi-Fi on, it also starts a scan and opens scanDialog. When results arrive, the
 * receiver fills scannedNetworks, shows them and unregisters itself. Picking a network inserts it
 * into the store and the saved list, and tapping a saved network asks before deleting it.
 */
package mobi.qualeren.hellolockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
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
import java.util.List;

import mobi.qualeren.hellolockscreen.adapter.SmartLockAdapter;
import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.ModelCategory;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;

public class TrustedWifiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * networkList shows the saved networks; scanList sits inside the scan dialog and is set only
     * when a scan starts.
     */
    private ListView networkList, scanList;
    private TextView emptyView;
    private FloatingActionButton addButton;

    private View bottomBar;
    private SmartLockAdapter savedAdapter, scanAdapter;
    /**
     * Set each time a scan starts with Wi-Fi on; the receiver dismisses it when a scan finds
     * nothing, and picking a network dismisses it too.
     */
    private MessageDialog scanDialog;
    private AppDatabase trustStore;
    private SwitchCompat enableSwitch;
    private WifiManager wifiManager;
    private LayoutInflater inflater;

    /**
     * Replaced in onCreate by the list the store loads, which also backs savedAdapter, so
     * appending to it and notifying the adapter shows a new row.
     */
    private ArrayList<ModelCategory> trustedNetworks = new ArrayList<ModelCategory>();
    /**
     * True from the add button until the next scan results are handled; only while it is true does
     * the receiver show results or raise the empty toast.
     */
    private boolean scanPending = false;
    /**
     * Backs scanAdapter; the receiver appends every result of each scan, and the dialog's dismiss
     * listener empties it.
     */
    private ArrayList<ModelCategory> scannedNetworks = new ArrayList<ModelCategory>();
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each result becomes an entry with the SSID as label and the BSSID as summary. No
            // duplicates are removed, so a network seen through three access points appears three
            // times, once per BSSID.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                List<ScanResult> results = wifiManager.getScanResults();
                for (ScanResult result : results) {
                    ModelCategory information = new ModelCategory();
                    information.setLabel(result.SSID);
                    information.setSummary(result.BSSID);
                    scannedNetworks.add(information);
                }

                if (scanPending) {
                    // A scan was requested from the add button; show its results.
                    if (scanDialog != null) {
                        // An empty scan closes the dialog and shows a toast; otherwise the adapter
                        // is attached to scanList, which happens here for the first time, so the
                        // list draws the results.
                        if (scannedNetworks.size() == 0) {
                            scanDialog.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.not_found_wifi), Toast.LENGTH_LONG).show();
                        } else {
                            scanList.setAdapter(scanAdapter);
                            scanAdapter.notifyDataSetChanged();
                        }
                    }
                    // Cleared so that a later broadcast is not taken as this scan's result.
                    scanPending = false;
                }
                try {
                // Whatever happen, we should release the receiver now
                unregisterReceiver(scanReceiver);
            } catch (Exception e) {
            }
        }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with the Bluetooth screen; the switch starts from
        // "key_enable_trusted_wifi", which is off by default.
        setContentView(R.layout.trust_wifi_fragment);
        getSupportActionBar().setTitle(R.string.trusted_wifi);
        getSupportActionBar().setElevation(0.0F);

        inflater = LayoutInflater.from(this);
        trustStore = AppDatabase.getInstance(TrustedWifiActivity.this);
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        bottomBar = findViewById(R.id.bottomActionbar);
        bottomBar.setOnClickListener(this);
        enableSwitch = (SwitchCompat) findViewById(R.id.check);
        enableSwitch.setChecked(Prefs.getBoolean(getApplicationContext(),
                "key_enable_trusted_wifi", false));
        TextView sub = (TextView) findViewById(R.id.sum);
        sub.setVisibility(View.VISIBLE);
        sub.setText(getString(R.string.auto_disable_password) + " " + getString(R.string.wifi));

        networkList = (ListView) findViewById(R.id.listView);
        emptyView = (TextView) findViewById(R.id.textEmpty);
        addButton = (FloatingActionButton) findViewById(R.id.btnAdd);

        addButton.setOnClickListener(this);
        // The loaded list becomes savedAdapter's backing list, so later appends to trustedNetworks
        // show after notifyDataSetChanged.
        trustedNetworks = trustStore.loadWifi();
        savedAdapter = new SmartLockAdapter(TrustedWifiActivity.this,
                trustedNetworks, false);
        networkList.setAdapter(savedAdapter);
        networkList.setOnItemLongClickListener(TrustedWifiActivity.this);
        networkList.setOnItemClickListener(this);
        networkList.setEmptyView(emptyView);

   }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottomActionbar:
                // The stored flag is read, inverted and written back, then the switch is set to
                // match, so true becomes false; the preference decides, not the switch's current
                // state.
                boolean value = Prefs.getBoolean(getApplicationContext(),
                        "key_enable_trusted_wifi", false);
                value = !value;
                Prefs.setBoolean(getApplicationContext(),
                        "key_enable_trusted_wifi", value);
                enableSwitch.setChecked(value);
                break;
            case R.id.btnAdd:

                // The receiver is registered and scanPending is set before the Wi-Fi check, so
                // both hold even when Wi-Fi is off and no scan starts.
                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                registerReceiver(scanReceiver, filter);
                scanPending = true;

                // With Wi-Fi off, only an informational dialog is shown, and both of its buttons
                // just close it.
                if (!wifiManager.isWifiEnabled()) {
                    final MessageDialog dialog = new MessageDialog(TrustedWifiActivity.this);
                    dialog.show();
                    dialog.setTitleText(getString(R.string.wifi_disable));
                    dialog.setMessageText(getString(R.string.wifi_disable_sum));
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                } else {
                    // Start the scan; results arrive in the receiver.
                    wifiManager.startScan();
                    View view = inflater.inflate(R.layout.content_listview, null);
                    View emptyView1 = view.findViewById(R.id.emptyView1);

                    // The adapter is built now but attached to scanList only by the receiver once
                    // results exist; with no adapter set, the list shows its empty view until
                    // then.
                    scanAdapter = new SmartLockAdapter(TrustedWifiActivity.this, scannedNetworks, true);
                    scanList = (ListView) view.findViewById(R.id.listView);
                    scanList.setEmptyView(emptyView1);
                    scanAdapter.notifyDataSetChanged();

                    scanDialog = new MessageDialog(TrustedWifiActivity.this);
                    scanDialog.show();
                    scanDialog.addContent(view);
                    scanDialog.setTitleText(getString(R.string.choice_wifi_to_unlock));
                    // Both buttons are hidden, so within this code the dialog closes when a
                    // network is picked or when a scan finds nothing.
                    scanDialog.hideCancelButton();
                    scanDialog.hideOkButton();

                    scanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ModelCategory item = scanAdapter.getItem(position);
                            AppDatabase trustStore = AppDatabase.getInstance(TrustedWifiActivity.this);
                            // The new row id lets a delete in this same visit find the row.
                            item.setRowId((int) trustStore.insertWifi(item));
                            trustedNetworks.add(item);
                            savedAdapter.notifyDataSetChanged();
                            // Dismissing runs the listener below, which empties scannedNetworks.
                            scanDialog.dismiss();
                        }
                    });
                    scanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The receiver only appends, so emptying the list here keeps this
                            // scan's results out of the next dialog.
                            scannedNetworks.clear();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Asks for confirmation before deleting the tapped saved network, naming it in the message by
     * its label, which is the SSID.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ModelCategory entry = savedAdapter.getItem(position);
        final MessageDialog dialog = new MessageDialog(this);
        dialog.show();
        dialog.setTitleResource(R.string.delete);
        dialog.setMessageText(String.format(getString(R.string.delete_wifi_sum), entry.getLabel()));
        dialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the store and the adapter are updated, so the deletion persists and the row
                // disappears at once.
                AppDatabase.deleteWifi(entry);
                savedAdapter.remove(entry);
                savedAdapter.notifyDataSetChanged();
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
        // The receiver is unregistered after its first results, or may never have been registered;
        // in either case unregisterReceiver throws and the exception is ignored.
        try {
            unregisterReceiver(scanReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }
}
