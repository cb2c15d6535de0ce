/*
 * Formats and parses the times shown on the lock screen. It builds a day header in the app's
 * chosen language and a clock time in 12- or 24-hour style from the use24h preference. It tests
 * whether a moment falls on tomorrow and turns a weekday-and-time alarm string into the next
 * matching epoch time. The methods share no state, and each call builds its own SimpleDateFormat.
 */
package mobi.qualeren.hellolockscreen.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mobi.qualeren.hellolockscreen.HelloLockscreenApplication;
import mobi.qualeren.prefs.Prefs;

public final class DateUtils2 {
    public static String formatDayHeader(final long time) {
        SimpleDateFormat simpleDateFormat;
        try {
            // Any exception from the LocaleManager lookup, including the one thrown when it has
            // not been initialised, falls back to English day and month names.
            simpleDateFormat = new SimpleDateFormat("EEEE, dd MMM", LocaleManager.getInstance().getLocale());
        }
        catch (Exception ex) {
            simpleDateFormat = new SimpleDateFormat("EEEE, dd MMM", Locale.ENGLISH);
        }
        return simpleDateFormat.format(time);
    }

    @SuppressLint({ "SimpleDateFormat" })
    public static String formatTime(final Context context, final long time) {
        // A negative time yields null rather than a formatted string.
        if (time < 0L) {
            return null;
        }
        SimpleDateFormat simpleDateFormat;
        // use24h defaults to true, so an unset preference gives "HH:mm", such as 14:05. Otherwise
        // the result looks like "02:05 PM" in the default locale.
        if (Prefs.getBoolean(context, "use24h", true)) {
            simpleDateFormat = new SimpleDateFormat("HH:mm");
        }
        else {
            simpleDateFormat = new SimpleDateFormat("hh:mm aaa");
        }
        return simpleDateFormat.format(time);
    }

    public static boolean isTomorrow(final long time) {
        try {
            final Calendar tomorrow = Calendar.getInstance();
            // The bounds are tomorrow 00:00 and the day after at 00:00,
            // but the current seconds and milliseconds are kept. Both bounds are exclusive.
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);
            final Date start = tomorrow.getTime();
            start.setHours(0);
            start.setMinutes(0);
            final Calendar dayAfter = Calendar.getInstance();
            dayAfter.add(Calendar.DAY_OF_YEAR, 2);
            final Date end = dayAfter.getTime();
            end.setHours(0);
            end.setMinutes(0);
            return time < end.getTime() && time > start.getTime();
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Parses text such as "Mon 07:30", or "Mon 07:30 AM" when the system uses 12-hour time, in the
     * application locale. It returns the epoch millis of that weekday and time, counted from
     * today. Empty text or a parse failure gives -1.
     */
    public static long parseAlarmTime(final Context context, final String text) {
        if (TextUtils.isEmpty(text)) {
            return -1L;
        }
        try {
            SimpleDateFormat simpleDateFormat;
            if (DateFormat.is24HourFormat(context)) {
                simpleDateFormat = new SimpleDateFormat("EEE HH:mm", HelloLockscreenApplication.locale);
            }
            else {
                simpleDateFormat = new SimpleDateFormat("EEE hh:mm aa", HelloLockscreenApplication.locale);
            }
            final Date alarm = simpleDateFormat.parse(text);
            // The parsed Date holds only a weekday and a time, so getDay() gives 0 for Sunday
            // through 6 for Saturday.
            final int alarmDay = alarm.getDay();
            final Calendar calendar = Calendar.getInstance();
            final int today = calendar.getTime().getDay();
            // The day offset wraps modulo 7: today Friday (5) and alarm Monday (1) give (1 - 5 +
            // 7) % 7 = 3. The same weekday gives 0, so the result lands today even if that time
            // has already passed.
            int daysAhead;
            if (today > alarmDay) {
                daysAhead = (alarmDay - today + 7) % 7;
            }
            else {
                daysAhead = (alarmDay - today + 7) % 7;
            }
            calendar.add(Calendar.DATE, daysAhead);
            final Date time = calendar.getTime();
            time.setHours(alarm.getHours());
            time.setMinutes(alarm.getMinutes());
            // Seconds are zeroed, but the milliseconds keep the current value taken from
            // Calendar.getInstance().
            time.setSeconds(0);
            return time.getTime();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -1L;
        }
    }
}
