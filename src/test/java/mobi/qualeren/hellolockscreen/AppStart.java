/*
 * Runs the real start path as a test and reports what the screen shows instead of asserting
 * anything, so it fails only when something throws.
 */
package mobi.qualeren.hellolockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mobi.qualeren.hellolockscreen.weather.WeatherService;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.standin.WeatherStandInServer;

/**
 * Starts the app as Android does, with Robolectric as the host: the Application, then the
 * launcher activity (and the screen it hands on to). Prints the screen's texts and saves it as
 * target/start-screen.png. The weather stand-in server runs meanwhile, with the app's weather
 * setting pointed at it. Run on its own: mvn -B test -Dtest=AppStart
 * (add -DsetupDone=true to start as a user who has finished the setup wizard).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application started: " + app.getClass().getName());
		WeatherStandInServer weather = WeatherStandInServer.start(0);
		// Written before any activity starts, so WeatherService builds its request addresses
		// against the local server from WeatherStandInServer.
		StringPrefs.setString(app, WeatherService.KEY_SERVER, weather.getUrl());
		System.out.println("Weather stand-in server: " + weather.getUrl());
		if (Boolean.getBoolean("setupDone")) {
			Prefs.setBoolean(app, "key_welcome", false);
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// An app with no launcher activity ends the run quietly instead of failing.
		if (intent == null) {
			System.out.println("No launcher activity in the manifest yet.");
			return;
		}
		Activity activity = null;
		// Follows each activity that starts another one straight away, and stops when one starts
		// nothing or its intent names no component; activity ends as the last one started.
		while (intent != null && intent.getComponent() != null) {
			// asSubclass throws ClassCastException if the named class is not an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("Activity started: " + type.getName());
			// setup drives create, start, postCreate and resume, then makes the window visible, so
			// the decor view is measured and laid out before it is drawn.
			activity = Robolectric.buildActivity(type, intent).setup().get();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("The screen shows:");
		printTexts(root);
		// The qualifiers fix a 360x640 dp screen at xhdpi, two px per dp, which is 720x1280 px,
		// and this bounds the decor view's size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks depth-first. A view that is invisible or gone is skipped together with all its
	 * children; every TextView with text, buttons included, prints one indented line.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
