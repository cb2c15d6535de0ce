/*
 * Renders ModelNotification entries as rows with an icon, title, summary and relative time. For
 * the icon, a fixed set of numeric types loads getIconRes from this app's resources. Other items
 * with a positive icon id load it from the resources of the package named by getText, and the rest
 * fall back to that package's application icon. A non-empty icon URL overrides all of these and is
 * loaded through Glide. The summary is HTML for one type; otherwise it is the label, or a generic
 * new-notification string when AppDatabase lists the package in table 1.
 */
package mobi.qualeren.hellolockscreen.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.ModelNotification;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.util.ImageFilter;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;

/**
 * Notification list.
 *
 */
@SuppressWarnings("deprecation")
public final class NotificationAdapter extends ArrayAdapter<ModelNotification>

{

	/**
	 * Holder of the row being bound; it is reassigned on every getView call.
	 */
	private NotificationViewHolder viewHolder;
	private PackageManager packageManager;
	private LayoutInflater inflater;
	private Context context;
	private AppDatabase appDatabase;

	public NotificationAdapter(Context context, ArrayList<ModelNotification> objects)
	{
		super(context, R.layout.item_notification, objects);
		this.context = context;
		inflater = LayoutInflater.from(context);
		packageManager = context.getPackageManager();
		appDatabase = AppDatabase.getInstance(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// arrange view
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_notification, parent,
					false);
			viewHolder = new NotificationViewHolder();
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.icon);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.summaryView = (TextView) convertView
					.findViewById(R.id.sum);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.time);
			viewHolder.slideView = (LinearLayout) convertView
					.findViewById(R.id.linearSlide);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (NotificationViewHolder) convertView.getTag();
		ModelNotification item = getItem(position);
		// setup view
		if (item != null)
		{
			// Stays null when any lookup below throws, for example when the named package is not
			// installed, which sends the row to the launcher-icon fallback.
			Drawable icon = null;
			try
			{
				viewHolder.titleView.setText(item.getTitle());
				// get app icon from resource or application context or get app
				// icon from resource of application context
				if (item.getType() == 100001)
					icon = context.getResources().getDrawable(item.getIconRes());
				else if (item.getType() == 100000
						|| item.getType() == 100002
						|| item.getType() == 100003
						|| item.getType() == 100005
						|| item.getType() == 100006
						|| item.getType() == 100007)
					icon = context.getResources().getDrawable(
							item.getIconRes());
				else if (item.getIconRes() > 0)
					icon = context.createPackageContext(item.getText(),
							Context.CONTEXT_IGNORE_SECURITY).getResources()
							.getDrawable(item.getIconRes());
				else
					icon = packageManager.getPackageInfo(item.getText(), 0)
							.applicationInfo.loadIcon(packageManager);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// set icon to view
			if (!TextUtils.isEmpty(item.getIconUrl()))
				Glide.with(context).load(item.getIconUrl()).into(viewHolder.iconView);
			else
			{
				// Null here after a failed lookup.
				if (icon != null)
				{
					// is using contrast icon ?
					Bitmap bitmap = AppUtils.drawableToBitmap(icon);
					Bitmap result = bitmap;
					// The contrast preference is read on each bind, so a change shows on the next
					// redraw without rebuilding the adapter.
					if (Prefs.getBoolean(getContext(),
							"contrast", false))
						result = ImageFilter.applyContrast(bitmap);
					viewHolder.iconView.setImageBitmap(result);
				}
				// no icon, set default launcher icon
				else
					viewHolder.iconView
							.setImageResource(R.drawable.ic_launcher);
			}
			// Type 100001 labels are parsed as HTML; all other types show plain text.
			if (item.getType() == 100001)
				viewHolder.summaryView
						.setText(Html.fromHtml(item.getLabel()));
			else
			{
				// getText is treated as a package name, as in the icon lookup; when it is listed
				// in table 1, the label is replaced by a generic string.
				if(!AppDatabase.existsInTable(item.getText(), 1))
					viewHolder.summaryView.setText(item.getLabel());
				else
					viewHolder.summaryView.setText(context.getResources().getString(R.string.new_notifiaction));
			}
			// set time
			if (item.getTimestamp() > 0)
			{
				// A timestamp of zero or less hides the time view; visibility is set in both
				// branches because rows are recycled.
				viewHolder.timeView.setVisibility(View.VISIBLE);
				// Shows time relative to now; for example, a timestamp five minutes old becomes a
				// phrase like "5 minutes ago".
				viewHolder.timeView.setText(DateUtils
						.getRelativeTimeSpanString(item.getTimestamp()));
			} else
				viewHolder.timeView.setVisibility(View.GONE);
			// The slide layout is hidden on every bind, whatever state a recycled row had.
			viewHolder.slideView.setVisibility(View.GONE);
		}
		return convertView;
	}


	private final class NotificationViewHolder
	{
		ImageView iconView;
		TextView titleView;
		TextView summaryView;
		TextView timeView;
		LinearLayout slideView;
	}

}
