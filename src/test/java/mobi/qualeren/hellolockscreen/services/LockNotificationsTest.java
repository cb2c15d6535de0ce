/*
 * Runs the keeper, the lock screen service and the notification listener together, and checks what
 * the lock window shows and sends. The qualifiers give a 360x640dp xhdpi screen, which is 720x1280
 * pixels, the size root lays the window out at. showLock starts the keeper, sends screen-off and
 * builds the lock service from the intent the keeper started. deliver then hands every later
 * intent aimed at LockscreenService to that same controller. post registers each notification in
 * the listener's shadow and, once the lock exists, passes it through onNotificationPosted.
 */
package mobi.qualeren.hellolockscreen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.qualeren.hellolockscreen.LockScreenView;
import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.ModelApp;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.BooleanPrefs;
import mobi.qualeren.prefs.IntPrefs;

/**
 * With the lock showing: notifications through the listener (posted, filtered by the per-app lists,
 * swiped, tapped, cleared), the music card from a media session, and calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockNotificationsTest {

	Application app;
	/**
	 * Null until showLock, which is how post tells notifications added before the lock from those
	 * posted while it shows.
	 */
	ServiceController<LockscreenService> lock;
	/**
	 * Created fresh in every test. Its shadow holds the active notifications the lock asks for and
	 * the listener cancels.
	 */
	NotificationService43 listener;

	@Before
	public void pastTheTutorial() {
		app = RuntimeEnvironment.getApplication();
		// Cleared so each test opens its own database and per-app rows do not carry over between
		// tests.
		AppDatabase.instance = null;
		// Every test here expects the lock already past its tutorial.
		BooleanPrefs.setBoolean(app, "key_tutorial", false);
		listener = Robolectric.buildService(NotificationService43.class).create().get();
	}

	@After
	public void unlock() {
		// Destroyed only while the running flag is still set, so tests where the lock stopped and
		// was destroyed are skipped.
		if (LockscreenService.running) lock.destroy();
		// Static flags that the services change, restored so the next test starts with the screen
		// on and no music playing.
		HelloLockScreenService.isScreenOn = true;
		LockScreenView.isMusicPlaying = false;
	}

	/** The keeper shows the lock at screen-off; what the lock asks of services goes to it. */
	void showLock() {
		Robolectric.buildService(HelloLockScreenService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// Built from the keeper's own started intent so the lock gets the same action and extras.
		// startCommand then runs its start path.
		lock = Robolectric.buildService(LockscreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0);
		// Passes on intents queued during start-up so the lock is complete before the test goes
		// on.
		deliver();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the lock screen service what was sent to it. */
	void deliver() {
		idle();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			// Intents for other services are drained and dropped. Only those naming
			// LockscreenService run a start command on the same controller.
			if (LockscreenService.class.getName().equals(i.getComponent().getClassName())) lock.withIntent(i).startCommand(0, 0);
		}
		idle();
	}

	StatusBarNotification post(String pkg, int id, CharSequence title, String text) {
		// The request code is the id, so each post gets a distinct PendingIntent. The action
		// open.<pkg> lets a tap be traced to its app.
		PendingIntent open = PendingIntent.getActivity(app, id, new Intent("open." + pkg), PendingIntent.FLAG_IMMUTABLE);
		Notification n = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.star_on)
				.setContentTitle(title).setContentText(text).setContentIntent(open).build();
		// Post time is 1000 times the id, so a higher id is newer. With ids 1 and 2, the mail row
		// at 2000 is listed above the chat row at 1000.
		StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, n, Process.myUserHandle(), null, 1000L * id);
		((ShadowNotificationListenerService) Shadow.extract(listener)).addActiveNotification(sbn);
		if (lock != null) {
			listener.onNotificationPosted(sbn);
			deliver();
		}
		return sbn;
	}

	View root() {
		// The lock window is the first view in the window manager. Laying it out at 720x1280 gives
		// rows real bounds for touches and getChildAt.
		View root = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return root;
	}

	List<String> rows() {
		ListView list = root().findViewById(R.id.listNotification);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row becomes "title: sum", matching the expected strings in the tests.
			rows.add(((TextView) row.findViewById(R.id.title)).getText() + ": " + ((TextView) row.findViewById(R.id.sum)).getText());
		}
		return rows;
	}

	int active() {
		return listener.getActiveNotifications().length;
	}

	/** A touch on the first row, ending dx pixels to the side. */
	void touchFirstRow(int dx) {
		ListView list = root().findViewById(R.id.listNotification);
		// The touch lands at x 360, mid-screen, and at the vertical middle of the first laid-out
		// row.
		int y = (list.getChildAt(0).getTop() + list.getChildAt(0).getBottom()) / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, y, 0));
		// Two moves, halfway and full, let the list see a drag. With dx 0 only down and up are
		// sent, which makes a tap.
		if (dx != 0) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 360 + dx / 2, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 360 + dx, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 360 + dx, y, 0));
		// One second of looper time lets delayed work from the gesture finish before what it sent
		// is delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		deliver();
	}

	@Test
	public void notificationsOfTwoAppsShowWithTheirTitleAndText() {
		showLock();
		post("com.chat", 1, "Ann", "Lunch?");
		post("com.mail", 2, "Invoice", "Due Friday");
		assertEquals(Arrays.asList("Invoice: Due Friday", "Ann: Lunch?"), rows());
	}

	@Test
	public void aStyledTitleShowsAsTheTitle() {
		showLock();
		post("com.chat", 1, Html.fromHtml("<b>Ann</b>", Html.FROM_HTML_MODE_LEGACY), "Lunch?");
		assertEquals(Arrays.asList("Ann: Lunch?"), rows());
	}

	@Test
	public void perAppListsLeaveOutHideTheContentOrWakeTheScreen() {
		AppDatabase.getInstance(app);
		// The second argument picks the list. Per the asserts below, 0 leaves the app out, 1 hides
		// its text and 2 wakes the screen.
		AppDatabase.insertApp(app("com.off"), 0);
		AppDatabase.insertApp(app("com.secret"), 1);
		AppDatabase.insertApp(app("com.urgent"), 2);
		showLock();
		// Taken after the lock is shown. Its hold count shows whether a later post woke the
		// screen.
		PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
		post("com.off", 1, "Off", "not shown");
		// A left-out app's post sends nothing to the lock, so the queue stays empty.
		assertNull(shadowOf(app).peekNextStartedService());
		post("com.secret", 2, "Bank", "PIN 1234");
		// The hidden-content row keeps its title but shows the app's generic new-notification text
		// instead of "PIN 1234".
		assertEquals(Arrays.asList("Bank: " + app.getString(R.string.new_notifiaction)), rows());
		assertEquals(0, shadowOf(wake).getTimesHeld());
		post("com.urgent", 3, "Alarm", "now");
		assertEquals(1, shadowOf(wake).getTimesHeld());
	}

	private static ModelApp app(String pkg) {
		ModelApp app = new ModelApp();
		app.name = pkg;
		app.packageName = pkg;
		return app;
	}

	@Test
	public void swipingARowAsideRemovesItAndCancelsItInTheListener() {
		showLock();
		post("com.chat", 1, "Ann", "Lunch?");
		post("com.mail", 2, "Invoice", "Due Friday");
		// A 500 pixel drag to the left takes the first row, the newest (mail), off the list. The
		// listener's count drops from 2 to 1 and the lock stays up.
		touchFirstRow(-500);
		assertEquals(Arrays.asList("Ann: Lunch?"), rows());
		assertEquals(1, active());
		assertTrue(LockscreenService.running);
	}

	@Test
	public void tappingARowOpensItAndUnlocks() {
		showLock();
		post("com.chat", 1, "Ann", "Lunch?");
		touchFirstRow(0);
		assertEquals("open.com.chat", shadowOf(app).getNextStartedActivity().getAction());
		// Without security, the tap stops the lock service and removes the notification from the
		// listener.
		assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, active());
	}

	@Test
	public void withSecurityTheTapAsksForTheSecretBeforeUnlocking() {
		// type_security 2 puts a secret on the lock. The tap still starts the intent, but the lock
		// stays up and shows its password view.
		IntPrefs.putInt(app, "type_security", 2);
		showLock();
		post("com.chat", 1, "Ann", "Lunch?");
		touchFirstRow(0);
		assertEquals("open.com.chat", shadowOf(app).getNextStartedActivity().getAction());
		assertNull(shadowOf(app).getNextStoppedService());
		assertEquals(View.VISIBLE, root().findViewById(R.id.passwordView).getVisibility());
	}

	@Test
	public void theClearButtonHasTheListenerCancelAllAndTheRowsGo() {
		showLock();
		StatusBarNotification a = post("com.chat", 1, "Ann", "Lunch?");
		StatusBarNotification b = post("com.mail", 2, "Invoice", "Due Friday");
		root().findViewById(R.id.imageClear).performClick();
		idle();
		assertEquals(0, active());
		// Clearing cancels everything in the listener at once, but the rows stay until the
		// removals come back through onNotificationRemoved.
		assertEquals(2, rows().size());
		listener.onNotificationRemoved(a);
		listener.onNotificationRemoved(b);
		deliver();
		assertEquals(0, rows().size());
	}

	@Test
	public void theLockAsksTheListenerForWhatIsAlreadyThereNewestFirst() {
		// Posted before showLock, so lock is null and post only adds them to the active set. The
		// lock must fetch them itself at start.
		post("com.chat", 1, "Ann", "Lunch?");
		post("com.mail", 2, "Invoice", "Due Friday");
		showLock();
		assertEquals(Arrays.asList("Invoice: Due Friday", "Ann: Lunch?"), rows());
	}

	@Test
	public void aPlayingSessionFillsTheMusicCardItsButtonsControlItAndASwipeTakesItAway() {
		final List<String> sent = new ArrayList<>();
		// A dynamic proxy implements the session interface and records the name of each method
		// called on it.
		ISessionController session = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
				new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
					// Object methods are answered locally, so equals, hashCode and toString are
					// never recorded as session calls.
					if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "session";
					sent.add(method.getName());
					return null;
				});
		MediaController player = new MediaController(app, new MediaSession.Token(Process.myUid(), session));
		// The playing state makes the play/pause button send pause.
		shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
		shadowOf(player).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
				.putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build());
		shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
		showLock();
		// Showing the lock only registers a callback on the session.
		assertEquals(Arrays.asList("registerCallback"), sent);
		sent.clear();
		View root = root(), card = root.findViewById(R.id.viewMusicControl);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals("Song", ((TextView) root.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Band", ((TextView) root.findViewById(R.id.artist_text)).getText().toString());
		root.findViewById(R.id.prev_button).performClick();
		root.findViewById(R.id.next_button).performClick();
		root.findViewById(R.id.play_pause_button).performClick();
		assertEquals(Arrays.asList("previous", "next", "pause"), sent);

		// a finger on the card, through the window: the card follows it, then it lifts where it stopped
		long t = SystemClock.uptimeMillis();
		int[] at = new int[2];
		card.getLocationInWindow(at);
		// The touch starts at x 600 and lifts at 100, a 500 pixel drag left. It is sent 10 pixels
		// below the card's top in window coordinates.
		float[] xs = {600, 300, 100, 100};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], at[1] + 10, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, card.getVisibility());
		// Swiping the card away sends one more pause to the session and hides the card.
		assertEquals(Arrays.asList("previous", "next", "pause", "pause"), sent);
	}

	@Test
	public void aRingingCallShowsItsRowUntilItEndsWhenCallsNeedTheSecret() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
		IntPrefs.putInt(app, "type_security", 2);
		// With security on and incomingCall false, the call stays on the lock as a row above the
		// notifications.
		BooleanPrefs.setBoolean(app, "incomingCall", false);
		showLock();
		post("com.chat", 1, "Ann", "Lunch?");
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550123");
		deliver();
		assertEquals(Arrays.asList("5550123: " + app.getString(R.string.incoming), "Ann: Lunch?"), rows());
		// One second of looper time passes before the call row's laid-out slide part and icon are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView list = root().findViewById(R.id.listNotification);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.linearSlide).getVisibility());
		// the app's own call icon, not the fallback
		ImageView icon = list.getChildAt(0).findViewById(R.id.icon);
		// Widths are compared because separately loaded drawables are different objects.
		assertEquals(app.getDrawable(R.drawable.ic_incoming).getIntrinsicWidth(), icon.getDrawable().getIntrinsicWidth());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		deliver();
		assertEquals(Arrays.asList("Ann: Lunch?"), rows());
	}

	@Test
	public void whenCallsAnswerWithoutUnlockingTheLockStepsAsideForTheCall() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
		IntPrefs.putInt(app, "type_security", 2);
		showLock();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550123");
		deliver();
		// With incomingCall left unset, a ringing call under security makes the lock stop itself.
		assertTrue(shadowOf(lock.get()).isStoppedBySelf());
	}

	@Test
	public void anOngoingCallOfAMessagingAppPutsTheLockAsideAndItsEndBringsTheSecureLockBack() {
		IntPrefs.putInt(app, "type_security", 2);
		showLock();
		Notification call = new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.star_on).setOngoing(true).build();
		// An ongoing com.whatsapp notification with no title, posted at time 0.
		StatusBarNotification sbn = new StatusBarNotification("com.whatsapp", "com.whatsapp", 9, null, Process.myUid(), 0, call, Process.myUserHandle(), null, 0);
		listener.onNotificationPosted(sbn);
		deliver();
		assertTrue(shadowOf(lock.get()).isStoppedBySelf());
		// Destroyed here after stopSelf. Removing the call notification must then start the lock
		// service again.
		lock.destroy();
		listener.onNotificationRemoved(sbn);
		idle();
		assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
