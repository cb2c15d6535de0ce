/*
 * Adapter for rows of ModelEntry devices: each row shows the entry's title and subtitle with a
 * fixed Bluetooth icon, in one of two row layouts chosen once at construction.
 */
package mobi.qualeren.hellolockscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.model.ModelEntry;
import mobi.qualeren.hilocker.R;

/**
 * Bluetooth device rows for TrustedDevicesActivity, like SmartLockAdapter's: the title (name)
 * above the subtitle (address). dialogLayout picks the compact row of the choice dialog.
 */
public final class DeviceListAdapter extends ArrayAdapter<ModelEntry> {

	private final LayoutInflater inflater;
	private final boolean dialogLayout;

	public DeviceListAdapter(Context context, ArrayList<ModelEntry> data, boolean dialogLayout) {
		// The layout id given to ArrayAdapter is not what the rows use, because getView below
		// inflates its own; it only fills the superclass's required argument.
		super(context, R.layout.item_smart_lock_dialog, data);
		this.dialogLayout = dialogLayout;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// dialogLayout never changes for the adapter's life, so a recycled view always comes from
		// the same layout and has every view looked up below.
		if (convertView == null) {
			convertView = inflater.inflate(dialogLayout ? R.layout.item_smart_lock_dialog
					: R.layout.item_smart_lock, parent, false);
		}
		ModelEntry device = getItem(position);
		((TextView) convertView.findViewById(R.id.addressSort)).setText(device.getTitle());
		((TextView) convertView.findViewById(R.id.addressFull)).setText(device.getSubtitle());
		((ImageView) convertView.findViewById(R.id.image)).setImageResource(R.drawable.ic_bluetooth_black);
		return convertView;
	}
}
