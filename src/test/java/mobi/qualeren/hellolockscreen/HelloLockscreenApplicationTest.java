/*
 * Checks what HelloLockscreenApplication.onCreate sets up. It loads static typefaces, measures the
 * screen, writes a first-install time only once, and moves an old rotate interval into the
 * carousel settings. The prefs helper classes must all read and write the default
 * SharedPreferences. Robolectric runs onCreate before each test, so tests that seed preferences
 * call it a second time to see how it reacts.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.qualeren.prefs.BooleanPrefs;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.LongPreferences;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class HelloLockscreenApplicationTest {

	private HelloLockscreenApplication app() {
		return (HelloLockscreenApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void startLoadsFontsAndMeasuresTheScreen() {
		assertNotNull(app());
		assertNotNull(HelloLockscreenApplication.latinTypeface);
		assertNotNull(HelloLockscreenApplication.iosTypeface);
		assertTrue(HelloLockscreenApplication.screenWidth > 0);
		// previewWidth is 30% of the width, truncated: a 480-pixel screen gives 144.
		assertEquals((int) (HelloLockscreenApplication.screenWidth * 0.3f), HelloLockscreenApplication.previewWidth);
		assertTrue(LongPreferences.getLong(app(), "key_time_install", -1) > 0);
		assertFalse(HelloLockscreenApplication.hasHashedPackageName(app()));
	}

	@Test
	public void installTimeIsWrittenOnlyOnce() {
		// A non-default install time is written first; the second onCreate must leave it alone.
		LongPreferences.putLong(app(), "key_time_install", 42L);
		app().onCreate();
		assertEquals(42L, LongPreferences.getLong(app(), "key_time_install", -1));
	}

	@Test
	public void oldRotateIntervalMigratesToTheCarousel() {
		// Seeds 180 under the old key, then reruns onCreate so the migration sees it.
		IntPrefs.putInt(app(), "rotate_interval_min", 180);
		app().onCreate();
		// The old key is zeroed rather than removed; a removal would have returned the -1 default.
		assertEquals(0, IntPrefs.getInt(app(), "rotate_interval_min", -1));
		assertTrue(Prefs.getBoolean(app(), "wallpaperCarousel", false));
		assertEquals("1", StringPrefs.getString(app(), "wallpaperCarouselFrequency", null));
		assertEquals("2", StringPrefs.getString(app(), "wallpaperCarouselSources", null));
	}

	@Test
	public void prefHelpersShareTheDefaultPreferences() {
		StringPrefs.setString(app(), "font", "3");
		IntPrefs.putInt(app(), "count", 7);
		LongPreferences.putLong(app(), "time", 9L);
		Prefs.setBoolean(app(), "flag", true);
		// Reading back through the platform API proves the helpers use the default file and not
		// one of their own.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		assertEquals("3", prefs.getString("font", null));
		assertEquals(7, prefs.getInt("count", 0));
		assertEquals(9L, prefs.getLong("time", 0));
		// The value is written through Prefs and read through BooleanPrefs, so the two boolean
		// helpers must agree.
		assertTrue(BooleanPrefs.getBoolean(app(), "flag", false));
	}
}
