/*
 * Tests how Greeter chooses its greeting by forcing the local hour through the JVM default time
 * zone, with preferences set per test. Each test starts with the name "Ann" and the month greeting
 * marked done, and afterwards the saved zone is restored so later tests see the real one.
 */
package mobi.qualeren.hellolockscreen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

@RunWith(RobolectricTestRunner.class)
public class GreeterTest {

    /**
     * Captured when JUnit builds the test instance, before greeterAt moves the default zone.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StringPrefs.setString(context, "yourName", "Ann");
        // the month greeting is done, so the first of a month greets like any other day
        Prefs.setBoolean(context, "key_hello_month", true);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** Moves the default time zone so that the local hour is now the given one. */
    private Greeter greeterAt(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Worked example: for hour 7 at UTC 22, (7 − 22) % 24 = −15, plus 24 gives 9, so the zone
        // is GMT+09:00. For hour 13 at UTC 22 the result is 15, which is above 14, so it becomes
        // −9 and the zone is GMT-09:00.
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        if (offset > 14) {
            offset -= 24;
        }
        // %+03d writes the sign and two digits, as in +09 or -09.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        // A fresh Greeter is made after the zone moves, so nothing it computes at construction
        // comes from an earlier zone.
        return new Greeter(context);
    }

    @Test
    public void greetsByTimeOfDayAndName() {
        // Before key_say_nice_day is set, even 6 o'clock gives the nice-day wish; once it is set,
        // 7 o'clock gives the named morning greeting.
        assertEquals("Have a nice day!", greeterAt(6).nextGreeting());
        Prefs.setBoolean(context, "key_say_nice_day", true);
        assertEquals("Good morning, Ann", greeterAt(7).nextGreeting());
        assertEquals("Good afternoon, Ann", greeterAt(13).nextGreeting());
        assertEquals("Good evening, Ann", greeterAt(18).nextGreeting());
        assertEquals("Hello, Ann", new Greeter(context).helloGreeting());
    }

    @Test
    public void aGreetingRestsAfterItsThirdShowing() {
        Prefs.setBoolean(context, "key_say_nice_day", true);
        for (int i = 0; i < 3; i++) {
            assertEquals("Good morning, Ann", greeterAt(8).nextGreeting());
        }
        // This flag is written at the third showing and is what turns the fourth one away.
        assertTrue(Prefs.getBoolean(context, "key_say_good_morning", false));
        // the morning turns back to the early-morning wish
        assertEquals("Have a nice day!", greeterAt(8).nextGreeting());
    }

    @Test
    public void theFirstOfTheMonthGreetsWithTheMonthFromItsFirstShowing() {
        Prefs.setBoolean(context, "key_hello_month", false);
        Greeter greeter = greeterAt(13);
        // as the constructor sets it on the first day of a month
        ReflectionHelpers.setField(greeter, "isMonthStart", true);
        // The expected month name comes from SimpleDateFormat in the default locale at today's
        // date.
        assertEquals("Hello, " + new SimpleDateFormat("MMMM").format(new Date()), greeter.nextGreeting());
    }

    @Test
    public void ownContentReplacesTheGreetingAndNoContentGivesNone() {
        Prefs.setBoolean(context, "defaultContent", false);
        Prefs.setBoolean(context, "yourContent", true);
        StringPrefs.setString(context, "content", "Back by six");
        assertEquals("Back by six", greeterAt(13).nextGreeting());

        Prefs.setBoolean(context, "yourContent", false);
        // With both defaultContent and yourContent off, nextGreeting returns null.
        assertNull(greeterAt(13).nextGreeting());
    }
}
