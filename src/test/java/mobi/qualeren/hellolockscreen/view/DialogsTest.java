/*
 * Checks the app's two dialogs on a bare Activity built with Robolectric. For MessageDialog it
 * covers the switch from progress to message, the title and message texts, and the single OK
 * button. For ProgressPercentDialog it covers the percentage, the count and the bar for a given
 * done and total.
 */
package mobi.qualeren.hellolockscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import mobi.qualeren.hilocker.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * A fresh activity is built for each test instance.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static String text(android.app.Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void messageDialogShowsItsTextsAndOneButton() {
		final MessageDialog dialog = new MessageDialog(activity);
		final AtomicBoolean clicked = new AtomicBoolean();
		// The dialog is shown first so that its content view exists for the lookups and setters
		// below.
		dialog.show();
		dialog.showProgress();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress).getVisibility());
		dialog.showMessage();
		dialog.setTitleText("Language");
		dialog.setMessageText("Restart the app");
		// The listener dismisses the dialog itself, so the final isShowing check holds once the
		// listener has run.
		dialog.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clicked.set(true);
				dialog.dismiss();
			}
		});
		assertEquals(View.GONE, dialog.findViewById(R.id.progress).getVisibility());
		assertEquals("Language", text(dialog, R.id.title));
		assertEquals("Restart the app", text(dialog, R.id.message));
		// In message mode the cancel button is hidden, leaving only OK.
		assertEquals(View.GONE, dialog.findViewById(R.id.btnCancel).getVisibility());
		dialog.findViewById(R.id.btnOk).performClick();
		assertTrue(clicked.get());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void progressPercentDialogShowsShareAndCount() {
		ProgressPercentDialog dialog = new ProgressPercentDialog(activity);
		dialog.show();
		dialog.setTitleText("Deleting");
		dialog.updateProgress(3, 8);
		assertEquals("Deleting", text(dialog, R.id.title));
		// 3 of 8 is 37.5, formatted with two decimals in the default locale, for example 37.50%.
		assertEquals(String.format("%.2f", 37.5f) + "%", text(dialog, R.id.textLeft));
		assertEquals("3/8", text(dialog, R.id.textRight));
		// The bar shows 37, so 37.5 is truncated, not rounded up to 38.
		assertEquals(37, ((ProgressBar) dialog.findViewById(R.id.progressbar)).getProgress());
	}
}
