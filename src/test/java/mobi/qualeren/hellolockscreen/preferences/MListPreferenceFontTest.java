/*
 * Puts a one-row settings fragment into a plain activity and checks MListPreferenceFont end to
 * end. Choosing an entry in its dialog must store the entry's value, and the change listener must
 * then reload the application's latin typeface. commitNow makes the preference screen exist, with
 * its default written, before the test reads the pref. The dialog is then opened from the screen
 * and the main looper is idled before it is fetched.
 */
package mobi.qualeren.hellolockscreen.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mobi.qualeren.hellolockscreen.HelloLockscreenApplication;
import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class MListPreferenceFontTest {

    /** A settings screen holding the main font row, its change reloading the font as settings do. */
    public static class FontSettings extends PreferenceFragment {
        /**
         * Field for the font row so the fragment holds it; the test reaches the row through the
         * screen's item click.
         */
        MListPreferenceFont font;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            font = new MListPreferenceFont(getActivity(), null);
            font.setKey("font");
            font.setTitle(R.string.font);
            font.setDialogTitle(R.string.font);
            font.setEntries(R.array.listEntriesFont);
            font.setEntryValues(R.array.listValuesFont);
            // Written to the pref once the row is attached, which is why "11" is read back right
            // after the commit.
            font.setDefaultValue("11");
            font.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Reloading here makes the typeface change follow every accepted choice.
                    // Returning true lets the new value be persisted.
                    HelloLockscreenApplication.reloadLatinFont(getActivity());
                    return true;
                }
            });
            screen.addPreference(font);
            setPreferenceScreen(screen);
        }
    }

    @Test
    public void mainFontChosenFromTheListIsStoredAndLoaded() {
        // AsyncTask work runs at once on the calling thread, so anything it loads is done before
        // the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FontSettings settings = new FontSettings();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        assertEquals("11", StringPrefs.getString(activity, "font", null));

        // Position 0 is the screen's only row, the font row. The click opens its dialog, which
        // appears once the looper idles.
        settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        assertEquals(18, list.getAdapter().getCount());
        // With the stored value "11", the radio at position 11 of the 18 entries is the one shown
        // checked.
        assertTrue(((RadioButton) list.getAdapter().getView(11, null, list).findViewById(R.id.rad)).isChecked());

        // The typeface object is kept so the assert below can require a different instance after
        // the reload.
        Typeface before = HelloLockscreenApplication.latinTypeface;
        // The clicked row's view is passed along with position 4, and value "4" is expected to be
        // stored.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 0);

        assertEquals("4", StringPrefs.getString(activity, "font", null));
        assertNotSame(before, HelloLockscreenApplication.latinTypeface);
    }
}
