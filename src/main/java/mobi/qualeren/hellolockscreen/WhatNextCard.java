/*
 * Builds the lock screen card. refresh() reads the next alarm and calendar instances up to a
 * horizon set by the "showNextEvent" preference. It merges them into one list in time order and
 * groups that list by day title. The HashMap and title list are the same objects the adapter was
 * built with, so refresh fills them in place and then notifies the adapter. onChildClick opens the
 * matching app and then hands control back to the lock screen.
 */
package mobi.qualeren.hellolockscreen;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.qualeren.hellolockscreen.adapter.WhatNextAdapter;
import mobi.qualeren.hellolockscreen.model.WhatNextModel;
import mobi.qualeren.hellolockscreen.util.DateUtils2;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

/**
 * The "what's next" card of the lock screen: the next alarm and the calendar events of the coming
 * days ("showNextEvent"), grouped by day. Tapping a row opens the alarms or the calendar at that
 * time, then the lock is dismissed (or asks for the password).
 */
public final class WhatNextCard implements ExpandableListView.OnChildClickListener {

	/**
	 * Hours ahead for the "showNextEvent" choices 0..5: 12 hours, 24 hours, 3, 7 and 30 days, no events.
	 */
	private static final int[] HOURS_AHEAD = {12, 24, 72, 168, 720, 0};

	private final Context context;
	private final LockScreenView lockScreen;
	private final View view;
	private final ExpandableListView listView;
	private final WhatNextAdapter adapter;
	/**
	 * Shared with the adapter by reference; refresh must clear and refill these collections and
	 * never replace them.
	 */
	private final HashMap<String, ArrayList<WhatNextModel>> childrenByGroup = new HashMap<>();
	/**
	 * Group order in the list; the map alone would lose the day order.
	 */
	private final ArrayList<String> groupTitles = new ArrayList<>();

	public WhatNextCard(Context context, LockScreenView lockScreen) {
		this.context = context;
		this.lockScreen = lockScreen;
		view = LayoutInflater.from(context).inflate(R.layout.whatnext_card, null);
		listView = (ExpandableListView) view.findViewById(R.id.listWhatNext);
		listView.setEmptyView(view.findViewById(R.id.textWhatNextEmpty));
		listView.setGroupIndicator(null);
		// days stay open
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true swallows the click, so a day can never be collapsed.
				return true;
			}
		});
		listView.setOnChildClickListener(this);
		adapter = new WhatNextAdapter(context, childrenByGroup, groupTitles);
		listView.setAdapter(adapter);
	}

	public View getView() {
		return view;
	}

	/**
	 * Loads the rows again, earliest first.
	 */
	public void refresh() {
		childrenByGroup.clear();
		groupTitles.clear();
		ArrayList<WhatNextModel> items = new ArrayList<>();
		WhatNextModel alarm = loadNextAlarm();
		// The preference is stored as a string. An index outside 0..5 falls back to 1, which is 24
		// hours.
		int index = Integer.parseInt(StringPrefs.getString(context, "showNextEvent", "1"));
		// Example: choice 2 gives now + 72 * 3,600,000 ms. Choice 5 gives end = now, so no
		// instances are loaded and an alarm later than now is dropped too.
		long end = System.currentTimeMillis()
				+ HOURS_AHEAD[index >= 0 && index < HOURS_AHEAD.length ? index : 1] * DateUtils.HOUR_IN_MILLIS;
		loadEvents(items, end);
		if (alarm != null && alarm.startTime < end) {
			int i = 0;
			// Calendar rows already come in ascending start order. The alarm goes after every
			// event that starts at or before it. Example: events at 7:00 and 8:00 with an alarm at
			// 7:00 put the alarm second.
			while (i < items.size() && items.get(i).startTime <= alarm.startTime) {
				i++;
			}
			items.add(i, alarm);
		}
		for (WhatNextModel item : items) {
			String title = dayTitle(item.startTime);
			// Items are in time order, so the first time a title is seen fixes the day order of
			// the groups.
			if (!childrenByGroup.containsKey(title)) {
				childrenByGroup.put(title, new ArrayList<WhatNextModel>());
				groupTitles.add(title);
			}
			childrenByGroup.get(title).add(item);
		}
		adapter.notifyDataSetChanged();
		// Every group is expanded after the data changes, because new groups start collapsed.
		for (int i = 0; i < groupTitles.size(); i++) {
			listView.expandGroup(i);
		}
	}

	private String dayTitle(long time) {
		if (DateUtils.isToday(time)) {
			return context.getString(R.string.whatnext_today);
		}
		if (DateUtils2.isTomorrow(time)) {
			return context.getString(R.string.whatnext_tomorrow);
		}
		return DateUtils2.formatDayHeader(time);
	}

	/**
	 * Type 1000 row, or null when no alarm is set.
	 */
	@SuppressWarnings("deprecation")
	private WhatNextModel loadNextAlarm() {
		long time = -1;
		// From Lollipop the system reports the next alarm's trigger time. Earlier versions only
		// give a formatted string, which DateUtils2 turns into a time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AlarmManager.AlarmClockInfo info = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
			if (info != null) {
				time = info.getTriggerTime();
			}
		} else {
			time = DateUtils2.parseAlarmTime(context,
					Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED));
		}
		// A negative time means no alarm was found.
		if (time < 0) {
			return null;
		}
		WhatNextModel alarm = new WhatNextModel();
		alarm.type = 1000;
		alarm.title = context.getString(R.string.whatnext_alarm);
		alarm.description = DateUtils2.formatTime(context, time);
		alarm.startTime = time;
		// An alarm has no length, so it starts and ends at the same time.
		alarm.endTime = time;
		return alarm;
	}

	/**
	 * Calendar events from now until end; none without calendar access.
	 */
	private void loadEvents(ArrayList<WhatNextModel> items, long end) {
		// Without calendar permission the card shows only the alarm, if there is one.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
		// The Instances URI takes the begin and end of the range as two path segments, so
		// repeating events come back once for each time they occur in range.
		ContentUris.appendId(uri, System.currentTimeMillis());
		ContentUris.appendId(uri, end);
		Cursor cursor = context.getContentResolver().query(uri.build(), new String[]{
						CalendarContract.Instances.TITLE, CalendarContract.Instances.DESCRIPTION,
						CalendarContract.Instances.BEGIN, CalendarContract.Instances.END,
						CalendarContract.Instances.EVENT_LOCATION, CalendarContract.Instances.ALL_DAY},
				null, null, CalendarContract.Instances.BEGIN + " ASC");
		if (cursor == null) {
			return;
		}
		String allDay = context.getString(R.string.whatnext_all_day);
		// Column indexes follow the projection order above.
		while (cursor.moveToNext()) {
			WhatNextModel item = new WhatNextModel();
			item.title = cursor.getString(0);
			item.description = cursor.getString(1);
			item.startTime = cursor.getLong(2);
			item.endTime = cursor.getLong(3);
			item.location = cursor.getString(4);
			if (cursor.getInt(5) == 1) {
				// all-day events have no time to show: the time view says so
				item.type = 1001;
				// With a description, "all day" goes into detail as bold HTML-escaped text.
				// Without one, detail is empty and the description itself becomes "all day".
				item.detail = TextUtils.isEmpty(item.description) ? "" : "<b>" + TextUtils.htmlEncode(allDay) + "</b>";
				if (TextUtils.isEmpty(item.description)) {
					item.description = allDay;
				}
			}
			items.add(item);
		}
		cursor.close();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Children come from the adapter, so positions match what is on screen.
		WhatNextModel item = (WhatNextModel) adapter.getChild(groupPosition, childPosition);
		Intent intent;
		if (item.type == 1000) {
			intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		} else {
			// Calendar intents take a time/<millis> URI, which opens the calendar at the event's
			// start.
			Uri.Builder uri = CalendarContract.CONTENT_URI.buildUpon().appendPath("time");
			ContentUris.appendId(uri, item.startTime);
			intent = new Intent(Intent.ACTION_VIEW, uri.build());
		}
		// Needed because the card's context may not be an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
		// Runs after the activity start, whether or not an app was found.
		lockScreen.dismissOrUnlock();
		return true;
	}
}
