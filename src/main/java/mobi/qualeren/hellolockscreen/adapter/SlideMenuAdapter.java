/*
 * Builds slide-menu rows from SlideMenuItem entries using one of three layouts: an expand row with
 * no bound data, a text-only row, or an icon-and-text row. Every call inflates a new row and
 * ignores convertView, so a recycled row of a different layout is never rebound.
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

import mobi.qualeren.hilocker.R;

public final class SlideMenuAdapter extends ArrayAdapter<SlideMenuItem>

{

	private LayoutInflater mInflater;
	
	public SlideMenuAdapter(Context context, ArrayList<SlideMenuItem> list)
	{
		super(context, R.layout.item_slidemenu, list);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Entries must be non-null, since the item is dereferenced without a check.
		SlideMenuItem item = getItem(position);
		if (item.isExpand())
			convertView = mInflater.inflate(R.layout.item_expand_slide_menu, parent, false);
		else
		{
			if (item.isNoIcon())
				convertView = mInflater.inflate(R.layout.slidemenu_item_noicon, parent, false);
			else
			{
				convertView = mInflater.inflate(R.layout.item_slidemenu, parent, false);
				// setup view 
				ImageView imageIcon = (ImageView) convertView.findViewById(R.id.image);
				imageIcon.setImageResource(item.getImageRes());
			}
			
			TextView textLabel = (TextView) convertView.findViewById(R.id.text);
			// The row whose icon id equals ic_pro_version gets its label in the accent color.
			if (item.getIconRes() == R.drawable.ic_pro_version)
				textLabel.setTextColor(getContext().getResources().getColor(R.color.accent));
			textLabel.setText(item.getTitle());
		}
		
		return convertView;
	}

	
}
