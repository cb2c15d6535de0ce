/*
 * Before each test, opens FloatingActionButtonFont's font chooser on a bare activity, takes the
 * newest dialog from ShadowDialog, and records every style the button reports through its
 * OnFontChangeListener. The tests check the chooser's rows and what happens on a pick or a cancel.
 * A pick must save the choice in the "font" string preference and report it. A cancel must save
 * nothing but still report once.
 */
package mobi.qualeren.hellolockscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class FloatingActionButtonFontTest {

    private Activity activity;
    private final List<Integer> reported = new ArrayList<Integer>();
    private Dialog dialog;
    private ListView list;

    @Before
    public void openChooser() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The name is set so each row previews "Hello, Ann".
        StringPrefs.setString(activity, "yourName", "Ann");
        FloatingActionButtonFont button = new FloatingActionButtonFont(activity);
        button.setOnFontChangeListener(new FloatingActionButtonFont.OnFontChangeListener() {
            @Override
            public void onFontChanged(int style) {
                reported.add(style);
            }
        });
        button.showFontChooser();
        // getLatestDialog returns the last dialog shown, which is the chooser just opened.
        dialog = ShadowDialog.getLatestDialog();
        list = (ListView) dialog.findViewById(R.id.listView);
    }

    @Test
    public void chosenFontIsStoredAndReported() {
        assertEquals(18, list.getAdapter().getCount());
        // With no "font" preference saved, row 11 is the one shown as checked.
        View current = list.getAdapter().getView(11, null, list);
        assertEquals("Hello, Ann", ((TextView) current.findViewById(R.id.text)).getText().toString());
        assertTrue(((RadioButton) current.findViewById(R.id.rad)).isChecked());

        // Clicking row 3 must store "3" as a string, report 3 once and close the dialog; idle runs
        // the work the click posted.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("3", StringPrefs.getString(activity, "font", null));
        assertEquals(1, reported.size());
        assertEquals(3, (int) reported.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelledChoiceStoresNothing() {
        dialog.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(StringPrefs.getString(activity, "font", null));
        assertEquals(1, reported.size());
        // A cancel reports −1 as the style.
        assertEquals(-1, (int) reported.get(0));
    }
}
