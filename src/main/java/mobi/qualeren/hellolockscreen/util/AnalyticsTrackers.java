/*
 * Creates one analytics tracker per TrackerId on first use, builds it from the tracking-id string
 * resource, caches it, and sends category/action events through the app tracker. getTracker is
 * synchronized, so two threads asking at once get the same cached Tracker. sendEvent goes through
 * getTracker, so the first event is what creates the tracker.
 */
package mobi.qualeren.hellolockscreen.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import mobi.qualeren.hilocker.R;

public final class AnalyticsTrackers {
	public enum TrackerId {
		APP_TRACKER
	}

	public static AnalyticsTrackers instance;
	private final Map<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();
	private final Context context;

	public AnalyticsTrackers(Context context) {
		// The application context is stored instead of the passed one, so an Activity given here
		// is not kept for the tracker's lifetime.
		this.context = context.getApplicationContext();
	}

	public synchronized Tracker getTracker(TrackerId target) {
		if (!trackers.containsKey(target)) {
			trackers.put(target, GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_trackingId)));
		}
		return trackers.get(target);
	}

	public void sendEvent(String category, String action) {
		getTracker(TrackerId.APP_TRACKER).send(new HitBuilders.EventBuilder()
				.setCategory(category).setAction(action).build());
	}
}
