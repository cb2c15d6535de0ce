/*
 * Builds TextClock views from an attribute set whose time zone is one where it is now about 15:00.
 * It then checks the text after updateTime under the system 12/24-hour setting and under an
 * explicit format24Hour attribute.
 */
package mobi.qualeren.hellolockscreen.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import mobi.qualeren.hilocker.R;

@RunWith(RobolectricTestRunner.class)
public class TextClockTest {

    /** A zone where it is now 15 o'clock. */
    private static String zoneAtThreePm() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Same arithmetic as GreeterTest: at UTC 20, (15 − 20) % 24 = −5, plus 24 gives 19, which
        // is above 14, so it becomes −5 and the zone is GMT-05:00.
        int offset = ((15 - utcHour) % 24 + 24) % 24;
        if (offset > 14) {
            offset -= 24;
        }
        return String.format("GMT%+03d:00", offset);
    }

    private static TextClock clock(Activity activity, String timeFormat, String format24Hour) {
        // The system 12/24-hour setting is written before the clock is made and updated.
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, timeFormat);
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.timeZone, zoneAtThreePm());
        if (format24Hour != null) {
            attrs.addAttribute(R.attr.format24Hour, format24Hour);
        }
        AttributeSet set = attrs.build();
        TextClock clock = new TextClock(activity, set);
        clock.updateTime();
        return clock;
    }

    @Test
    public void defaultFormatsFollowTheSystemSetting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String at24 = clock(activity, "24", null).getText().toString();
        // Either 15 or 16 is accepted because the hour can turn between picking the zone and
        // updateTime; the 12-hour check allows 3 or 4 for the same reason.
        assertTrue(at24, at24.matches("1[56]:\\d\\d"));
        String at12 = clock(activity, "12", null).getText().toString();
        assertTrue(at12, at12.matches("[34]:\\d\\d"));
    }

    @Test
    public void formatAttributeIsReadFromTheLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "kk" formats the hour as 1–24 with two digits, so 15:00 shows as 15.
        String hours = clock(activity, "24", "kk").getText().toString();
        assertTrue(hours, hours.equals("15") || hours.equals("16"));
    }
}
