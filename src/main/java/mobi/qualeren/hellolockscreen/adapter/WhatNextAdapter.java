/*
 * Backs an expandable list where each group is a title and each child is a WhatNextModel event
 * drawn on a timeline. Group order comes from the title list, and children come from the map keyed
 * by those titles. Every title needs a map entry, and both must hold the same number of groups,
 * because the group count is read from the map. Lookups swallow exceptions and yield null or zero,
 * so a bad index or missing key gives an empty group or a blank row. Child rows choose their text
 * layout from the item's type and whether it has a description.
 */
package mobi.qualeren.hellolockscreen.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.WhatNextModel;
import mobi.qualeren.hellolockscreen.util.DateUtils2;
import mobi.qualeren.hilocker.R;

/**
 * What next adapter.
 *
 */
@SuppressWarnings("deprecation")
public final class WhatNextAdapter extends BaseExpandableListAdapter

{

	private Context context;
	/**
	 * Holders of the header and child rows last bound; they are reassigned on each view call.
	 */
	private HeaderViewHolder groupHolder;
	private WhatNextViewHolder childHolder;
	private PackageManager packageManager;
	private LayoutInflater inflater;
	private AppDatabase appDatabase;
	/**
	 * Children keyed by group title; keys are looked up through groupTitles by position.
	 */
	private HashMap<String, ArrayList<WhatNextModel>> childrenByGroup;
	private ArrayList<String> groupTitles;

	public WhatNextAdapter(Context context,
			HashMap<String, ArrayList<WhatNextModel>> childrenByGroup,
			ArrayList<String> groupTitles)
	{
		this.context = context;
		this.childrenByGroup = childrenByGroup;
		this.groupTitles = groupTitles;
		inflater = LayoutInflater.from(context);
		packageManager = context.getPackageManager();
		appDatabase = AppDatabase.getInstance(this.context);
	}

	@Override
	public int getGroupCount()
	{
		// Counts map entries, not titles; a map larger than the title list makes later lookups by
		// index fail and return empty results.
		return childrenByGroup.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		int count = 0;
		
		try
		{
			// A title with no map entry gives a null list, whose size call throws and leaves the
			// count at zero.
			count = childrenByGroup.get(groupTitles.get(groupPosition))
					.size();
		}
		catch (Exception e)
		{
		}
		
		return count;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		Object result = null;
		try
		{
			result = groupTitles.get(groupPosition);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		Object result = null;
		try
		{
			result = childrenByGroup.get(groupTitles.get(groupPosition)).get(
					childPosition);
		}
		catch (Exception e)
		{
		}
		return result;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// Ids are plain positions and shift when the data changes, which matches hasStableIds
		// returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_whatnext_header,
					parent, false);
			groupHolder = new HeaderViewHolder();
			groupHolder.titleView = (TextView) convertView
					.findViewById(R.id.titleHeader);
			convertView.setTag(groupHolder);
		} else
			groupHolder = (HeaderViewHolder) convertView.getTag();
		String title = null;
		try
		{
			// A null or empty title leaves the header text unchanged.
			title = (String) getGroup(groupPosition);
		}
		catch (Exception e)
		{
		}
		if (!TextUtils.isEmpty(title))
			groupHolder.titleView.setText(title);
		return convertView;
	}

	@SuppressWarnings("unused")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater
					.inflate(R.layout.item_whatnext, parent, false);
			childHolder = new WhatNextViewHolder();
			childHolder.iconView = (ImageView) convertView
					.findViewById(R.id.icon);
			childHolder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			childHolder.summaryView = (TextView) convertView
					.findViewById(R.id.sum);
			childHolder.timeView = (TextView) convertView
					.findViewById(R.id.time);
			childHolder.locationView = (TextView) convertView
					.findViewById(R.id.location);
			childHolder.lineTopView = convertView.findViewById(R.id.lineTop);
			childHolder.lineBottomView = convertView
					.findViewById(R.id.lineBottom);
			convertView.setTag(childHolder);
		} else
			childHolder = (WhatNextViewHolder) convertView.getTag();
		// display
		if (childPosition == 0)
			childHolder.lineTopView.setVisibility(View.INVISIBLE);
		else
			childHolder.lineTopView.setVisibility(View.VISIBLE);
		// The bottom connector is shown for every child, including the last; only the top
		// connector is hidden, and only for the first child.
		childHolder.lineBottomView.setVisibility(View.VISIBLE);
		
		// data
		WhatNextModel item = null;
		try
		{
			item = (WhatNextModel) getChild(groupPosition, childPosition);
		}
		catch (Exception e)
		{
		}
		
		if (item != null)
		{
			childHolder.titleView.setText(item.title);
			// item with description
			if (!TextUtils.isEmpty(item.description))
			{
				// With a description, location starts hidden and summary and time start visible;
				// the branches below then override these as needed.
				childHolder.locationView.setVisibility(View.GONE);
				childHolder.summaryView.setVisibility(View.VISIBLE);
				childHolder.timeView.setVisibility(View.VISIBLE);
				// Type 1001 shows the description as the summary and the HTML-parsed detail in the
				// time slot.
				if (item.type == 1001L)
				{
					childHolder.summaryView.setText(item.description);
					childHolder.timeView.setText(Html.fromHtml(item.detail));
				}
				else
				{
					// Type 1000 shows only the description and hides the time.
					if (item.type == 1000L)
					{
						childHolder.summaryView.setText(item.description);
						childHolder.timeView.setVisibility(View.GONE);
					}
					else
					{
						
						// check show time range
						String firstTime = DateUtils2.formatTime(context,
								item.startTime);
						// For example, a formatted start "9:00" and end "10:00" give "9:00 ->
						// 10:00"; an empty end, or one equal to the start, leaves just "9:00".
						String endTime = DateUtils2.formatTime(context,
								item.endTime);
						String timeRange = firstTime;
						if (!TextUtils.isEmpty(endTime)
								&& !firstTime.equals(endTime))
							timeRange = timeRange + " -> " + endTime;

						// check location of event
						if (!TextUtils.isEmpty(item.location))
						{
							// Location was hidden at the top of this branch, so only a non-empty
							// location needs handling.
							childHolder.locationView.setVisibility(View.VISIBLE);
							childHolder.locationView.setText(String.format(context.getString(R.string.at_location),
							        item.location));
						}
						
						// set summary and time
						if (item.title.equals(item.description))
                        	childHolder.summaryView.setVisibility(View.GONE);
                        else
                        {
                        	// Reached only when the description differs from the title; an equal
                        	// description hides the summary instead.
                        	childHolder.summaryView.setText(item.description);
                        	childHolder.summaryView.setVisibility(View.VISIBLE);
                        }
						
						childHolder.timeView.setText(timeRange);
					}
				}
			}
			else
			{
				// Without a description, the time range moves into the summary view and the
				// separate time view is hidden.
				String firstTime = DateUtils2.formatTime(context,item.startTime);
				String endTime = DateUtils2.formatTime(context,item.endTime);
				String timeRange = firstTime;
				if (!TextUtils.isEmpty(endTime)
						&& !firstTime.equals(endTime))
					timeRange = timeRange + " -> " + endTime;
				// Unlike the branch above, location visibility is set both ways here, since
				// nothing earlier in this path hid it.
				if (!TextUtils.isEmpty(item.location))
				{
					childHolder.locationView.setVisibility(View.VISIBLE);
					childHolder.locationView.setText(String.format(context.getString(R.string.at_location),
					        item.location));
				}
				else
					childHolder.locationView.setVisibility(View.GONE);
				childHolder.summaryView.setText(timeRange);
				childHolder.summaryView.setVisibility(View.VISIBLE);
				childHolder.timeView.setVisibility(View.GONE);

			}

		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Every child row can be selected.
		return true;
	}

	private final class HeaderViewHolder
	{
		TextView titleView;
	}

	private final class WhatNextViewHolder
	{
		ImageView iconView;
		TextView titleView;
		TextView summaryView;
		TextView timeView;
		TextView locationView;
		View lineTopView;
		View lineBottomView;
	}

}
