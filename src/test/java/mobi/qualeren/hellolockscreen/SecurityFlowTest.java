/*
 * Runs the whole path from choosing a PIN or pattern in the security settings to entering it on
 * the lock screen, and also checks the trusted-Wi-Fi bypass. The helpers find settings rows,
 * keypad buttons and pattern cells in real view trees and feed them clicks and touch events,
 * draining the main looper after each step. showLock starts the keeper service, broadcasts
 * screen-off, starts the lock service it asked for and lays out the last window it added.
 * slideToUnlock then drags the ring, which brings up the secret entry view. A successful unlock
 * shows up as LockscreenService being stopped. SecuritySettingsTest reuses idle, click and type.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.ModelCategory;
import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;
import mobi.qualeren.hellolockscreen.services.LockscreenService;
import mobi.qualeren.hellolockscreen.util.Md5Util;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

/** A secret chosen in the settings, then asked for on the lock screen the keeper shows. */
@RunWith(RobolectricTestRunner.class)
public class SecurityFlowTest {

	private final Application app = RuntimeEnvironment.getApplication();

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the settings row with the key. */
	static void click(Activity activity, String key) {
		// The settings rows are the list of the PreferenceFragment in R.id.content; items that are
		// not Preferences are passed over by the instanceof check.
		ListView list = ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content)).getListView();
		ListAdapter adapter = list.getAdapter();
		for (int p = 0; p < adapter.getCount(); p++) {
			if (adapter.getItem(p) instanceof Preference && key.equals(((Preference) adapter.getItem(p)).getKey())) {
				// Clicking with a real row view runs the same listener path as a tap, and idle
				// lets whatever it starts settle.
				list.performItemClick(adapter.getView(p, null, list), p, 0);
				idle();
				return;
			}
		}
		// A key not in the list fails the test with the key as its message, instead of clicking
		// nothing.
		fail(key);
	}

	/** Presses the keypad buttons showing the digits. */
	static void type(View keypad, String digits) {
		for (char digit : digits.toCharArray()) {
			// Each digit is matched by button text. If no button shows that digit, button returns
			// null and this line throws NullPointerException.
			button(keypad, String.valueOf(digit)).performClick();
		}
		idle();
	}

	/**
	 * Searches the view tree depth first for a Button whose text equals the string, returning the
	 * first match in child order, or null.
	 */
	static Button button(View view, String text) {
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		// The instanceof test in the loop condition ends the search at leaf views before any cast
		// is made.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Draws the cells (row, column pairs) on a size x size grid with one finger stroke. */
	/** Draws through the grid's window, so its parents (the lock's pagers) see the touches too. */
	static void draw(View grid, int size, int... cells) {
		// Touches are sent to the root view, so the grid's position must be worked out in root
		// coordinates.
		View window = grid.getRootView();
		float[] at = new float[2];
		// Adds up each view's offset in its parent, with translation added and the parent's scroll
		// taken off. For example, a page at left 720 in a pager scrolled to 720 adds 0, and a grid
		// at left 40 in that page then gives x = 40.
		for (View v = grid; v != window; v = (View) v.getParent()) {
			at[0] += v.getLeft() + v.getTranslationX() - ((View) v.getParent()).getScrollX();
			at[1] += v.getTop() + v.getTranslationY() - ((View) v.getParent()).getScrollY();
		}
		for (int i = 0; i < cells.length; i += 2) {
			// Uses the same cell-centre rule as draw in PatternSetupTest, shifted by the grid's
			// offset in the window.
			float x = at[0] + (cells[i + 1] + 0.5f) * grid.getWidth() / size, y = at[1] + (cells[i] + 0.5f) * grid.getHeight() / size;
			window.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == cells.length - 2) {
				window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		idle();
	}

	static void layout(View view) {
		// Windows added through the window manager get a fixed 720 x 1280 layout here, so the ring
		// and grid have sizes to work out touch points from.
		view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 720, 1280);
		idle();
	}

	/** The screen goes off: the keeper starts the lock service, whose view is returned. */
	static View showLock(Application app) {
		// The keeper is started first, so it exists to react to the screen-off broadcast.
		Robolectric.buildService(HelloLockScreenService.class).create().startCommand(0, 0);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// The keeper reacts to screen-off by starting a service; the lock service is built from
		// that started intent.
		Robolectric.buildService(LockscreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0);
		idle();
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
		// The lock view is taken as the last view added to the window manager.
		View lock = views.get(views.size() - 1);
		layout(lock);
		return lock;
	}

	/** Slides the ring's handle up to the unlock target; with a secret set its view comes up. */
	static View slideToUnlock(View lock) {
		View ring = lock.findViewById(R.id.glowPad);
		// Drags straight up from the ring's centre to its top edge with x unchanged, so the test
		// relies on the unlock target lying above the centre.
		float x = ring.getWidth() / 2f;
		ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, ring.getHeight() / 2f, 0));
		ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 0, 0));
		ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 0, 0));
		idle();
		// Layout runs again so the entry view the slide brought up has a size before it is typed
		// into or drawn on.
		layout(lock);
		return lock.findViewById(R.id.passwordView);
	}

	private Intent stopped() {
		// Takes the next stopped-service intent off the queue, or null when there is none; null
		// after an entry means the lock was not dismissed.
		return shadowOf(app).getNextStoppedService();
	}

	/** Returns a finished setup screen's result to the security settings. */
	private static void handBack(Activity settings, IntentForResult request, Activity setup) {
		assertTrue(setup.isFinishing());
		// The setup's result code and intent go to the settings as if it had returned from the
		// activity it started for a result.
		shadowOf(settings).receiveResult(request.intent, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
		idle();
	}

	@Test
	public void pinChosenInTheSettingsUnlocksOnlyWhenRight() {
		Prefs.setBoolean(app, "key_welcome", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, "security");
		SecurityActivity settings = Robolectric.buildActivity(SecurityActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		click(settings, "securityPin");
		IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		ClassicPasswordActivity setup = Robolectric.buildActivity(ClassicPasswordActivity.class, request.intent).setup().get();
		View keypad = setup.findViewById(R.id.linearClassicView);
		// The first entry only asks for the PIN again, as the re_type_password warning shows; a
		// result is set only after the second entry matches.
		type(keypad, "1234");
		assertEquals(app.getString(R.string.re_type_password), ((TextView) keypad.findViewById(R.id.textWarning)).getText().toString());
		type(keypad, "1234");
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		handBack(settings, request, setup);
		// A PIN is recorded as type 2, and the MD5 text of the digits is stored rather than the
		// digits.
		assertEquals(2, IntPrefs.getInt(app, "type_security", 0));
		assertEquals(Md5Util.md5("1234"), StringPrefs.getString(app, "security", null));

		View pin = slideToUnlock(showLock(app));
		assertEquals(View.VISIBLE, pin.getVisibility());
		type(pin, "4321");
		// A wrong PIN leaves the lock service running and shows wrong_pass.
		assertNull(stopped());
		assertEquals(app.getString(R.string.wrong_pass), ((TextView) pin.findViewById(R.id.textWarning)).getText().toString());
		type(pin, "1234");
		// The right PIN stops LockscreenService, and isUnlocked then reports true.
		assertEquals(LockscreenService.class.getName(), stopped().getComponent().getClassName());
		assertTrue(LockscreenService.isUnlocked(app));
	}

	@Test
	public void patternChosenInTheSettingsUnlocksOnlyWhenRight() {
		// AsyncTasks run at once on the calling thread, so work started by the pattern screens
		// finishes within each idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SecurityActivity settings = Robolectric.setupActivity(SecurityActivity.class);
		click(settings, "securityPattern");
		IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		LockPatternActivityUse setup = Robolectric.buildActivity(LockPatternActivityUse.class, request.intent).setup().get();
		View grid = setup.findViewById(R.id.alp_42447968_view_lock_pattern);
		// The top row and then the right cell of the middle row on the 3 x 3 grid, drawn twice to
		// confirm.
		draw(grid, 3, 0, 0, 0, 1, 0, 2, 1, 2);
		draw(grid, 3, 0, 0, 0, 1, 0, 2, 1, 2);
		handBack(settings, request, setup);
		// A pattern is recorded as type 1.
		assertEquals(1, IntPrefs.getInt(app, "type_security", 0));

		View lockGrid = slideToUnlock(showLock(app)).findViewById(R.id.alp_42447968_view_lock_pattern);
		// Ending at (2,2) instead of (1,2) makes a different pattern, so the lock stays.
		draw(lockGrid, 3, 0, 0, 0, 1, 0, 2, 2, 2);
		assertNull(stopped());
		draw(lockGrid, 3, 0, 0, 0, 1, 0, 2, 1, 2);
		assertEquals(LockscreenService.class.getName(), stopped().getComponent().getClassName());
	}

	@Test
	public void onATrustedWifiTheRingUnlocksWithoutThePin() {
		// A PIN is set, so that off the trusted network the slide has a secret to ask for.
		IntPrefs.putInt(app, "type_security", 2);
		StringPrefs.setString(app, "security", Md5Util.md5("1234"));
		Prefs.setBoolean(app, "key_enable_trusted_wifi", true);
		// Clears the shared database instance, so getInstance builds it again before the Wi-Fi
		// entry is inserted.
		AppDatabase.instance = null;
		AppDatabase.getInstance(app);
		ModelCategory home = new ModelCategory();
		home.setLabel("Home");
		// The trusted network's BSSID is kept in the entry's summary, and the connection below
		// uses the same BSSID.
		home.setSummary("aa:bb:cc:dd:ee:ff");
		AppDatabase.insertWifi(home);
		// Reports a connected Wi-Fi network; the connection info gives SSID Home and the stored
		// BSSID.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setSSID("Home");
		shadowOf(connected).setBSSID("aa:bb:cc:dd:ee:ff");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(connected);

		View lock = showLock(app);
		// The trusted-network result is checked after a screen-on broadcast, which is sent again
		// below once the BSSID changes.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		// On the trusted network the slide leaves the PIN view hidden and stops the lock service
		// at once.
		assertEquals(View.GONE, slideToUnlock(lock).getVisibility());
		assertEquals(LockscreenService.class.getName(), stopped().getComponent().getClassName());

		// another network: the PIN is asked for
		shadowOf(connected).setBSSID("11:22:33:44:55:66");
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		// Only the BSSID changed and the SSID is still Home, so the match is not made by name: the
		// PIN view shows and the lock stays.
		assertEquals(View.VISIBLE, slideToUnlock(lock).getVisibility());
		assertNull(stopped());
	}
}
