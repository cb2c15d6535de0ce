/*
 * An accessibility service that reacts to window-state and notification-state events. On newer
 * platforms (the isJellyBeanMr2OrLater branch) it uses only window changes, to detect when the
 * user has left a call. While HelloLockScreenService.callInProgress is set, a switch to another
 * app, or to a package that shouldRelock accepts, sends the relock broadcast through
 * NotificationService43 and clears the flag. On older platforms it turns each non-ongoing
 * notification event into a ModelNotification and hands it to LockscreenService. When connected it
 * restarts HelloLockScreenService if needed, then subscribes to both event types.
 */
package mobi.qualeren.hellolockscreen.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import mobi.qualeren.hellolockscreen.model.ModelNotification;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.prefs.Prefs;

public class NotificationService extends AccessibilityService
{

    /**
     * Package of the last activity window seen during a call. Empty means none has been seen since
     * the call started or since the last relock, so the first window is only recorded and is not
     * treated as a switch.
     */
    private String lastPackage = "";
    /**
     * Public flag, set true only when a window event arrives on the newer-platform path and
     * cleared in onDestroy; connecting alone does not set it.
     */
    public static boolean serviceRunning = false;
    /**
     * Cached in onCreate and used only by the notification branch; getActivityInfo asks for a
     * fresh manager instead.
     */
    private PackageManager packageManager;

    @Override
    public void onCreate()
    {
        super.onCreate();
        packageManager = getPackageManager();
    }

    /**
     * Returns null when the component is not a known activity, which lets the caller drop window
     * events from dialogs, toasts or other non-activity windows.
     */
    private ActivityInfo getActivityInfo(ComponentName componentName)
    {
        try
        {
            return getPackageManager().getActivityInfo(componentName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
        // window changes are used to find out when the user has left a call
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
        {
            try
            {

                if (AppUtils.isJellyBeanMr2OrLater())
                {

                    serviceRunning = true;

                    // A null package or class name throws here, and the empty catch below silently
                    // drops the event.
                    String eventPackage = event.getPackageName().toString();
                    String eventClass = event.getClassName().toString();
                    ComponentName cn = new ComponentName(eventPackage, eventClass);

                    // only windows that belong to an activity are of interest
                    if (getActivityInfo(cn) == null)
                        return;

                    // Trace: the call starts and window A appears, so lastPackage becomes A;
                    // window A again matches and changes nothing; window B differs from the
                    // non-empty A, so the broadcast fires and the state resets.
                    if (HelloLockScreenService.callInProgress)
                    {
                        // Either condition ends call tracking: shouldRelock decides per package,
                        // or the user moved from the recorded package to a different one.
                        if (HelloLockScreenService.shouldRelock(getApplicationContext(), eventPackage) || (!TextUtils.isEmpty(lastPackage) && !lastPackage.equals(eventPackage)))
                        {
                            NotificationService43.sendIncomingCallBroadcast(getApplicationContext());
                            HelloLockScreenService.callInProgress = false;
                            lastPackage = "";
                        }
                        else
                            lastPackage = eventPackage;
                    }

                }
            }
            catch (Exception e)
            { }
            // Window events always return here and never reach the notification branch below.
            return;
        }
        // Notifications are handled here only on older platforms, and only while the lock screen
        // is running; newer platforms get them through NotificationService43.
        if (!LockscreenService.running || AppUtils.isJellyBeanMr2OrLater()) return;

        try
        {
            if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED)
            {
                // For notification events the parcelable payload is expected to be a Notification;
                // any other type fails the cast and is caught below.
                final Notification notification = (Notification) event.getParcelableData();

                if (notification == null || event == null) return;

                int flag = notification.flags;

                //we don't deal with ongoing or foreground service notifications.
                if ((flag & Notification.FLAG_FOREGROUND_SERVICE) != 0 || (flag & Notification.FLAG_ONGOING_EVENT) != 0)
                    return;

                // get app name
                ApplicationInfo appInfo = packageManager.getApplicationInfo(event.getPackageName().toString(), 0);
                // The title holds the app's label and the text holds the package name, not the
                // message body; the ticker text goes into the label.
                ModelNotification modelNotification = new ModelNotification();
                modelNotification.setTitle(appInfo.loadLabel(packageManager).toString());
                modelNotification.setText(event.getPackageName().toString());
                // The label stays unset when the notification has no ticker text.
                if (!TextUtils.isEmpty(notification.tickerText))
                    modelNotification.setLabel(notification.tickerText.toString());
                modelNotification.setTimestamp(notification.when);
                modelNotification.setContentIntent(notification.contentIntent);

                // LockscreenService receives the model under the "extra_notification" key, the
                // same key NotificationService43 uses for posted notifications.
                Intent i = new Intent(this, LockscreenService.class);
                i.putExtra("extra_notification", modelNotification);
                startService(i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        serviceRunning = false;
    }

    @Override
    public void onInterrupt()
    {
    }

    @Override
    protected void onServiceConnected()
    {
        try
        {
            // Defaults to true, so the lock counts as active until the preference says otherwise.
            if (Prefs.getBoolean(getApplicationContext(), "active", true))
            {
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                boolean keeperRunning = false;
                // Checks by class name whether HelloLockScreenService is already running, so this
                // path starts it only when it is absent.
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
                {
                    if (HelloLockScreenService.class.getName().equals(service.service.getClassName()))
                    {
                        keeperRunning = true;
                        break;
                    }
                }
                if (!keeperRunning && !LockscreenService.isUnlocked(getApplicationContext()))
                {
                    Intent serviceIntent = new Intent(getApplicationContext(), HelloLockScreenService.class);
                    // "extra_reboot" marks this as a restart, the same extra RebootReceiver sends
                    // after boot.
                    serviceIntent.putExtra("extra_reboot", true);
                    startService(serviceIntent);
                }
            }
            // Runs whether or not the lock is active, but shares one try with the restart check,
            // so an exception there skips the subscription.
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            // Covers both event types that onAccessibilityEvent handles; a timeout of 100 ms
            // limits how often events of one type are delivered.
            info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
            info.notificationTimeout = 100;
            this.setServiceInfo(info);
        }
        catch (Exception e)
        {
        }
    }
}
