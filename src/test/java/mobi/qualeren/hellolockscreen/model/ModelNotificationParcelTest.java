/*
 * Checks that a list of ModelNotification rows survives a full Intent parcel round trip. One row
 * has no content PendingIntent and the other carries one, so both cases of the optional intent are
 * read back. Every other field is then compared pairwise with what was sent.
 */
package mobi.qualeren.hellolockscreen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Notifications travel between the listener and the lock screen service as intent extras.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelNotificationParcelTest {

	/**
	 * Type, timestamp and icon are fixed for every row, so only title, text, label, sub text and
	 * the intent differ. The sub text is a pipe-joined string that embeds the package name.
	 */
	private static ModelNotification row(String title, String packageName, String content, PendingIntent open) {
		ModelNotification n = new ModelNotification();
		n.setType(7);
		n.setTitle(title);
		n.setText(packageName);
		n.setLabel(content);
		n.setTimestamp(1234L);
		n.setIconRes(42);
		n.setSubText("0|" + packageName + "|7|null|10001");
		n.setContentIntent(open);
		return n;
	}

	@Test
	public void rowsWithAndWithoutPendingIntentCrossAnIntentWhole() {
		Context app = RuntimeEnvironment.getApplication();
		PendingIntent open = PendingIntent.getActivity(app, 0, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);
		ArrayList<ModelNotification> rows = new ArrayList<>();
		rows.add(row("Anna", "com.chat", "See you at 8", null));
		rows.add(row("Inbox", "com.mail", "2 new messages", open));
		Intent intent = new Intent().putParcelableArrayListExtra("extra_arr_notification", rows);

		// The whole Intent is written rather than only the list, so the extras bundle goes through
		// its own parceling as well.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The parcel is rewound to 0 before reading. Otherwise the read would start where writing
		// ended.
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		// The extras are unparceled with this loader so that ModelNotification's creator class can
		// be found when the list is read.
		received.setExtrasClassLoader(ModelNotification.class.getClassLoader());
		ArrayList<ModelNotification> read = received.getParcelableArrayListExtra("extra_arr_notification");

		assertEquals(2, read.size());
		// The null intent must come back as null without shifting the fields read after it, which
		// the loop below confirms.
		assertNull(read.get(0).getContentIntent());
		assertEquals(open, read.get(1).getContentIntent());
		for (int i = 0; i < 2; i++) {
			ModelNotification sent = rows.get(i), got = read.get(i);
			assertEquals(sent.getTitle(), got.getTitle());
			assertEquals(sent.getText(), got.getText());
			assertEquals(sent.getLabel(), got.getLabel());
			assertEquals(1234L, got.getTimestamp());
			assertEquals(42, got.getIconRes());
			assertEquals(7, got.getType());
			assertEquals(sent.getSubText(), got.getSubText());
		}
	}
}
