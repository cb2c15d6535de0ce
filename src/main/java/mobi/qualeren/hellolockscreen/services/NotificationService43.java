/*
 * A notification listener that feeds the lock screen. While LockscreenService.running is set, each
 * posted or removed clearable notification is converted by toModelNotification and sent to
 * LockscreenService as an intent extra. A receiver registered in onCreate lets the app request the
 * whole active list, cancel notifications, and start the incoming-call screen on screen-on when an
 * alarm app is in front. Non-clearable notifications from the messaging and alarm sets start and
 * end that call screen, and incomingCallActive is shared between startIncomingCallScreen and
 * sendIncomingCallBroadcast. When the lock screen is not running, a pending in-call request is
 * served by firing the call notification's content intent.
 */
package mobi.qualeren.hellolockscreen.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;

import mobi.qualeren.hellolockscreen.SecuritySettings;
import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.ModelNotification;
import mobi.qualeren.hellolockscreen.util.AnalyticsTrackers;
import mobi.qualeren.hellolockscreen.util.AppUtils;

@SuppressLint("NewApi")
@TargetApi(18)
public class NotificationService43 extends NotificationListenerService
{

    private PackageManager packageManager;
    private AppDatabase appInfoCache;

    /**
     * Packages whose non-clearable notifications are treated as an ongoing call: posting one
     * starts the call screen, and removing one ends it.
     */
    public final static HashSet<String> messagingApps;

    static
    {
        messagingApps = new HashSet<>();
        messagingApps.add("com.whatsapp");
        messagingApps.add("com.viber.voip");
        messagingApps.add("jp.naver.line.android");
        messagingApps.add("com.tencent.mm");
        messagingApps.add("com.kakao.talk");
        messagingApps.add("com.google.android.talk");
        messagingApps.add("com.google.android.talk");
        messagingApps.add("com.sgiggle.production");
        messagingApps.add("com.skype.raider");
        messagingApps.add("com.imo.android.imoim");
        messagingApps.add("com.zing.zalo");
        messagingApps.add("com.gogii.textplus");
        messagingApps.add("kik.android");
        messagingApps.add("com.oovoo");
        messagingApps.add("com.sec.chaton");
        messagingApps.add("com.bbm");
        messagingApps.add("org.telegram.messenger");
        messagingApps.add("ch.bitspin.timely");
    }

    /**
     * Packages checked against the foreground app on screen-on, and on removal of a non-clearable
     * notification to end the call screen.
     */
    public final static HashSet<String> alarmClockApps;

    static
    {
        alarmClockApps = new HashSet<>();
        alarmClockApps.add("com.malangstudio.alarmmon");
        alarmClockApps.add("com.apalon.myclockfree");
        alarmClockApps.add("com.andronicus.ledclock");
        alarmClockApps.add("com.vp.alarmClockPlusDock");
        alarmClockApps.add("com.macropinch.axe");
        alarmClockApps.add("com.kog.alarmclock");
        alarmClockApps.add("com.ihandysoft.alarmclock");
        alarmClockApps.add("com.apalon.myclock");
        alarmClockApps.add("com.rosamaria.svegliaparlante");
        alarmClockApps.add("com.timy.alarmclock");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        IntentFilter filterNotification = new IntentFilter();
        filterNotification.addAction("action_remove_notification");
        filterNotification.addAction("action_request_list_notification");
        filterNotification.addAction(Intent.ACTION_SCREEN_ON);
        filterNotification.addAction(Intent.ACTION_SCREEN_OFF);
        // On newer platforms the receiver is registered as not exported; before that, senders must
        // hold the permission whose name is built from this package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(notificationReceiver, filterNotification, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(notificationReceiver, filterNotification, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        packageManager = getPackageManager();
        appInfoCache = AppDatabase.getInstance(getApplicationContext());
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        try
        {
            // ask the framework through reflection to trim this process's memory
            try
            {
                // Looks up framework classes and methods by name. Any missing class or method
                // throws, is caught below, and leaves only the Glide memory clear to run.
                Class<?> threadClazz = Class.forName("android.app.ActivityThread");
                Class<?> appThreadClazz = Class.forName("android.app.IApplicationThread");
                Method currentActivityThread = threadClazz.getMethod("currentActivityThread");
                Method getApplicationThread = threadClazz.getMethod("getApplicationThread");
                Object current = currentActivityThread.invoke(null);
                Object appThread = getApplicationThread.invoke(current);
                Method m = appThreadClazz.getMethod("scheduleTrimMemory", int.class);
                // TRIM_MEMORY_COMPLETE is the strongest trim level, delivered to this process's
                // own components.
                m.invoke(appThread, ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            }
            catch (NoSuchMethodError e)
            {
                e.printStackTrace();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }

            // Runs even when the reflective call fails, because both inner catches are inside the
            // outer try.
            Glide.get(getApplicationContext()).clearMemory();
        }
        catch (Exception e)
        {}
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Wrapped because unregistering a receiver that is not registered throws.
            unregisterReceiver(notificationReceiver);
        }
        catch (Exception e)
        { }
    }

    /**
     * Static so that sendIncomingCallBroadcast, which NotificationService also calls, can reset
     * it. It is true from starting the call screen until the broadcast that ends it.
     */
    private static boolean incomingCallActive = false;

    private void startIncomingCallScreen()
    {
        incomingCallActive = true;
        Intent intentStartService = new Intent(NotificationService43.this.
                getApplicationContext(), LockscreenService.class);
        intentStartService.setAction("action_incoming_start");
        startService(intentStartService);
    }

    public static void sendIncomingCallBroadcast(Context context)
    {
        incomingCallActive = false;
        // The flag is cleared in every case, but the broadcast is sent only when SecuritySettings
        // reports security enabled.
        if (SecuritySettings.isSecurityEnabled(context))
        {
            Intent intent = new Intent();
            intent.setAction("action_start_lockscreen_incoming_call");
            context.sendBroadcast(intent);
        }
    }

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            try
            {
                // Removal requests must carry extras; an intent with no extras falls through to
                // the later branches.
                if (intent.getExtras() != null && "action_remove_notification".equals(intent.getAction()))
                {
                    if (!intent.hasExtra("extra_remove_notification")) return;
                    Bundle arguments = intent.getExtras();
                    ArrayList<ModelNotification> notifications = arguments.getParcelableArrayList("extra_remove_notification");
                    if (notifications != null)
                    {
                        // On newer platforms a notification is cancelled by the key stored in
                        // subText. Older ones use the package, tag and id stored in text, bigText
                        // and type, mirroring how toModelNotification fills these fields.
                        if (AppUtils.isLollipopOrLater())
                        {
                            for (ModelNotification notification : notifications)
                                cancelNotification(notification.getSubText());
                        }
                        else
                        {
                            for (ModelNotification notification : notifications)
                                cancelNotification(notification.getText(), notification.getBigText(), notification.getType());
                        }
                    }
                }
                else if ("action_request_list_notification".equals(intent.getAction()))
                {

                    // The list is built only while the lock screen runs, since LockscreenService
                    // is the only receiver of it.
                    if (!LockscreenService.running) return;

                    try
                    {
                        StatusBarNotification[] arrayStatusBarNotification = getActiveNotifications();
                        if (arrayStatusBarNotification != null && arrayStatusBarNotification.length > 0)
                        {
                            ArrayList<ModelNotification> modelNotifications = new ArrayList<>();
                            // Walks the active array from last to first, so the output list starts
                            // with the array's last entry.
                            for (int i = arrayStatusBarNotification.length - 1; i >= 0; i--)
                            {

                                StatusBarNotification statusBarNotification = arrayStatusBarNotification[i];

                                ModelNotification notification = toModelNotification(statusBarNotification, false);
                                if (notification != null)
                                {
                                    if (AppUtils.isLollipopOrLater())
                                    {
                                        // skip notifications that duplicate one already collected
                                        boolean duplicate = false;
                                        try
                                        {
                                            // The loop does not stop at a match; the flag simply
                                            // stays true.
                                            for (int j = modelNotifications.size() - 1; j >= 0; j--)
                                            {
                                                // A candidate is a duplicate if any kept entry has
                                                // the same key, the same package (held in text), or
                                                // a label matched by isStringContained. So on this
                                                // path at most one notification per package
                                                // survives. Example: two from one app keep only the
                                                // first one visited.
                                                if (AppUtils.isStringEqual(modelNotifications.get(j).getSubText(), notification.getSubText()) ||
                                                        AppUtils.isStringContained(modelNotifications.get(j).getLabel(), notification.getLabel()) ||
                                                        AppUtils.isStringEqual(modelNotifications.get(j).getText(), notification.getText())
                                                        )
                                                    duplicate = true;
                                            }
                                        }
                                        catch (Exception e)
                                        { }
                                        if (!duplicate)
                                            modelNotifications.add(notification);
                                    }
                                    else
                                        modelNotifications.add(notification);
                                }


                            }
                            // Nothing is sent when every notification was filtered out or treated
                            // as a duplicate.
                            if (modelNotifications.size() > 0)
                            {
                                Intent intentStartService = new Intent(NotificationService43.this.getApplicationContext(), LockscreenService.class);
                                intentStartService.putParcelableArrayListExtra("extra_arr_notification", modelNotifications);
                                startService(intentStartService);
                            }
                        }
                    }
                    catch (OutOfMemoryError e)
                    { }
                }
                else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
                {
                    try
                    {
                        // Screen-on while an alarm app is in front is handled like an incoming
                        // call, so the call screen is shown.
                        final String currentApp = HelloLockScreenService.getForegroundPackage(getApplicationContext());
                        if (!TextUtils.isEmpty(currentApp) && alarmClockApps.contains(currentApp))
                            startIncomingCallScreen();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                try
                {
                    // Any other failure in the receiver is reported as an analytics event rather
                    // than escaping onReceive.
                    AnalyticsTrackers.instance.sendEvent("NotificationService_Crash", e.toString());
                }
                catch (Exception ex)
                { }
            }
        }
    };

    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        if (LockscreenService.running)
        {
            if (sbn == null) return;
            // Clearable notifications with an id other than -1 go to the lock screen; all others
            // are checked only against the messaging set.
            if (sbn.isClearable() && sbn.getId() != -1)
            {
                ModelNotification notification = toModelNotification(sbn, false);
                if (notification != null)
                {
                    Intent intent = new Intent(NotificationService43.this, LockscreenService.class);
                    intent.putExtra("extra_notification", notification);
                    startService(intent);
                }
            }
            else
            {
                String packageName = sbn.getPackageName();
                // A non-clearable notification from a messaging app is taken as a call in
                // progress.
                if (messagingApps.contains(packageName))
                    startIncomingCallScreen();
            }
        }
        else if (HelloLockScreenService.openInCallUiPending && "com.android.incallui".equals(sbn.getPackageName()))
        {
            // Cleared before sending, so one request opens the in-call UI at most once, even if
            // the send fails.
            HelloLockScreenService.openInCallUiPending = false;
            try
            {
                // Firing the notification's content intent opens the in-call screen it points to.
                sbn.getNotification().contentIntent.send();
            }
            catch (PendingIntent.CanceledException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn)
    {
        if (LockscreenService.running)
        {
            if (sbn == null) return;
            // With isRemove true only identity fields are filled, which is enough for
            // LockscreenService to match and drop its copy.
            ModelNotification notification = toModelNotification(sbn, true);
            if (notification != null)
            {
                Intent intent = new Intent(NotificationService43.this, LockscreenService.class);
                intent.putExtra("extra_notification_remove", notification);
                startService(intent);
            }
        }
        else if (!sbn.isClearable())
        {
            String packageName = sbn.getPackageName();
            // The call screen is ended only if this service started one, and only for packages in
            // either set.
            if (!TextUtils.isEmpty(packageName) && (messagingApps.contains(packageName) || alarmClockApps.contains(packageName)) && incomingCallActive)
                sendIncomingCallBroadcast(getApplicationContext());
        }
    }

    /**
     * Returns null for notifications the lock screen should not show: no content intent, package
     * found in AppDatabase table 0, not clearable, id -1, or no usable title and text. Fields are
     * reused: type holds the id, count the user id, bigText the tag, subText the key, text the
     * package and label the message text.
     */
    private ModelNotification toModelNotification(StatusBarNotification sbn, boolean isRemove)
    {
        if (sbn == null) return null;
        ModelNotification result = null;
        try
        {
            Notification notification = sbn.getNotification();
            if (notification == null || notification.contentIntent == null)
                return null;
            String packageName = sbn.getPackageName();
            // Packages present in AppDatabase table 0 are skipped.
            if (AppDatabase.existsInTable(packageName, 0)) return null;
            if (!sbn.isClearable() || sbn.getId() == -1)
                return null;


            result = new ModelNotification();
            result.setType(sbn.getId());
            result.setCount(sbn.getUserId());
            result.setBigText(sbn.getTag());

            if (AppUtils.isLollipopOrLater())
                result.setSubText(sbn.getKey());

            result.setText(sbn.getPackageName());

            // A removal needs only identity, so it returns before the timestamp, intent and text
            // are read.
            if (isRemove)
                return result;

            // A post time of -1 is stored as 0.
            if (sbn.getPostTime() == -1)
                result.setTimestamp(0);
            else
                result.setTimestamp(sbn.getPostTime());
            result.setContentIntent(notification.contentIntent);

            Bundle extras = notification.extras;
            if (notification == null || extras == null)
                return result;
            result.setIconRes(extras.getInt(Notification.EXTRA_SMALL_ICON));


            String title;
            // The title is taken only when EXTRA_TITLE holds a CharSequence; a missing value or
            // another type gives an empty title.
            if (extras.get(Notification.EXTRA_TITLE) instanceof CharSequence)
                title = extras.getCharSequence(Notification.EXTRA_TITLE).toString();
            else
                title = "";

            // The body falls back from EXTRA_TEXT to EXTRA_SUMMARY_TEXT, and then, only when the
            // title is empty, to the ticker text.
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text == null)
                text = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
            if (TextUtils.isEmpty(title))
            {
                // With no title the app label is used instead; an unknown package throws
                // NameNotFoundException, which is caught and yields null.
                title = packageManager.getPackageInfo(result.getText(), 0).applicationInfo.loadLabel(packageManager).toString();
                if (text == null)
                    text = notification.tickerText;
                if (text == null)
                    return null;
            }
            // Catches an app whose label is itself empty.
            if (TextUtils.isEmpty(title))
                return null;

            result.setTitle(title);

            if (text != null)
                result.setLabel(text.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception yields null, so callers send nothing for this notification.
            result = null;
        }
        return result;
    }
}
