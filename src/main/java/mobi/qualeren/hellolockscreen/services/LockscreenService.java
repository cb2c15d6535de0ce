/*
 * Runs the lock screen as full-screen overlay windows that it adds to the WindowManager from a
 * Service rather than an Activity. onCreate registers one receiver for screen, alarm, battery and
 * app-defined broadcasts, builds a LockScreenView and attaches its content view, optionally with a
 * touch-blocking strip over the status bar. onStartCommand routes intents carrying notifications,
 * music state, incoming-call and setup actions into the LockScreenView, while ScreenReceiver
 * recomputes the trusted Wi-Fi or Bluetooth state on each screen-on and stops the service when an
 * alarm starts ringing. Unlocking means stopping the service, so onDestroy undoes onCreate: it
 * restores the screen timeout, removes every window, unregisters the receiver and trims memory.
 */
package mobi.qualeren.hellolockscreen.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mobi.qualeren.prefs.BooleanPrefs;
import mobi.qualeren.prefs.IntPrefs;
import mobi.qualeren.prefs.LongPreferences;
import mobi.qualeren.prefs.StringPrefs;
import mobi.qualeren.hellolockscreen.HelloLockscreenApplication;
import mobi.qualeren.hellolockscreen.LockScreenView;
import mobi.qualeren.hellolockscreen.MoreOptionsSettings;
import mobi.qualeren.hellolockscreen.SearchPlaceActivity;
import mobi.qualeren.hellolockscreen.SecuritySettings;
import mobi.qualeren.hellolockscreen.TempActivity;
import mobi.qualeren.hellolockscreen.data.AppDatabase;
import mobi.qualeren.hellolockscreen.model.ModelCategory;
import mobi.qualeren.hellolockscreen.model.ModelEntry;
import mobi.qualeren.hellolockscreen.model.ModelMusic;
import mobi.qualeren.hellolockscreen.model.ModelNotification;
import mobi.qualeren.hellolockscreen.model.ModelOption;
import mobi.qualeren.hellolockscreen.model.PlaceInfo;
import mobi.qualeren.hellolockscreen.util.AlarmScheduler;
import mobi.qualeren.hellolockscreen.util.Greeter;
import mobi.qualeren.hellolockscreen.util.AppUtils;
import mobi.qualeren.hellolockscreen.view.TouchInterceptLayout;
import mobi.qualeren.hellolockscreen.weather.WeatherService;
import mobi.qualeren.hilocker.R;

/**
 * The service is driven only by start intents and broadcasts; every unlock path ends in stopSelf
 * or stopLockscreen, so teardown always happens in onDestroy.
 */
@SuppressWarnings("deprecation")
public class LockscreenService extends Service implements View.OnTouchListener {

    /**
     * True from onCreate until onDestroy tears down the views; ScreenReceiver ignores every
     * broadcast while it is false.
     */
    public static boolean running = false;
    // view to render and interact with
    private LayoutInflater inflater;
    /**
     * Owns all lock screen UI; onStartCommand and the receiver use it without null checks, which
     * holds because onCreate always runs before either can be called.
     */
    private LockScreenView lockScreen;
    /**
     * rootView is the main overlay window; previewView is inflated once and repeatedly attached
     * and detached as a floating card on double tap.
     */
    private View rootView, previewView;
    private PackageManager packageManager;
    /**
     * Child views of previewView, filled in by showNotification each time a preview is shown.
     */
    private TextView titleView, summaryView, timeView;
    private ImageView iconImage;
    private WindowManager windowManager;
    private ScreenReceiver screenReceiver;
    /**
     * Combines ACQUIRE_CAUSES_WAKEUP and ON_AFTER_RELEASE, so an acquire followed at once by
     * release turns the screen on and leaves it on for the normal timeout without holding a lock.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    /**
     * Non-null only when the lockStatusBar preference was on during onCreate, which is why
     * onDestroy checks it before removing it.
     */
    private TouchInterceptLayout statusBarView;
    /**
     * Non-sticky immersive flags, applied briefly and then replaced by fullscreenUiFlags 100 ms
     * later; the switch between the two sets is what re-hides the bars after the system shows
     * them.
     */
    @SuppressLint("InlinedApi")
    public static int hiddenUiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;
    /**
     * Sticky immersive set that stays applied; unlike hiddenUiFlags it omits
     * LAYOUT_HIDE_NAVIGATION.
     */
    public static int fullscreenUiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Used alone only when immersive flags are not applied but compat mode is on, hiding just the
     * status bar.
     */
    public static int fullscreenFlag = View.SYSTEM_UI_FLAG_FULLSCREEN;
    public final String alarmWallChangeAction = "action_alarm_change_wall_receiver";
    public final String deskClockAlertAction = "com.android.deskclock.ALARM_ALERT";
    public final String samsungAlarmAction = "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT";
    public final String htcAlarmAction = "com.htc.android.worldclock.ALARM_ALERT";
    public final String sonyAlarmAction = "com.sonyericsson.alarm.ALARM_ALERT";
    public final String zteAlarmAction = "zte.com.cn.alarmclock.ALARM_ALERT";
    public final String motorolaAlarmAction = "com.motorola.blur.alarmclock.ALARM_ALERT";
    public final String lgeAlarmClockAction = "com.lge.alarm.alarmclocknew";
    public final String lgeAlarmAction = "com.lge.alarm.ALARM_ALERT";
    public final String timelyAlarmAction = "ch.bitspin.timely.alarm.ALARM_ALERT";
    /**
     * Different clock apps broadcast an alarm start under different action names; all of these are
     * registered, and onReceive scans the whole array with equals, so order does not matter.
     */
    public final String[] alarmAlertActions = new String[]{
            "com.android.deskclock.ALARM_ALERT",
            "com.android.alarmclock.ALARM_ALERT",
            "com.lge.clock.alarmclock.ALARM_ALERT",
            samsungAlarmAction,
            sonyAlarmAction,
            htcAlarmAction ,
            "com.htc.worldclock.ALARM_ALERT",
            "com.lenovomobile.deskclock.ALARM_ALERT",
            "com.cn.google.AlertClock.ALARM_ALERT",
            "com.htc.android.worldclock.intent.action.ALARM_ALERT",
            "com.lenovo.deskclock.ALARM_ALERT",
            "com.oppo.alarmclock.alarmclock.ALARM_ALERT"};

    /**
     * Registered with the receiver as well, but onReceive only acts on actions found in
     * alarmAlertActions or its named branches.
     */
    public final String[] alarmDoneActions = new String[]{
            "com.android.deskclock.ALARM_DONE",
            "com.android.alarmclock.ALARM_DONE",
            "com.lge.clock.alarmclock.ALARM_DONE",
            "com.samsung.sec.android.clockpackage.alarm.ALARM_DONE",
            "com.sonyericsson.alarm.ALARM_DONE",
            "com.htc.android.worldclock.ALARM_DONE",
            "com.htc.worldclock.ALARM_DONE",
            "com.lenovomobile.deskclock.ALARM_DONE",
            "com.cn.google.AlertClock.ALARM_DONE",
            "com.htc.android.worldclock.intent.action.ALARM_DONE",
            "com.lenovo.deskclock.ALARM_DONE",
            "com.oppo.alarmclock.alarmclock.ALARM_DONE",
            "com.android.alarmclock.alarm_killed",
            "alarm_killed"
    };

    /**
     * Used as the flags of the main window's LayoutParams; compat mode overwrites it in onCreate
     * before the params are built, so that assignment must stay ahead of their construction.
     */
    public int windowFlags = 218368000;

    /**
     * Read once from MoreOptionsSettings in onCreate, so changing that setting only takes effect
     * the next time the service is created.
     */
    private boolean compatMode = false;

    @SuppressLint({"InflateParams", "ServiceCast", "InlinedApi"})
    public void onCreate() {

        // The theme is set before super.onCreate and before LockScreenView is built with this
        // context, so views inflated from the service see it.
        setTheme(R.style.ThemePattern);
        super.onCreate();

        // One filter covers system screen events, app-defined actions, the camera button, every
        // alarm action and battery changes; maximum priority only affects ordered broadcasts,
        // letting this receiver see them first.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(alarmWallChangeAction);
        filter.addAction("action_update_calendar");
        filter.addAction(Intent.ACTION_CAMERA_BUTTON);
        for (int i = 0; i < alarmAlertActions.length; i++) {
            filter.addAction(alarmAlertActions[i]);
        }
        for (int i = 0; i < alarmDoneActions.length; i++) {
            filter.addAction(alarmDoneActions[i]);
        }
        // Battery changes are sticky, so registration also delivers the current battery state
        // straight away.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("action_double_tap");
        filter.addAction("action_request_change_wallpaper");
        filter.setPriority(Integer.MAX_VALUE);

        inflater = LayoutInflater.from(getApplicationContext());
        // Inflated with no parent because it becomes its own window; its layout params come from
        // showNotification.
        previewView = inflater.inflate(R.layout.dialog_preview, null);
        iconImage = (ImageView) previewView.findViewById(R.id.image);
        titleView = (TextView) previewView.findViewById(R.id.title);
        summaryView = (TextView) previewView.findViewById(R.id.sum);
        timeView = (TextView) previewView.findViewById(R.id.time);
        packageManager = getPackageManager();
        compatMode = MoreOptionsSettings.isHideStatusBar(getApplicationContext());

        screenReceiver = new ScreenReceiver();
        // From API 33 a runtime receiver must state whether it is exported; it is exported so
        // alarm broadcasts from other apps can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(screenReceiver, filter);
        }
        // Set before lockScreen exists, but the receiver runs on the main thread, which is busy in
        // onCreate, so no broadcast is handled until lockScreen is assigned.
        running = true;
        // inflate our view
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        lockScreen = new LockScreenView(this);
        // Fingerprint reading starts here only if the screen is already on; otherwise the
        // ACTION_SCREEN_ON branch of the receiver starts it.
        if (HelloLockScreenService.isScreenOn) {
            lockScreen.startFingerprintIdentify();
        }
        rootView = lockScreen.getContentView();

        // Immersive flags need KitKat or later and are skipped for the compact layout; in that
        // case compat mode falls back to hiding only the status bar.
        if (AppUtils.isAtLeastKitKat() && !HelloLockscreenApplication.useCompactLayout) {
            rootView.setSystemUiVisibility(fullscreenUiFlags);
        } else if (compatMode) {
            rootView.setSystemUiVisibility(fullscreenFlag);
        }

        // Compat mode swaps both the window type and the flag value before the params are built.
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        if (compatMode) {
            windowFlags = 218366976;
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type,
                windowFlags, 0);
        // re-apply the immersive flags whenever the system UI visibility changes
        rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // The same hidden-then-sticky pair, 100 ms apart, is applied again on screen on
                // and screen off in ScreenReceiver.
                if (AppUtils.isAtLeastKitKat() && !HelloLockscreenApplication.useCompactLayout && rootView != null) {
                    rootView.setSystemUiVisibility(hiddenUiFlags);
                    new android.os.Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (rootView != null) {
                                rootView.setSystemUiVisibility(fullscreenUiFlags);
                            }
                        }
                    }, 100);
                }
            }
        });

        // HelloLockScreenService.allowRotation is read once here; when false, the overlay stays
        // portrait whatever the device orientation.
        if (!HelloLockScreenService.allowRotation) {
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        params.windowAnimations = R.style.Fade;
        // The overlay becomes visible as soon as it is added; onDestroy is the only place that
        // removes it.
        windowManager.addView(rootView, params);

        if (BooleanPrefs.getBoolean(getApplicationContext(), "lockStatusBar", false)) {

            // A separate top-anchored window over the status bar, not focusable and not touch
            // modal, so touches inside it go to TouchInterceptLayout and touches outside fall
            // through to the main overlay.
            WindowManager.LayoutParams WLMStatusBar = new WindowManager.LayoutParams();
            WLMStatusBar.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            WLMStatusBar.gravity = Gravity.TOP;
            WLMStatusBar.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            WLMStatusBar.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Height is 50 in scaled-density units; for example a scaledDensity of 3.0 gives 150
            // pixels.
            WLMStatusBar.height = (int) (50 * getResources()
                    .getDisplayMetrics().scaledDensity);
            WLMStatusBar.format = PixelFormat.TRANSPARENT;
            statusBarView = new TouchInterceptLayout(this);
            windowManager.addView(statusBarView, WLMStatusBar);
        }

        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "FULL WAKE LOCK");
        // The current screen-off timeout is saved here and restored first thing in onDestroy.
        AppUtils.backupScreenOffTimeout(getApplicationContext());

        // Shows the rate card once: the flag is set before the card is added, so later creations
        // skip it. Three days after install the difference is 259,200,000 ms, which passes the
        // 172,800,000 ms threshold; if no install time is stored, the -1 default makes the
        // difference larger than the current time, so the card appears at once.
        if (!BooleanPrefs.getBoolean(getApplicationContext(), "key_is_show_rate", false)) {
            long timeInstall = System.currentTimeMillis() - LongPreferences.getLong(getApplicationContext(), "key_time_install", -1);
            if (timeInstall >= 2 * DateUtils.DAY_IN_MILLIS) {
                BooleanPrefs.setBoolean(getApplicationContext(), "key_is_show_rate", true);
                ModelNotification notification = new ModelNotification();
                notification.setType(100007);
                notification.setIconRes(R.drawable.ic_rate_white);
                notification.setTitle(new Greeter(getApplicationContext()).helloGreeting());
                notification.setLabel(getString(R.string.rate_message));
                lockScreen.addOrReplaceNotification(notification);
            }
        }
    }

    /**
     * Does nothing for null. The icon comes from the package whose name is in getText(), falling
     * back to the launcher icon when that package isn't installed; callers must detach previewView
     * first, since adding an already attached view throws, which is why the double-tap branch
     * calls hideNotification before this.
     */
    public final void showNotification(ModelNotification notification) {
        if (notification != null) {
            Drawable iconDrawable = null;
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(notification.getText(), 0);
                iconDrawable = packageInfo.applicationInfo.loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                iconDrawable = getResources().getDrawable(R.drawable.ic_launcher);
            }
            iconImage.setImageDrawable(iconDrawable);
            titleView.setText(notification.getTitle());
            summaryView.setText(notification.getLabel());
            timeView.setText(DateUtils.getRelativeTimeSpanString(notification.getTimestamp()));
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.format = PixelFormat.TRANSPARENT;
            windowManager.addView(previewView, params);
        }
    }

    /**
     * Runs on every double tap and in onDestroy, whether or not previewView is attached; removing
     * a detached view throws, and that exception is ignored on purpose.
     */
    public final void hideNotification() {
        try {
            windowManager.removeView(previewView);
        } catch (Exception ex) {

        }
    }

    // can't bind to this service
    public IBinder onBind(Intent intent) {
        return null;
    }

    // checks for extras passed in
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service after killing it; nothing is
        // routed in that case.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // key_tutorial stays true until the first onDestroy clears it, so during the first lock
        // session single notifications, notification lists and incoming calls are ignored.
        boolean isFirstLaunchTutorial = BooleanPrefs.getBoolean(getApplicationContext(), "key_tutorial", true);
        // check for any new notifications
        if (intent.hasExtra("extra_notification") && !isFirstLaunchTutorial) {
            Bundle extras = intent.getExtras();
            ModelNotification data = extras.getParcelable("extra_notification");
            // Adds the notification or replaces an existing one, and if the screen is off and the
            // package in getText() is found in table 2 of AppDatabase, the wake lock pair turns
            // the screen on.
            lockScreen.addOrReplaceNotification(data);
            try {
                if (!HelloLockScreenService.isScreenOn) {
                    // Called before the static lookup, the same order the receiver uses before
                    // loadWifi and loadBluetooth; any exception here, including a null
                    // notification, is ignored.
                    AppDatabase.getInstance(getApplicationContext());
                    if (AppDatabase.existsInTable(data.getText(), 2)) {
                        wakeLock.acquire();
                        wakeLock.release();
                    }
                }
            } catch (Exception ex) {

            }

        } else if (intent.hasExtra("extra_music")) {
            Bundle extras = intent.getExtras();
            ModelMusic data = extras.getParcelable("extra_music");
            // A music extra with no parcel is ignored; otherwise the controls are shown and
            // updated with the play state and track info.
            if (data != null) {
                lockScreen.showMusicControlIfActive();
                lockScreen.setPlayingState(data.isSelected());
                lockScreen.updateMusicInfo(data);
            }

        } else if (intent.hasExtra("extra_arr_notification") && !isFirstLaunchTutorial) {
            Bundle extras = intent.getExtras();
            ArrayList<ModelNotification> listNotification = extras.getParcelableArrayList("extra_arr_notification");
            if (listNotification != null) {
                //sort date
                Collections.sort(listNotification, new Comparator<ModelNotification>() {
                    public int compare(ModelNotification e1, ModelNotification e2) {
                        return Long.compare(e2.getTimestamp(), e1.getTimestamp());
                    }
                });
            }
            if (lockScreen != null) {
                lockScreen.setNotifications(listNotification);
            }
        } else if (intent.hasExtra("extra_notification_remove")) {
            Bundle extras = intent.getExtras();
            ModelNotification data = extras.getParcelable("extra_notification_remove");
            lockScreen.removeNotification(data);
        } else if ("action_incoming_start".equals(intent.getAction()) && !isFirstLaunchTutorial) {
            // Without a number the lock screen simply stops; with one, the call card only appears
            // when security is on and the incoming-call setting is off, otherwise stopping the
            // service lets the call screen show.
            if (!intent.hasExtra("extra_number")) {
                stopSelf();
            } else {
                Bundle bundle = intent.getExtras();
                String number = bundle.getString("extra_number");
                if (SecuritySettings.isSecurityEnabled(getApplicationContext()) && !SecuritySettings.isIncomingCallEnabled(getApplicationContext())) {
                    lockScreen.addIncomingNotification(number);
                } else {
                    stopSelf();
                }
            }
        } else if ("action_incoming_end".equals(intent.getAction())) {
            lockScreen.removeIncomingNotification();

        } else if ("action_setup".equals(intent.getAction())) {
            // show tutorial
            lockScreen.showTutorialNotifications();
        } else if (Intent.ACTION_CAMERA_BUTTON.equals(intent.getAction())) {
            // stopSelf only schedules destruction, so the secure lock is requested while this
            // service is still alive; it appears only when security is enabled.
            stopSelf();
            if (SecuritySettings.isSecurityEnabled(getApplicationContext())) {
                HelloLockScreenService.showSecureLock(getApplicationContext());
            }
        }
        // Every handled or unmatched intent returns the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        //Restore Screen Off Timeout
        AppUtils.restoreScreenOffTimeout(getApplicationContext());
        //Start Alarm change wallpaper
        try {
            // Set by the change-wallpaper broadcast, which cancels the carousel alarm; it is
            // rescheduled here only once, when the lock session ends.
            if (BooleanPrefs.getBoolean(getApplicationContext(), "key_request_start_alarm", false)) {
                BooleanPrefs.setBoolean(getApplicationContext(), "key_request_start_alarm", false);
                AlarmScheduler.scheduleCarousel(getApplicationContext());
            }
            lockScreen.cancelFingerprintIdentify();
            // Turns the screen on if the lock screen is dismissed while it is off, for example
            // from an alarm or an incoming call.
            if (!HelloLockScreenService.isScreenOn) {
                wakeLock.acquire();
                wakeLock.release();
            }
            // On API 18 and lower TempActivity is also told to finish through a broadcast.
            if (Build.VERSION.SDK_INT <= 18) {
                Intent temp = new Intent();
                temp.setAction(TempActivity.actionFinish);
                sendBroadcast(temp);
            }
            lockScreen.stopBackgroundAnimation();
            lockScreen.releaseMusicControls();
            // Cleared before the windows are removed so any broadcast still in flight is ignored
            // by the receiver.
            running = false;
            if (windowManager != null && rootView != null) {
                windowManager.removeView(rootView);
            }
            if (statusBarView != null) {
                windowManager.removeView(statusBarView);
            }
            hideNotification();
            // The unlock sound plays only in normal ringer mode, and only once the shared
            // SoundPool exists and soundId is not -1.
            boolean isPlayLock = BooleanPrefs.getBoolean(getApplicationContext(), "unlockSound", true);
            if (isPlayLock) {
                try {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        if (HelloLockscreenApplication.soundPool != null) {
                            if (HelloLockscreenApplication.soundId != -1) {
                                HelloLockscreenApplication.soundPool.play(HelloLockscreenApplication.soundId, 1, 1, 0, 0, 1);
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // An exception in any earlier step inside this try skips the unregister and the later
            // steps, but super.onDestroy still runs.
            unregisterReceiver(screenReceiver);
            boolean isFirstLaunchTutorial = BooleanPrefs.getBoolean(getApplicationContext(), "key_tutorial", true);
            // The first lock session ends here, so notification and incoming-call intents are
            // handled from the next session on.
            if (isFirstLaunchTutorial) {
                BooleanPrefs.setBoolean(getApplicationContext(), "key_tutorial", false);
            }
            // Glide's in-memory image cache is dropped before the process is asked to trim the
            // rest.
            Glide.get(getApplicationContext()).clearMemory();
            trimProcessMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Persists the unlocked flag in preferences; the alarm branch of the receiver sets it to true
     * before stopping the service.
     */
    public static void setUnlocked(Context context, boolean isUnlocked) {
        BooleanPrefs.setBoolean(context, "is_unlock", isUnlocked);
    }

    public static boolean isUnlocked(Context context) {
        return BooleanPrefs.getBoolean(context, "is_unlock", false);
    }

    /**
     * Stopping the service is the unlock: the system then calls onDestroy, which removes the
     * overlay.
     */
    public static void stopLockscreen(Context context) {
        Intent unlockScreen = new Intent(
                context, LockscreenService.class);
        context.stopService(unlockScreen);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes every event; only ACTION_UP does anything, re-applying the non-sticky hidden
        // flags.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_UP:
                if (rootView != null) {
                    rootView.setSystemUiVisibility(hiddenUiFlags);
                }
                break;
        }
        return true;
    }

    // receives screen, alarm, battery and lock screen actions
    private final class ScreenReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread, and every branch depends on running so nothing touches the
         * views after onDestroy has cleared it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (running) {
                // On screen on, fingerprint reading restarts, weather reloads for the saved place,
                // and isLockEnabled is recomputed, with trusted Wi-Fi taking precedence over
                // trusted devices and false when neither is enabled.
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    lockScreen.startFingerprintIdentify();
                    PlaceInfo place = SearchPlaceActivity.loadSavedPlace(lockScreen.getApplicationContext());
                    WeatherService.getInstance(lockScreen.getApplicationContext()).loadWeather(place, lockScreen, true);
                    boolean isTrustedWifi = BooleanPrefs.getBoolean(getApplicationContext(), "key_enable_trusted_wifi", false);
                    boolean isTrustedDevices = BooleanPrefs.getBoolean(getApplicationContext(), "key_enable_trusted_devices", false);
                    if (isTrustedWifi) {

                        AppDatabase.getInstance(getApplicationContext());
                        ArrayList<ModelCategory> listAddress = AppDatabase.loadWifi();

                        // With no stored networks the flag is left as it was, which is normally
                        // false because screen off resets it.
                        if (listAddress.size() > 0) {

                            boolean isAddressSSId = false;

                            Context activityContext = getApplicationContext();
                            ModelOption wifiInformation = new ModelOption();
                            ConnectivityManager manager = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            // trusted wifi
                            if (networkInfo.isConnected()) {
                                final WifiManager wifiManager = (WifiManager) activityContext.getSystemService(Context.WIFI_SERVICE);
                                final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                // getSSID often returns the name wrapped in double quotes, so they
                                // are stripped: "Home" with quotes becomes Home.
                                if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getBSSID())) {
                                    wifiInformation.setDescription(wifiInfo.getBSSID());
                                    String ssid = wifiInfo.getSSID();
                                    if (!TextUtils.isEmpty(ssid)) {
                                        wifiInformation.setName(ssid.replace("\"", ""));
                                    } else {
                                        wifiInformation.setName(ssid);
                                    }
                                }
                            }
                            // the access point's BSSID, and its name unless it was stored hidden
                            for (ModelCategory model : listAddress) {
                                // A match needs the stored summary equal to the BSSID, ignoring
                                // case, and either no stored label or a label equal to the network
                                // name; when Wi-Fi isn't connected the description stays unset, so
                                // nothing matches.
                                if (model.getSummary().equalsIgnoreCase(wifiInformation.getDescription())
                                        && (TextUtils.isEmpty(model.getLabel()) || model.getLabel().equalsIgnoreCase(wifiInformation.getName()))) {
                                    isAddressSSId = true;
                                    break;
                                }
                            }
                            LockScreenView.isLockEnabled = isAddressSSId;
                        }

                    } else if (isTrustedDevices) {
                        // The connected device string is compared exactly, case included, with
                        // each stored entry's subtitle; an empty or missing value means no match.
                        String bluetooth = StringPrefs.getString(getApplicationContext(), "key_bluetooth_connected", null);
                        boolean isDevices = false;
                        //check devices
                        if (!TextUtils.isEmpty(bluetooth)) {
                            AppDatabase.getInstance(getApplicationContext());
                            ArrayList<ModelEntry> listDevices = AppDatabase.loadBluetooth();
                            if (listDevices.size() > 0) {
                                for (ModelEntry model : listDevices) {
                                    if (model.getSubtitle().equals(bluetooth)) {
                                        isDevices = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (isDevices) {
                            LockScreenView.isLockEnabled = true;
                        } else {
                            LockScreenView.isLockEnabled = false;
                        }

                    } else {
                        LockScreenView.isLockEnabled = false;
                    }
                    // Runs only after isLockEnabled has been decided, so the view sees the current
                    // trusted state.
                    lockScreen.onScreenShown();
                    if (AppUtils.isAtLeastKitKat() && !HelloLockscreenApplication.useCompactLayout && rootView != null) {
                        rootView.setSystemUiVisibility(hiddenUiFlags);
                        new android.os.Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (rootView != null) {
                                    rootView.setSystemUiVisibility(fullscreenUiFlags);
                                }
                            }
                        }, 100);
                    }
                    // The changelog card appears once per version change, and only when the stored
                    // version is above 61: stored 70 and current 72 shows it and stores 72, so the
                    // next screen on skips it; the default of 0 never shows it here and is never
                    // updated here.
                    int version = IntPrefs.getInt(LockscreenService.this.getApplicationContext(),
                            "key_pref_what_new_change_log", 0);
                    int currentVersion = AppUtils.getAppVersionCode(LockscreenService.this.getApplicationContext());
                    if (version != currentVersion) {
                        if (version > 61) {
                            IntPrefs.putInt(LockscreenService.this.getApplicationContext(),
                                    "key_pref_what_new_change_log", currentVersion);
                            ModelNotification notification = new ModelNotification();
                            notification.setType(100005);
                            notification.setTitle(getString(R.string.change_logs));
                            notification.setIconRes(R.drawable.ic_launcher);
                            notification.setLabel(getString(R.string.changelog_sum));
                            lockScreen.addOrReplaceNotification(notification);
                        }
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    // Resetting isLockEnabled on screen off means the trusted state must be proven
                    // again on every screen on.
                    lockScreen.onWakeUp();
                    lockScreen.cancelFingerprintIdentify();
                    LockScreenView.isLockEnabled = false;
                    if (AppUtils.isAtLeastKitKat() && !HelloLockscreenApplication.useCompactLayout && LockscreenService.this.rootView != null) {
                        LockscreenService.this.rootView.setSystemUiVisibility(hiddenUiFlags);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (LockscreenService.this.rootView != null) {
                                    LockscreenService.this.rootView.setSystemUiVisibility(fullscreenUiFlags);
                                }
                            }
                        }, 100);
                    }
                } else if ("action_double_tap".equals(intent.getAction())) {
                    // Any previous preview is detached first, because attaching previewView while
                    // it is still attached throws.
                    hideNotification();
                    Bundle b = intent.getExtras();
                    ModelNotification notification = b.getParcelable("extra_double_tap");
                    showNotification(notification);
                } else if ("action_request_change_wallpaper".equals(intent.getAction())) {
                    // The wallpaper changes now, the carousel alarm is cancelled, and the flag
                    // tells onDestroy to restart it when the session ends.
                    lockScreen.loadWallpaper();
                    AlarmScheduler.cancelCarousel(getApplicationContext());
                    BooleanPrefs.setBoolean(getApplicationContext(), "key_request_start_alarm", true);
                } else {
                    boolean isAlarmAlert = false;
                    String action = intent.getAction();
                    // Actions with no branch of their own are compared against every alarm-start
                    // name; a match unlocks the lock screen so the clock app's alarm can be seen.
                    for (int i = 0; i < alarmAlertActions.length; i++) {
                        if (alarmAlertActions[i].equals(action)) {
                            isAlarmAlert = true;
                            break;
                        }
                    }
                    if (isAlarmAlert) {
                        setUnlocked(context, true);
                        // Marks the session unlocked before stopping, then, if security is on,
                        // asks HelloLockScreenService to show the secure lock over the alarm.
                        stopSelf();
                        if (SecuritySettings.isSecurityEnabled(getApplicationContext())) {
                            HelloLockScreenService.showSecureLock(getApplicationContext());
                        }
                    } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                        // Battery state is passed on only when the status bar is hidden; both
                        // charging and full count as charging, and a missing level reads as 0.
                        if (MoreOptionsSettings.isHideStatusBar(getApplicationContext())) {
                            try {
                                int level = intent.getIntExtra("level", 0);
                                int status = intent.getIntExtra("status", -1);
                                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                                        || status == BatteryManager.BATTERY_STATUS_FULL;
                                lockScreen.setBatteryLevel(level, isCharging);
                            } catch (Exception e) {
                            }
                        }
                    } else if ("action_update_calendar".equals(intent.getAction())) {
                        // Refreshes the calendar card when the app-defined calendar update
                        // broadcast arrives.
                        lockScreen.refreshWhatNextCard();
                    }
                }
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task only calls the base class; the lock screen stays up.
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            // Passes the low-memory signal to Glide, then asks the process to trim; failures are
            // ignored.
            Glide.with(getApplicationContext()).onLowMemory();
            trimProcessMemory();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            // Forwards the trim level unchanged to Glide; any failure is ignored.
            Glide.with(getApplicationContext()).onTrimMemory(level);
        } catch (Exception ex) {
        }
    }

    // asks the runtime to trim this process's memory via reflection
    private static void trimProcessMemory() {
        try {
            // Gets the current ActivityThread through its static method, takes its application
            // thread, and calls scheduleTrimMemory on it with TRIM_MEMORY_COMPLETE; if any lookup
            // or call fails, the stack trace is printed and nothing else happens.
            Class<?> activityThreadClazz = Class
                    .forName("android.app.ActivityThread");
            Class<?> applicationThreadClazz = Class
                    .forName("android.app.IApplicationThread");
            Object activityThread = activityThreadClazz.getMethod(
                    "currentActivityThread").invoke(null);
            Object applicationThread = activityThreadClazz
                    .getMethod("getApplicationThread").invoke(activityThread);
            applicationThreadClazz.getMethod("scheduleTrimMemory",
                    Integer.TYPE).invoke(applicationThread,
                    ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        } catch (NoSuchMethodError err) {
            err.printStackTrace();
        } catch (Throwable err) {
            err.printStackTrace();
        }
    }
}
