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
    public static String formatDayHeader(final long n) {
        SimpleDateFormat simpleDateFormat;
        try {
            // If LocaleManager has not been initialised, or resolving the locale fails, English is
            // used. The pattern gives the full day name, a two-digit day and a short month.
            simpleDateFormat = new SimpleDateFormat("EEEE, dd MMM", LocaleManager.getInstance().getLocale());
        }
        catch (Exception ex) {
            simpleDateFormat = new SimpleDateFormat("EEEE, dd MMM", Locale.ENGLISH);
        }
        return simpleDateFormat.format(n);
    }

    @SuppressLint({ "SimpleDateFormat" })
    public static String formatTime(final Context context, final long n) {
        // Only negative values give null. Zero is formatted as the epoch.
        if (n < 0L) {
            return null;
        }
        SimpleDateFormat simpleDateFormat;
        // 24-hour format is the default when the pref is unset.
        if (Prefs.getBoolean2(context, "use24h", true)) {
            simpleDateFormat = new SimpleDateFormat("HH:mm");
        }
        else {
            simpleDateFormat = new SimpleDateFormat("hh:mm aaa");
        }
        return simpleDateFormat.format(n);
    }

    public static boolean isTomorrow(final long n) {
        try {
            final Calendar instance = Calendar.getInstance();
            // Field 6 is DAY_OF_YEAR. The bounds are tomorrow 00:00 and the day after at 00:00,
            // but the current seconds and milliseconds are kept. Both bounds are exclusive.
            instance.add(6, 1);
            final Date time = instance.getTime();
            time.setHours(0);
            time.setMinutes(0);
            final Calendar instance2 = Calendar.getInstance();
            instance2.add(6, 2);
            final Date time2 = instance2.getTime();
            time2.setHours(0);
            time2.setMinutes(0);
            return n < time2.getTime() && n > time.getTime();
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Parses e.g. "Mon 07:30", or "Mon 07:30 AM" on 12-hour devices, in the app locale into an
     * upcoming time in millis. Returns -1 for empty or unparseable input.
     */
    public static long parseAlarmTime(final Context context, final String s) {
        if (TextUtils.isEmpty(s)) {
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
            final Date parse = simpleDateFormat.parse(s);
            // Only the weekday and time of the parsed Date are used. Its date part is not.
            final int day = parse.getDay();
            final Calendar instance = Calendar.getInstance();
            final int day2 = instance.getTime().getDay();
            int n;
            if (day2 > day) {
                n = (day - day2 + 7) % 7;
            }
            else {
                // If the alarm is Wednesday (3) and today is Monday (1), (3 - 1 + 7) % 7 gives 2
                // days ahead. The same weekday gives 0, meaning today.
                n = (day - day2 + 7) % 7;
            }
            instance.add(5, n);
            final Date time = instance.getTime();
            time.setHours(parse.getHours());
            time.setMinutes(parse.getMinutes());
            // Seconds are zeroed but milliseconds keep the current value.
            time.setSeconds(0);
            return time.getTime();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return -1L;
        }
    }
}
