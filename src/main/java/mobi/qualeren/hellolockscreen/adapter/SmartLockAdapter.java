/*
 * Binds ModelCategory items to list rows, inflating either a dialog row layout or a plain one as
 * fixed at construction. Each new row's three child views are cached in a ViewHolder stored as the
 * row's tag, so recycled rows are rebound without lookups. The summary fills the full-text view,
 * the label fills the short view, and the item's active flag picks the background.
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

import mobi.qualeren.hellolockscreen.model.ModelCategory;
import mobi.qualeren.hilocker.R;

public final class SmartLockAdapter extends ArrayAdapter<ModelCategory> {

	private LayoutInflater inflater;
	private Context context;
	private boolean useDialogLayout;
	private ViewHolder holder;

	/**
	 * Caches the child views found once per inflated row, so a recycled row is rebound without
	 * calling findViewById again.
	 */
	private final class ViewHolder {
		TextView addressSortView;
		TextView addressFullView;
		ImageView imageView;
	}

	public SmartLockAdapter(Context context, ArrayList<ModelCategory> data,
			boolean useDialogLayout) {
		// The layout id handed to the base class does not decide the row layout; getView inflates
		// the layout itself from useDialogLayout.
		super(context, R.layout.item_smart_lock_dialog, data);
		this.useDialogLayout = useDialogLayout;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is no recycled view; a recycled row already carries
		// its holder in its tag from the setTag call below.
		if (convertView == null) {
			if (useDialogLayout)
				convertView = inflater.inflate(R.layout.item_smart_lock_dialog, parent, false);
			else
				convertView = inflater.inflate(R.layout.item_smart_lock, parent, false);
			holder = new ViewHolder();
			holder.addressFullView = (TextView) convertView.findViewById(R.id.addressFull);
			holder.addressSortView = (TextView) convertView.findViewById(R.id.addressSort);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ModelCategory address = getItem(position);
		// A null item skips binding, and the row is returned as inflated or as it was last bound.
		if (address != null) {
			holder.addressFullView.setText(address.getSummary());
			holder.addressSortView.setText(address.getLabel());

			// The background is set in both branches, so a recycled row never keeps the previous
			// item's background.
			if (address.isActive())
				convertView.setBackgroundColor(context.getResources().getColor(R.color.color_bg_item_app_press));
			else
				convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_preferences));

			holder.imageView.setImageResource(R.drawable.ic_wifi_black);
		}
		return convertView;
	}
}
