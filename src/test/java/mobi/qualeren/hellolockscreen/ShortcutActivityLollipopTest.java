/*
 * Checks that choices made in the shortcut settings reach the lock screen in two unlock styles.
 * Style "2" shows the IOSSettings fragment for slide text, font colour and font, and style "1"
 * shows two corner shortcut rows filled through AppPickerActivity. openShortcuts stores the style
 * and then follows MoreOptionsActivityTest's route from the main settings to
 * ShortcutActivityLollipop, so the style is in place before the activity is built. showLock then
 * reports the screen going off to HelloLockScreenService, runs the LockscreenService it starts and
 * lays out the newest window so the lock's views can be read. TestApps supplies the single
 * launcher app, Mail.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;
import mobi.qualeren.hellolockscreen.services.LockscreenService;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityLollipopTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Fresh singletons and an inline AsyncTask executor come first, then Mail as the only
		// launcher app; key_welcome false marks the setup as done.
		TestApps.setUp();
		TestApps.installLauncherApp(app, "com.example.mail", "Mail");
		Prefs.setBoolean(app, "key_welcome", false);
	}

	/** The main settings' shortcut row in the given unlock style. */
	private Activity openShortcuts(String style) {
		StringPrefs.setString(app, "unlockStyle", style);
		Intent intent = MoreOptionsActivityTest.openFromMain("shortcut");
		// The route from the main settings must land on ShortcutActivityLollipop, whichever style
		// is stored.
		assertEquals(ShortcutActivityLollipop.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ShortcutActivityLollipop.class, intent).setup().get();
	}

	/** Turns the screen off as the keeper sees it and returns the lock screen's window view. */
	private View showLock() {
		// HelloLockScreenService is created and started first so that it is there to receive the
		// SCREEN_OFF broadcast; idling the main looper delivers it.
		Robolectric.buildService(HelloLockScreenService.class).create().startCommand(0, 0);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// The keeper must answer by starting LockscreenService, and that intent is then run
		// through a real service so that its window gets added.
		Intent lock = shadowOf(app).getNextStartedService();
		assertEquals(LockscreenService.class.getName(), lock.getComponent().getClassName());
		Robolectric.buildService(LockscreenService.class, lock).create().startCommand(0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
				app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		// The last view added to the window manager is taken as the lock's root.
		View root = views.get(views.size() - 1);
		// Measuring and laying it out at 720 by 1280 gives the children real sizes before views
		// and drawables are looked up.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return root;
	}

	@Test
	public void iosSettingsReachTheSlideTextOfTheLockInStyle2() {
		Activity shortcuts = openShortcuts("2");
		// Style "2" places an IOSSettings fragment in R.id.content.
		PreferenceFragment ios = (PreferenceFragment) shortcuts.getFragmentManager().findFragmentById(R.id.content);
		assertTrue(ios instanceof IOSSettings);

		MoreOptionsActivityTest.click(ios, "slidetoContent");
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText text = (EditText) dialog.findViewById(R.id.etext);
		text.setText("");
		dialog.findViewById(R.id.btnOk).performClick();
		// An empty text stores nothing and leaves the dialog open.
		assertTrue(dialog.isShowing()); // nothing to store
		text.setText("Swipe me");
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals("Swipe me", ios.findPreference("slidetoContent").getTitle());

		MoreOptionsActivityTest.click(ios, "fontColorIOS");
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Child 1 of the picker's view is taken as the first row of hues, and its first cell is
		// red, which the lock later shows as 0xFFFF0000.
		ViewGroup firstRow = (ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1);
		firstRow.getChildAt(0).performClick(); // the first hue: red
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// iosTypeface is a static field, so keeping the old reference shows whether choosing font
		// 4 replaced it.
		Typeface before = HelloLockscreenApplication.iosTypeface;
		MoreOptionsActivityTest.click(ios, "fontIOS");
		ListView fonts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// Item 4 is clicked with the view the adapter builds for that position, and the choice is
		// stored as the string "4".
		fonts.performItemClick(fonts.getAdapter().getView(4, null, fonts), 4, 0);
		assertEquals("4", StringPrefs.getString(app, "fontIOS", null));
		assertNotSame(before, HelloLockscreenApplication.iosTypeface);

		TextView slide = (TextView) showLock().findViewById(R.id.textSlideToUnLock);
		assertEquals(View.VISIBLE, slide.getVisibility());
		// The lock shows the stored text after a "> " prefix.
		assertEquals("> Swipe me", slide.getText().toString());
		assertEquals(0xFFFF0000, slide.getCurrentTextColor());
		// assertSame requires the lock to use the very Typeface object chosen in the settings, not
		// an equal copy.
		assertSame(HelloLockscreenApplication.iosTypeface, slide.getTypeface());
	}

	@Test
	public void cornerShortcutsPickedInTheLStyleReachTheLock() {
		Activity shortcuts = openShortcuts("1");
		// Style "1" has no fragment; its two corner rows live in shortcutList.
		assertNull(shortcuts.getFragmentManager().findFragmentById(R.id.content));
		ViewGroup rows = (ViewGroup) shortcuts.findViewById(R.id.shortcutList);
		assertEquals(2, rows.getChildCount());
		// Position 0 in the picker is the "none" entry and position 1 is Mail, the only installed
		// app.
		pick(shortcuts, rows.getChildAt(0), 1); // Mail
		pick(shortcuts, rows.getChildAt(1), 0); // none
		assertEquals("com.example.mail", StringPrefs.getString(app, "key_shortcut_0_lollipop", null));
		assertEquals("none", StringPrefs.getString(app, "key_shortcut_1_lollipop", null));

		// The icon is set only now, before the lock is shown, so its blue colour can only come
		// from the chosen package.
		shadowOf(app.getPackageManager()).setApplicationIcon("com.example.mail", new ColorDrawable(Color.BLUE));
		View lock = showLock();
		ImageView camera = (ImageView) lock.findViewById(R.id.camera);
		assertEquals(View.VISIBLE, camera.getVisibility());
		// the app's icon, drawn at the size an app (not the default camera) gets
		BitmapDrawable icon = (BitmapDrawable) ((LayerDrawable) camera.getDrawable().getCurrent()).getDrawable(1);
		assertEquals(app.getResources().getDimensionPixelSize(R.dimen.shortcut_size_large), icon.getBitmap().getWidth());
		// The second corner was set to "none", so the phone view is not visible.
		assertTrue(lock.findViewById(R.id.phone).getVisibility() != View.VISIBLE);
	}

	private void pick(Activity shortcuts, View row, int gridPosition) {
		// The row's click starts AppPickerActivity for a result. The picker is built from that
		// same intent, and TestApps.idle loads its app list. The picker's result code and intent
		// are then handed back to the shortcuts activity.
		row.performClick();
		ShadowActivity.IntentForResult request = shadowOf(shortcuts).getNextStartedActivityForResult();
		AppPickerActivity picker = Robolectric.buildActivity(AppPickerActivity.class, request.intent).setup().get();
		TestApps.idle();
		((GridView) picker.findViewById(R.id.listApp)).performItemClick(null, gridPosition, 0);
		shadowOf(shortcuts).receiveResult(request.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}
}
