/*
 * Robolectric tests of the clock style screen, reached the way a user reaches it: from the
 * clockStyle row of MainActivity's settings. A tapped style is stored as clock_style, marked with
 * a check and rebuilt in the lock screen's header. Unpaid taps sometimes get the upgrade dialog
 * instead. The chosen colour and font reach both the list row and the lock screen. Premium
 * ownership is faked through InAppBillingService and picked up by BillingHelper.restorePurchases.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.flask.colorpicker.ColorPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import mobi.qualeren.hellolockscreen.services.HelloLockScreenService;
import mobi.qualeren.hellolockscreen.services.LockscreenService;
import mobi.qualeren.hellolockscreen.util.BillingHelper;
import mobi.qualeren.hellolockscreen.view.MessageDialog;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class ClockStyleActivityNewTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by lockScreenHeader, so the lock screen service can be destroyed after each test.
	 */
	private ServiceController<LockscreenService> lock;

	@After
	public void unpaidAndUnlocked() {
		// Resets ownership and destroys the lock screen service, so the next test starts unpaid
		// with no lock screen running.
		InAppBillingService.setOwnedForTest(BillingHelper.SKU_PREMIUM, false);
		BillingHelper.restorePurchases(app);
		if (lock != null) {
			lock.destroy();
		}
	}

	/** Opens the clock styles from the main settings' "clockStyle" row, as a user does. */
	private ClockStyleActivityNew openFromSettings(boolean paid) {
		// restorePurchases runs after the faked ownership is set, so BillingHelper reads the new
		// state.
		InAppBillingService.setOwnedForTest(BillingHelper.SKU_PREMIUM, paid);
		BillingHelper.restorePurchases(app);
		Prefs.setBoolean(app, "key_welcome", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PreferenceFragment settings = (PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.content);
		ListView rows = (ListView) settings.getView().findViewById(android.R.id.list);
		Preference row = settings.findPreference("clockStyle");
		// The row's position depends on the settings layout, so it is found by identity in the
		// adapter rather than fixed.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) == row) {
				rows.performItemClick(null, i, i);
			}
		}
		// The very intent that MainActivity started is used to build the activity, so any extras
		// it carries reach it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		ClockStyleActivityNew activity = Robolectric.buildActivity(ClockStyleActivityNew.class, intent).setup().get();
		assertEquals(paid ? View.GONE : View.VISIBLE, activity.findViewById(R.id.adMode).getVisibility());
		return activity;
	}

	private static void tap(ListView list, int position) {
		// A fresh row view for that position is passed to the click; idling lets the work the
		// click posted run before the test looks.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The keeper sees the screen go off and starts the lock screen; returns the header it shows. */
	private ViewGroup lockScreenHeader() {
		// The keeper service is started first, so it is there to see the screen-off broadcast.
		Robolectric.buildService(HelloLockScreenService.class).create().startCommand(0, 0);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// Builds LockscreenService from the intent the keeper started, and keeps its controller
		// for the cleanup.
		lock = Robolectric.buildService(LockscreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		// The most recently added window is taken as the lock screen.
		return (ViewGroup) windows.getViews().get(windows.getViews().size() - 1).findViewById(R.id.header);
	}

	/** The view classes and ids of a view tree, in order. */
	private static String shape(View view) {
		// Gives the class name, then the id, with children in parentheses, recursively. A
		// FrameLayout with no id holding one TextView with id 5 gives FrameLayout-1(TextView5).
		// Comparing these strings checks that two trees match in structure without comparing the
		// view objects.
		StringBuilder out = new StringBuilder(view.getClass().getSimpleName()).append(view.getId());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append('(').append(shape(((ViewGroup) view).getChildAt(i))).append(')');
			}
		}
		return out.toString();
	}

	@Test
	public void styleTappedByPremiumUserIsStoredMarkedAndShownByTheLockScreen() {
		ClockStyleActivityNew activity = openFromSettings(true);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// There are fifteen styles, and a row's position equals its style number, which the stored
		// value confirms.
		assertEquals(15, list.getAdapter().getCount());

		tap(list, 2);
		assertEquals(2, IntPrefs.getInt(app, "clock_style", -1));
		assertEquals(activity.getString(R.string.applied), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.check).getVisibility());
		// Row 8, which was not chosen, keeps its check invisible rather than gone.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(8, null, list).findViewById(R.id.check).getVisibility());

		// The layout registered for style 2, inflated on its own, is what the header's single
		// child must match.
		View expected = LayoutInflater.from(app).inflate(ClockStyleActivityNew.layoutByStyle.get(2), null);
		ViewGroup header = lockScreenHeader();
		assertEquals(1, header.getChildCount());
		assertEquals(shape(expected), shape(header.getChildAt(0)));
	}

	@Test
	public void unpaidTapKeepsTheOldStyleUnlessTheDrawAllows() {
		ClockStyleActivityNew activity = openFromSettings(false);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		int applied = 0;
		int refused = 0;
		// The 24 taps cycle through positions 0 to 14 and then 0 to 8, so the test fails only if
		// every draw goes the same way.
		for (int i = 0; i < 24; i++) {
			int before = IntPrefs.getInt(app, "clock_style", HelloLockscreenApplication.defaultClockStyle);
			// The dialog count before the tap tells whether this tap opened a new one.
			int dialogs = ShadowDialog.getShownDialogs().size();
			tap(list, i % 15);
			if (ShadowDialog.getShownDialogs().size() > dialogs) {
				MessageDialog donate = (MessageDialog) ShadowDialog.getLatestDialog();
				assertEquals(activity.getString(R.string.upgrade_pro),
						((TextView) donate.findViewById(R.id.title)).getText().toString());
				// A refused tap leaves the stored style as it was.
				assertEquals(before, IntPrefs.getInt(app, "clock_style", before));
				donate.dismiss();
				refused++;
			} else {
				// An allowed tap stores the tapped position as the style.
				assertEquals(i % 15, IntPrefs.getInt(app, "clock_style", -1));
				applied++;
			}
		}
		// the draw lets about one tap in three through
		assertTrue(applied > 0 && refused > 0);
	}

	@Test
	public void colourAndFontChosenAreStoredAndTheLockScreenUsesThem() {
		ClockStyleActivityNew activity = openFromSettings(false);
		// Nothing was tapped, so the default style's keys are used; the colour key is per style,
		// e.g. key_font_picker_2 for style 2.
		int style = HelloLockscreenApplication.defaultClockStyle;

		activity.findViewById(R.id.action_fontColor).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancel stores nothing, so the default -1 comes back.
		assertEquals(-1, IntPrefs.getInt(app, "key_font_picker_" + style, -1));

		activity.findViewById(R.id.action_fontColor).performClick();
		picker = (AlertDialog) ShadowDialog.getLatestDialog();
		ColorPickerView swatches = findPicker(picker.getWindow().getDecorView());
		((ViewGroup) swatches.getChildAt(1)).getChildAt(2).performClick();
		// The swatch clicked just before this has its colour read back from the picker rather than
		// assumed.
		int colour = swatches.getSelectedColor();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(colour, IntPrefs.getInt(app, "key_font_picker_" + style, -1));

		Typeface before = HelloLockscreenApplication.regularTypeface;
		activity.findViewById(R.id.action_fontStyle).performClick();
		ListView fonts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// Idling lets the dialog lay out, so its width is measured.
		shadowOf(Looper.getMainLooper()).idle();
		// wide enough for the font names
		assertTrue(fonts.getWidth() > app.getResources().getDisplayMetrics().widthPixels / 2);
		// Choosing a font replaces the application's shared regularTypeface, which the row and the
		// lock screen both use.
		fonts.performItemClick(fonts.getAdapter().getView(3, null, fonts), 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		Typeface chosen = HelloLockscreenApplication.regularTypeface;
		assertNotSame(before, chosen);

		ListView list = (ListView) activity.findViewById(R.id.listView);
		// The row at position style shows that style, since list positions match style numbers.
		TextView rowDate = (TextView) list.getAdapter().getView(style, null, list).findViewById(R.id.date);
		assertEquals(colour, rowDate.getCurrentTextColor());
		assertSame(chosen, rowDate.getTypeface());

		TextView date = (TextView) lockScreenHeader().findViewById(R.id.date);
		assertEquals(colour, date.getCurrentTextColor());
		assertSame(chosen, date.getTypeface());
	}

	/**
	 * Searches depth-first; the first ColorPickerView found wins, and null comes back when there
	 * is none.
	 */
	private static ColorPickerView findPicker(View view) {
		if (view instanceof ColorPickerView) {
			return (ColorPickerView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ColorPickerView found = findPicker(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
