/*
 * Picks the greeting line for the lock screen from the hour and day captured at construction and
 * from counters and flags stored in preferences. nextGreeting tries, in order, a month greeting on
 * the 1st, then "have a nice day", then good morning, afternoon or evening. Each of these is shown
 * until a shared counter reaches 3. If none applies, it picks at random among hi, hello and the
 * user's own text. Finishing one of the four period greetings sets its flag and clears the other
 * three, so the others become eligible again. helloGreeting bypasses all of this.
 */
package mobi.qualeren.hellolockscreen.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import mobi.qualeren.hilocker.R;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

public final class Greeter {
    /**
     * The calendar and the time-of-day flags are set only in the constructor, so a long-lived
     * Greeter keeps the classification of the moment it was made.
     */
    private Calendar calendar;
    private Context context;
    /**
     * Holds the last text returned by nextGreeting or helloGreeting.
     */
    private String greeting;
    private boolean isAfternoon;
    private boolean isEarlyMorning;
    private boolean isEvening;
    private boolean isMonthStart;
    private boolean isMorning;

    public Greeter(final Context context) {
        // Only the application context is kept, so a Greeter does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.calendar = Calendar.getInstance();
        // isMonthStart is true only on the first day of the month.
        if (this.calendar.get(Calendar.DAY_OF_MONTH) == 1) {
            this.isMonthStart = true;
        }
        else {
            this.isMonthStart = false;
        }
        // Hours 5–9 set both early morning and morning. Hours 10–11, 16
        // and 21–4 leave every flag false, which leads to the random greeting.
        final int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour <= 9) {
            this.isEarlyMorning = true;
            this.isMorning = true;
            this.isAfternoon = false;
            this.isEvening = false;
        }
        else if (hour >= 12 && hour <= 15) {
            this.isEarlyMorning = false;
            this.isMorning = false;
            this.isAfternoon = true;
            this.isEvening = false;
        }
        else if (hour >= 17 && hour <= 20) {
            this.isEarlyMorning = false;
            this.isMorning = false;
            this.isAfternoon = false;
            this.isEvening = true;
        }
    }

    /**
     * Each flag marks its greeting as finished. While the flag is true, that branch of
     * nextGreeting is skipped, until another period's greeting completes and clears it.
     */
    private void setSayGoodAfternoon(final boolean b) {
        Prefs.setBoolean(this.context, "key_say_good_afternoon", b);
    }

    private void setSayGoodEvening(final boolean b) {
        // This key string must stay identical to the one read in nextGreeting's evening branch.
        Prefs.setBoolean(this.context, "key_say_good_eveving", b);
    }

    private void setSayGoodMorning(final boolean b) {
        Prefs.setBoolean(this.context, "key_say_good_morning", b);
    }

    private void setSayNiceDay(final boolean b) {
        Prefs.setBoolean(this.context, "key_say_nice_day", b);
    }

    /**
     * Checks the device default language, not the locale chosen through LocaleManager. Both "in"
     * and "id" are listed because Java has used both codes for Indonesian.
     */
    private static boolean isSupportedLanguage() {
        try {
            final String language = Locale.getDefault().getLanguage();
            return "vi".equals(language) || "en".equals(language) || "de".equals(language) || "sv".equals(language)
                    || "fr".equals(language) || "ru".equals(language) || "pt".equals(language) || "it".equals(language)
                    || "id".equals(language) || "in".equals(language) || "no".equals(language) || "es".equals(language);
        }
        catch (Exception ex) {
            return false;
        }
    }

    @SuppressLint({"SimpleDateFormat"})
    public final String nextGreeting() {
        // With both content sources off, there is no greeting at all and the result is null.
        final boolean defaultContent = Prefs.getBoolean(this.context, "defaultContent", true);
        final boolean yourContent = Prefs.getBoolean(this.context, "yourContent", false);
        if (!defaultContent && !yourContent) {
            return null;
        }
        if (defaultContent) {
            // Every timed greeting shares this counter, and a stored value above 3 is read as 0.
            int n = IntPrefs.getInt(this.context, "key_count_show_say_hello", 0);
            if (n > 3) {
                n = 0;
            }
            // An empty stored name still leaves a trailing comma and space, giving "Good morning,
            // ".
            final String nameSuffix = ", " + StringPrefs.getString(this.context, "yourName", "");
            final Resources resources = this.context.getResources();
            if (this.isMonthStart && !Prefs.getBoolean(this.context, "key_hello_month", false)) {
                ++n;
                // The month name comes from the default locale, giving for example "Hello, March".
                final String month = new SimpleDateFormat("MMMM").format(new Date(System.currentTimeMillis()));
                this.greeting = resources.getString(R.string.hello) + ", " + month;
                // The month greeting is done after its third showing.
                if (n == 3) {
                    Prefs.setBoolean(this.context, "key_hello_month", true);
                }
            }
            else if (this.isEarlyMorning && !Prefs.getBoolean(this.context, "key_say_nice_day", false) && isSupportedLanguage()) {
                ++n;
                this.greeting = resources.getString(R.string.have_a_nice_day);
                if (n == 3) {
                    this.setSayNiceDay(true);
                    this.setSayGoodMorning(false);
                    this.setSayGoodAfternoon(false);
                    this.setSayGoodEvening(false);
                    // Resetting n makes the next greeting count its three showings from zero.
                    n = 0;
                }
            }
            else if (this.isMorning && !Prefs.getBoolean(this.context, "key_say_good_morning", false)) {
                ++n;
                this.greeting = resources.getString(R.string.goodmorning) + nameSuffix;
                if (n == 3) {
                    this.setSayNiceDay(false);
                    this.setSayGoodMorning(true);
                    this.setSayGoodAfternoon(false);
                    this.setSayGoodEvening(false);
                    n = 0;
                }
            }
            else if (this.isAfternoon && !Prefs.getBoolean(this.context, "key_say_good_afternoon", false)) {
                ++n;
                this.greeting = resources.getString(R.string.goodafternoon) + nameSuffix;
                if (n == 3) {
                    this.setSayNiceDay(false);
                    this.setSayGoodMorning(false);
                    this.setSayGoodAfternoon(true);
                    this.setSayGoodEvening(false);
                    n = 0;
                }
            }
            else if (this.isEvening && !Prefs.getBoolean(this.context, "key_say_good_eveving", false)) {
                ++n;
                this.greeting = resources.getString(R.string.goodevening) + nameSuffix;
                if (n == 3) {
                    this.setSayNiceDay(false);
                    this.setSayGoodMorning(false);
                    this.setSayGoodAfternoon(false);
                    this.setSayGoodEvening(true);
                    n = 0;
                }
            }
            else {
                // The user's own content is only a candidate when it is enabled.
                int choices;
                if (yourContent) {
                    choices = 3;
                }
                else {
                    choices = 2;
                }
                // With 2 choices only "hi" and "hello" can be chosen.
                final int choice = new Random().nextInt(choices);
                if (choice == 0) {
                    this.greeting = resources.getString(R.string.hi) + nameSuffix;
                }
                else if (choice == 1) {
                    this.greeting = resources.getString(R.string.hello) + nameSuffix;
                }
                else if (choice == 2) {
                    // If no "content" preference is stored, the undefine string resource is used.
                    this.greeting = StringPrefs.getString(this.context, "content", this.context.getString(R.string.undefine));
                }
            }
            // The counter is stored after every default-content call. A random pick leaves it as
            // read, apart from the reset of values above 3.
            IntPrefs.putInt(this.context, "key_count_show_say_hello", n);
            return this.greeting;
        }
        // Only user content is enabled here, so the stored text is returned.
        this.greeting = StringPrefs.getString(this.context, "content", this.context.getString(R.string.undefine));
        return this.greeting;
    }

    /**
     * Gives "Hello, <name>" without touching any counter or flag.
     */
    public final String helloGreeting() {
        final Resources resources = this.context.getResources();
        final String nameSuffix = ", " + StringPrefs.getString(this.context, "yourName", "");
        this.greeting = resources.getString(R.string.hello) + nameSuffix;
        return this.greeting;
    }
}
