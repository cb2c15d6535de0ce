/*
 * Robolectric tests that SetupActivity3's background shows the wallpaper chosen in preferences. A
 * built-in drawable is chosen by its number and a picture file by its path, and default_wall4
 * shows when nothing is chosen or the file is gone. Images are compared by their centre pixel.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The middle colour of the wallpaper the setup screen shows once Glide has loaded it. */
	private int shownColour() throws InterruptedException {
		// A fresh activity is built on each call, so it reads the preferences as they are now.
		SetupActivity3 activity = Robolectric.buildActivity(SetupActivity3.class).setup().get();
		// Waits at most 200 rounds of 20 ms, about 4 s. Sleeping lets the image loader's threads
		// work, and idling the main looper delivers their result. If no drawable arrives, the cast
		// below fails with a NullPointerException.
		for (int i = 0; i < 200 && activity.backgroundView.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap shown = ((BitmapDrawable) activity.backgroundView.getDrawable()).getBitmap();
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	private int colourOf(int drawable) {
		Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(), drawable);
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void showsTheChosenBuiltInWallpaper() throws Exception {
		assertEquals(colourOf(R.drawable.default_wall4), shownColour());
		StringPrefs.setString(app, "key_wall_selected_schedule", "10008");
		assertEquals(colourOf(R.drawable.default_wall8), shownColour());
	}

	@Test
	public void showsTheChosenPictureFileOrTheDefaultWhenItIsGone() throws Exception {
		File file = new File(app.getFilesDir(), "wall.png");
		Bitmap red = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// With the local flag false, the selected value is taken as a file path.
		Prefs.setBoolean(app, "key_wall_local_schedule", false);
		StringPrefs.setString(app, "key_wall_selected_schedule", file.getPath());
		assertEquals(Color.RED, shownColour());
		// Deleting the file makes the same setting fall back to default_wall4.
		file.delete();
		assertEquals(colourOf(R.drawable.default_wall4), shownColour());
	}
}
