/*
 * Robolectric test that the name and own text typed into ContentDisplayActivity's settings reach
 * Greeter and the rows' titles. In order, the list rows are the name, the own text, the greetings
 * switch and the own-text switch.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.qualeren.hellolockscreen.util.Greeter;
import mobi.qualeren.hilocker.R;

@RunWith(RobolectricTestRunner.class)
public class ContentDisplayActivityTest {

	/** Taps the row at position, types text into its dialog and presses OK; returns the row. */
	private View edit(ListView list, int position, String text) {
		View row = list.getAdapter().getView(position, null, list);
		// Clicking the row opens the preference's dialog, which the next lines fill in and confirm
		// with the screen's own OK button.
		list.performItemClick(row, position, 0);
		EditTextPreference pref = (EditTextPreference) list.getAdapter().getItem(position);
		pref.getEditText().setText(text);
		pref.getDialog().findViewById(R.id.btnOk).performClick();
		// Idling lets the work posted by OK finish before the row is read back.
		shadowOf(Looper.getMainLooper()).idle();
		// a recycled row, as the list hands it back after the change
		return list.getAdapter().getView(position, row, list);
	}

	@Test
	public void nameAndOwnTextReachTheGreeter() {
		ContentDisplayActivity activity = Robolectric.buildActivity(ContentDisplayActivity.class).setup().get();
		ListView list = ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content)).getListView();

		View nameRow = edit(list, 0, "Ann");
		// Greeter reads the stored name, so Ann gives Hello, Ann, and the name row's title shows
		// the same greeting.
		assertEquals("Hello, Ann", new Greeter(activity).helloGreeting());
		assertEquals("Hello, Ann", ((TextView) nameRow.findViewById(R.id.title)).getText().toString());

		View textRow = edit(list, 1, "Be kind");
		assertEquals("Be kind", ((TextView) textRow.findViewById(R.id.title)).getText().toString());
		list.performItemClick(null, 2, 0); // greetings off
		list.performItemClick(null, 3, 0); // own text on
		// With greetings off and own text on, nextGreeting returns the own text.
		assertEquals("Be kind", new Greeter(activity).nextGreeting());
	}
}
