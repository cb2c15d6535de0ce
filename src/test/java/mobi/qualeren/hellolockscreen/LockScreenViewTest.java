/*
 * Drives the lock screen built by LockTestBase's lock(style) helper through its layouts "0", "1"
 * and "2". It covers unlock gestures, clock and text styling, weather, the what's-next card, ring
 * and corner shortcuts, wallpaper layers, media art and double tap. Settings are written to
 * preferences before lock() so the view reads them as it is built. lock.destroy() ends one lock so
 * that a test can build another with changed settings. The nested Calendar provider serves two
 * fixed events around NOW, and a local weather server answers weather requests.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextClock;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.nvanbenschoten.motion.ParallaxImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.hellolockscreen.model.WhatNextModel;
import mobi.qualeren.hellolockscreen.util.LocaleManager;
import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;
import mobi.qualeren.hellolockscreen.services.LockscreenService;
import mobi.qualeren.hellolockscreen.services.MyDeviceAdminReceiver;
import mobi.qualeren.hellolockscreen.weather.WeatherService;
import mobi.qualeren.hellolockscreen.weather.WeatherServiceTest;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.standin.WeatherStandInServer;

public class LockScreenViewTest extends LockTestBase {

	/**
	 * One hour in milliseconds, used to place the events and the alarm.
	 */
	private static final long HOUR = 3600000L;

	@Test
	public void androidLSwipeUpUnlocksOrShowsThePatternPage() {
		lock("1");
		// With no security type set, a long upward drag on the layout-"1" pager unlocks.
		drag(view(R.id.pagerLollipop), 0, 560, 0, -1150);
		assertTrue(unlocked());
		lock.destroy();

		// type_security 1 turns the same drag into a move to page 1, where passwordView shows
		// instead of an unlock.
		IntPrefs.putInt(app, "type_security", 1);
		lock("1");
		drag(view(R.id.pagerLollipop), 0, 560, 0, -1150);
		assertFalse(unlocked());
		assertEquals(1, ((ViewPager) view(R.id.pagerLollipop)).getCurrentItem());
		assertTrue(view(R.id.passwordView).isShown());
	}

	@Test
	public void iosSlideUnlocksOrShowsThePasswordPageAndLeftIsWhatsNext() {
		lock("2");
		ViewPager pages = view(R.id.pagerMain);
		// In layout "2", a rightward drag on the main pager unlocks when there is no security.
		drag(pages, -300, 0, 650, 0);
		assertTrue(unlocked());
		lock.destroy();

		// With type_security 2, a left drag moves from the middle page to page 2, what's next, and
		// sets key_swipe_what_next; two right drags then go 2 to 1 to 0, where the password shows
		// instead of an unlock.
		IntPrefs.putInt(app, "type_security", 2);
		lock("2");
		pages = view(R.id.pagerMain);
		drag(pages, 300, 0, -650, 0);
		assertEquals(2, pages.getCurrentItem());
		assertTrue(Prefs.getBoolean(app, "key_swipe_what_next", false));
		drag(pages, -300, 0, 650, 0);
		drag(pages, -300, 0, 650, 0);
		assertFalse(unlocked());
		assertEquals(0, pages.getCurrentItem());
		assertTrue(view(R.id.passwordView).isShown());
	}

	@Test
	public void clockDateGreetingAndSlideTextInTheChosenColoursAnd24h() {
		// Clock colours are keyed per clock style; this sets the key for defaultClockStyle.
		IntPrefs.putInt(app, "key_font_picker_" + HelloLockscreenApplication.defaultClockStyle, 0xFFFFCC00);
		Prefs.setBoolean(app, "use24h", false);
		StringPrefs.setString(app, "yourName", "Ann");
		StringPrefs.setString(app, "valueSlidetoContent", "Slide me");
		IntPrefs.putInt(app, "iosFontColor", 0xFF00FF00);
		lock("2");
		TextClock hours = view(R.id.textClock1);
		TextView date = view(R.id.date), hello = view(R.id.hello), summary = view(R.id.helloSum);
		TextView slide = view(R.id.textSlideToUnLock);
		// use24h false writes "h" into the 24-hour pattern, so even a device in 24-hour mode shows
		// hours 1 to 12.
		assertEquals("h", hours.getFormat24Hour().toString());
		// The date is formatted in LocaleManager's locale, not the device default.
		assertEquals(new SimpleDateFormat("EE, dd MMM", LocaleManager.getInstance().getLocale()).format(new Date()),
				date.getText().toString());
		assertTrue(hello.getText().length() > 0);
		assertEquals(app.getString(R.string.hello_sum3), summary.getText().toString());
		assertTrue(summary.isShown());
		// The clock, the date and the greeting all take the clock-style colour.
		for (TextView text : new TextView[]{hours, date, hello}) {
			assertEquals(0xFFFFCC00, text.getCurrentTextColor());
		}
		// The slide text gets a "> " prefix and takes iosFontColor rather than the clock colour.
		assertEquals("> Slide me", slide.getText().toString());
		assertEquals(0xFF00FF00, slide.getCurrentTextColor());
	}

	@Test
	public void weatherOfTheSavedPlaceInCelsiusOrFahrenheit() throws Exception {
		// Port 0 lets the server take a free port; its url is saved as the weather server, so
		// requests go there.
		WeatherStandInServer server = WeatherStandInServer.start(0);
		StringPrefs.setString(app, WeatherService.KEY_SERVER, server.getUrl());
		// Drops cached weather so this test's place and unit cause a fresh request.
		WeatherService.getInstance(app).invalidateCache();
		// The place JSON is written with unquoted keys and values.
		StringPrefs.setString(app, "key_json_place_info",
				"{placeId:p1,placeName:Paris,country:FR,latitude:48.85,longitude:2.35}");
		// temperature 1 gives Celsius and 0 gives Fahrenheit, as the expected texts show.
		IntPrefs.putInt(app, "temperature", 1);
		Prefs.setBoolean(app, "hideStatusBar", true);
		lock("0");
		View header = view(R.id.header);
		TextView temperature = header.findViewById(R.id.sum);
		// The weather arrives off the main thread, so the text is polled until it fills.
		WeatherServiceTest.waitFor(() -> temperature.getText().length() > 0);
		assertEquals("14\u00B0C", temperature.getText().toString());
		assertEquals("Paris", ((TextView) header.findViewById(R.id.title)).getText().toString());

		IntPrefs.putInt(app, "temperature", 0);
		// Screen-on makes the view refresh its weather in the new unit.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		WeatherServiceTest.waitFor(() -> temperature.getText().toString().equals("58\u00B0F"));
		// One request for each load, two in all; the server is stopped before the snapshot.
		assertEquals(2, server.getRequestCount());
		server.stop();

		// A sticky battery broadcast with level 80 and status 2 sets the battery state the header
		// reads.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("status", 2));
		settle();
		// The whole root is drawn into a bitmap and saved as target/lock-screen.png; nothing is
		// asserted on the picture.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/lock-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The calendar's instances between the two times in the address (begin, end). */
	public static class Calendar extends ContentProvider {
		/**
		 * Fixed once at class load, so the events, the alarm and the tests share one clock.
		 */
		static final long NOW = System.currentTimeMillis();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// Path segment 3 of the instances uri is read as the window's end, and only events
			// starting before it are returned: an end between +2 h and +20 h returns Dentist
			// alone.
			long end = Long.parseLong(uri.getPathSegments().get(3));
			for (Object[] event : new Object[][]{{"Dentist", NOW + 2 * HOUR}, {"Flight", NOW + 20 * HOUR}}) {
				if ((Long) event[1] < end) {
					// Values follow the caller's projection order: the title, an empty string, the
					// start, the start plus an hour, an empty string and 0.
					cursor.addRow(new Object[]{event[0], "", event[1], (Long) event[1] + HOUR, "", 0});
				}
			}
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Flattens the child titles of every group of the what's-next list, in display order.
	 */
	private List<String> whatsNext() {
		ExpandableListAdapter card = ((ExpandableListView) view(R.id.listWhatNext)).getExpandableListAdapter();
		List<String> titles = new ArrayList<>();
		for (int group = 0; group < card.getGroupCount(); group++) {
			for (int child = 0; child < card.getChildrenCount(group); child++) {
				titles.add(((WhatNextModel) card.getChild(group, child)).title);
			}
		}
		return titles;
	}

	@Test
	public void whatsNextShowsTheAlarmAndEventsWithinTheChosenWindow() {
		// Registers the provider under the calendar authority and grants READ_CALENDAR so the card
		// may query it.
		Robolectric.buildContentProvider(Calendar.class).create(CalendarContract.AUTHORITY);
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR);
		// The next alarm at +5 h sits between the two events.
		app.getSystemService(AlarmManager.class).setAlarmClock(new AlarmManager.AlarmClockInfo(Calendar.NOW + 5 * HOUR, null),
				PendingIntent.getBroadcast(app, 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE));
		// Window "0" reaches past the +5 h alarm but not the +20 h flight.
		StringPrefs.setString(app, "showNextEvent", "0");
		lock("0");
		assertEquals(Arrays.asList("Dentist", app.getString(R.string.whatnext_alarm)), whatsNext());

		StringPrefs.setString(app, "showNextEvent", "2");
		// action_update_calendar makes the card query again with window "2"; idle lets that
		// finish.
		app.sendBroadcast(new Intent("action_update_calendar"));
		idle();
		// Items are in time order: Dentist at +2 h, the alarm at +5 h, Flight at +20 h.
		assertEquals(Arrays.asList("Dentist", app.getString(R.string.whatnext_alarm), "Flight"), whatsNext());
	}

	@Test
	public void ringTargetsOpenTheirAppOrTheDefaultAndNoneStaysLocked() throws Exception {
		// The package gets a launcher activity, so a shortcut can resolve it.
		installApp("com.example.browser");
		StringPrefs.setString(app, "key_shortcut_1", "com.example.browser");
		// "none" leaves target 4 with nothing to open.
		StringPrefs.setString(app, "key_shortcut_4", "none");
		lock("0");
		// Target 0 has no app set and opens its default, the camera.
		ring(0);
		// no secure camera here, so the plain one
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextActivity().getAction());
		assertTrue(unlocked());
		ring(1);
		assertEquals("com.example.browser", nextActivity().getComponent().getPackageName());
		assertTrue(unlocked());
		// A "none" target starts nothing and keeps the screen locked.
		ring(4);
		assertNull(nextActivity());
		assertFalse(unlocked());
	}

	@Test
	public void cornerShortcutOpensItsAppUnderTheGuardWhenQuickOpenKeepsTheSecret() throws Exception {
		installApp("com.example.camera");
		StringPrefs.setString(app, "key_shortcut_0_lollipop", "com.example.camera");
		StringPrefs.setString(app, "key_shortcut_1_lollipop", "none");
		// type_security 2 with quickOpenShortcut on lets a corner open its app without the secret,
		// behind TempActivityQuickOpen.
		IntPrefs.putInt(app, "type_security", 2);
		Prefs.setBoolean(app, "quickOpenShortcut", true);
		lock("1");
		// The phone corner's shortcut is "none", so that corner is hidden.
		assertFalse(view(R.id.phone).isShown());
		drag(view(R.id.camera), 0, 0, 0, -1150);
		List<Intent> started = new ArrayList<>(); // newest first: the guard opens, then the app over it
		// Inserting each at the front turns the newest-first order back into start order.
		for (Intent intent; (intent = nextActivity()) != null; ) {
			started.add(0, intent);
		}
		assertEquals(TempActivityQuickOpen.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals("com.example.camera", started.get(1).getComponent().getPackageName());
		assertTrue(unlocked());
		// The unlock also starts HelloLockScreenService.
		assertEquals(HelloLockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// back from the app: the guard brings the lock again
		shadowOf(app).clearStartedServices();
		// Pause, stop and resume model returning from the opened app; the last service the guard
		// starts must be LockscreenService.
		Robolectric.buildActivity(TempActivityQuickOpen.class).setup().pause().stop().resume();
		List<Intent> services = shadowOf(app).getAllStartedServices();
		assertEquals(LockscreenService.class.getName(), services.get(services.size() - 1).getComponent().getClassName());
	}

	@Test
	public void wallpaperTakesTheChosenEffectAndBlurAndAlbumArtCoversIt() throws Exception {
		// Effects 0, 1 and 2 use ImageView, KenBurnsView and ParallaxImageView for the plain
		// layer.
		Class<?>[] layers = {ImageView.class, KenBurnsView.class, ParallaxImageView.class};
		for (int effect = 0; effect < 3; effect++) {
			// blur 0: both layers, 1: blurred only, 2: plain only
			StringPrefs.setString(app, "wallpaperEffectNew", "" + effect);
			// Blur takes the same number as the effect, so each pass checks one effect together
			// with one blur mode.
			StringPrefs.setString(app, "blurWallpaper", "" + effect);
			lock("0");
			ViewGroup background = view(R.id.framBackground);
			ImageView plain = (ImageView) background.getChildAt(0);
			ImageView blurred = (ImageView) background.getChildAt(1);
			// Wallpapers load asynchronously; every case fills at least one layer, so waiting on
			// either is enough.
			WeatherServiceTest.waitFor(() -> plain.getDrawable() != null || blurred.getDrawable() != null);
			// assertSame on the class demands the exact type, which matters because KenBurnsView
			// and ParallaxImageView are ImageView subclasses.
			assertSame(layers[effect], plain.getClass());
			assertEquals(effect != 1, plain.getDrawable() != null);
			assertEquals(effect != 2, blurred.getDrawable() != null);
			lock.destroy();
		}

		// A playing session with a title, an artist and an 8 by 8 bitmap is registered; artwork
		// "2" then shows that art in the third background layer.
		MediaController player = new MediaSession(app, "player").getController();
		shadowOf(player).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
				.putString(MediaMetadata.METADATA_KEY_ARTIST, "Band")
				.putBitmap(MediaMetadata.METADATA_KEY_ART, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).build());
		shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
		shadowOf(app.getSystemService(MediaSessionManager.class)).addController(player);
		StringPrefs.setString(app, "artwork", "2");
		lock("0");
		ImageView art = (ImageView) ((ViewGroup) view(R.id.framBackground)).getChildAt(2);
		assertTrue(art.isShown());
		assertTrue(art.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void theGoneLockLetsGoOfThePlayingSession() {
		MediaController player = new MediaSession(app, "player").getController();
		shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
		shadowOf(app.getSystemService(MediaSessionManager.class)).addController(player);
		lock("0");
		// The lock registers exactly one callback on the playing controller and must remove it on
		// destroy.
		assertEquals(1, shadowOf(player).getCallbacks().size());
		lock.destroy();
		assertTrue(shadowOf(player).getCallbacks().isEmpty());
	}

	@Test
	public void doubleTapUnlocksOrPutsThePhoneToSleep() {
		lock("0");
		// By default a double tap on the ring unlocks.
		doubleTap(view(R.id.glowPad));
		assertTrue(unlocked());
		lock.destroy();

		// With doubletab off, doubletabSleep on and the app an active device admin, a double tap
		// puts the phone to sleep instead.
		Prefs.setBoolean(app, "doubletab", false);
		Prefs.setBoolean(app, "doubletabSleep", true);
		shadowOf(app.getSystemService(android.app.admin.DevicePolicyManager.class))
				.setActiveAdmin(new ComponentName(app, MyDeviceAdminReceiver.class));
		lock("0");
		doubleTap(view(R.id.glowPad));
		// On the ring, a double tap no longer unlocks.
		assertFalse(unlocked());
		// A double tap on the notification list locks the phone, seen as the keyguard turning
		// locked.
		doubleTap(view(R.id.listNotification));
		assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
	}

	/**
	 * Walks down first children from a window root until a ListView is reached; every level above
	 * it must be a ViewGroup.
	 */
	private static ListView list(View view) {
		while (!(view instanceof ListView)) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return (ListView) view;
	}

	/**
	 * Adds a package whose Main activity answers MAIN with CATEGORY_LAUNCHER, so launch-intent
	 * lookups find it.
	 */
	private void installApp(String name) throws Exception {
		ComponentName main = new ComponentName(name, name + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	/**
	 * Opens the carousel button's popup, takes the newest window, finds its ListView and clicks
	 * the given entry.
	 */
	private void pickFromCarouselMenu(int item) {
		view(R.id.ivCarousel).performClick();
		// Idling lets the popup window attach before the windows are read.
		idle();
		ListView menu = list(windowViews().get(windowViews().size() - 1));
		menu.performItemClick(menu.getChildAt(item), item, menu.getAdapter().getItemId(item));
	}

	@Test
	public void carouselButtonOffersTheFlickrBrowserAndUpgradeToNonPremium() {
		lock("0");
		// Entry 1 for a non-premium user opens MainActivity with extra_upgrade_pro set.
		pickFromCarouselMenu(1);
		Intent upgrade = nextActivity();
		assertEquals(MainActivity.class.getName(), upgrade.getComponent().getClassName());
		assertTrue(upgrade.getBooleanExtra("extra_upgrade_pro", false));
		// settle lets the pending unlock complete.
		settle();
		assertTrue(unlocked());

		// Entry 0 opens the photo browser, CarouselPagerActivity.
		pickFromCarouselMenu(0);
		assertEquals(CarouselPagerActivity.class.getName(), nextActivity().getComponent().getClassName());
	}
}
