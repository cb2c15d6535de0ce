/*
 * Arms and disarms a repeating, inexact wall-clock alarm that broadcasts to CarouselReciver once
 * per carousel interval. Both methods build equal PendingIntents, with the same receiver and
 * request code 0, so cancelCarousel removes whatever scheduleCarousel armed. scheduleCarousel
 * cancels first, then re-arms.
 */
package mobi.qualeren.hellolockscreen.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import mobi.qualeren.hellolockscreen.WallpaperCarouselSettings;
import mobi.qualeren.hellolockscreen.services.CarouselReciver;

public final class AlarmScheduler
{
    public static void scheduleCarousel(Context context) {
        // When the carousel is off, nothing is scheduled and an alarm already armed is left in
        // place.
        if (WallpaperCarouselSettings.isCarouselEnabled()) {
            cancelCarousel(context);
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, CarouselReciver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long interval = WallpaperCarouselSettings.getIntervalMillis();
            // The first broadcast comes one interval from now: a 1,800,000 ms interval fires about
            // 30 minutes out. RTC does not wake a sleeping device, so a broadcast can wait until
            // the device is awake.
            long triggerAt = System.currentTimeMillis() + interval;
            alarmManager.setInexactRepeating(AlarmManager.RTC, triggerAt, interval, pendingIntent);
        }
    }

    public static void cancelCarousel(Context context) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CarouselReciver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }
}
