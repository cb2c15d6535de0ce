/*
 * Robolectric tests of the wallpaper carousel, built on WallpaperTestBase. Only a paid user can
 * switch it on. Switching it on schedules an hourly alarm, and when the alarm fires a downloaded
 * picture is stored under CarouselPagerActivity.wallzDirectory. On mobile data with source setting
 * 1, a change is only flagged until Wi-Fi connects. Each test sets the active network through the
 * ConnectivityManager shadow before anything runs.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.SwitchPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import mobi.qualeren.hellolockscreen.services.CarouselReciver;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

public class CarouselTest extends WallpaperTestBase {

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private void connect(int type) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Calls the fragment's onPreferenceChange directly, as the switch's listener would. It returns
	 * whether the switch ended up on, which is how a refusal shows.
	 */
	private boolean enable() {
		WallpaperCarouselActivity activity = Robolectric.buildActivity(WallpaperCarouselActivity.class).setup().get();
		WallpaperCarouselSettings settings = (WallpaperCarouselSettings) activity.getFragmentManager().findFragmentById(R.id.content);
		SwitchPreference toggle = (SwitchPreference) settings.findPreference("wallpaperCarousel");
		settings.onPreferenceChange(toggle, true);
		return toggle.isChecked();
	}

	/**
	 * Waits 300 ms and runs pending main-thread work, so the receiver's work can finish before the
	 * flag is read.
	 */
	private boolean changeRequested() throws Exception {
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return Prefs.getBoolean(app, "key_request_change_wallpaper", false);
	}

	@Test
	public void aPaidUserEnablesTheCarouselAndItsAlarmSetsAFlickrWallpaper() throws Exception {
		setPaid(true);
		connect(ConnectivityManager.TYPE_WIFI);
		assertTrue(enable());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertNotNull(alarm);
		// INTERVAL_HOUR is 3,600,000 ms.
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);

		// Fires the alarm's PendingIntent, as AlarmManager would.
		alarm.operation.send();
		// Downloads are completed only after key_path_temp has been written.
		waitFor(() -> StringPrefs.getString(app, "key_path_temp", null) != null);
		completeDownloads();

		String selected = StringPrefs.getString(app, "key_wall_selected_schedule", "");
		assertTrue(selected.startsWith(CarouselPagerActivity.wallzDirectory + "/"));
		assertTrue(new File(selected).length() > 0);
		// The local flag false marks the selected value as a file path, and the change request has
		// been cleared.
		assertFalse(Prefs.getBoolean(app, "key_wall_local_schedule", true));
		assertFalse(Prefs.getBoolean(app, "key_request_change_wallpaper", true));
		// The last broadcast, not necessarily the only one, must be the change request.
		assertEquals("action_request_change_wallpaper",
				shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
	}

	@Test
	public void anUnpaidUserCannotEnableTheCarousel() {
		assertFalse(enable());
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void withoutMobileDataTheCarouselWaitsForWifi() throws Exception {
		StringPrefs.setString(app, "wallpaperCarouselSources", "1");
		connect(ConnectivityManager.TYPE_MOBILE);
		// An explicit intent to the receiver, with no action.
		new CarouselReciver().onReceive(app, new Intent(app, CarouselReciver.class));
		assertTrue(changeRequested());

		connect(ConnectivityManager.TYPE_WIFI);
		// The connectivity broadcast is what lets the flagged change go ahead once Wi-Fi is
		// active.
		new CarouselReciver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// the receiver's thread clears the request, then broadcasts the change
		waitFor(() -> shadowOf(app).getBroadcastIntents().size() > 0);
		assertFalse(Prefs.getBoolean(app, "key_request_change_wallpaper", true));
		// Matches 10000, 10003, 10004 or 10008, built-in wallpaper numbers of the kind
		// BaseActivityTest selects.
		assertTrue(StringPrefs.getString(app, "key_wall_selected_schedule", "").matches("1000[0348]"));
	}
}
