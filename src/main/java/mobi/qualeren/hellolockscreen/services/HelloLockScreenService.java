/*
 * Long-running service that listens for screen, call, Bluetooth and app broadcasts and starts
 * LockscreenService when the lock should appear. Screen-off posts lockRunnable after the
 * configured delay and screen-on cancels it. A secure-lock request instead starts relockWatch,
 * which polls the foreground app every second until the home screen is in front. Its public static
 * flags are shared with other components, and the static helpers let others start it or bring up
 * the lock without binding.
 */
package mobi.qualeren.hellolockscreen.services;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.List;

import mobi.qualeren.hellolockscreen.MoreOptionsSettings;
import mobi.qualeren.prefs.Prefs;
import mobi.qualeren.prefs.StringPrefs;

/**
 * The keeper of the lock screen. It stays running and shows the lock (LockscreenService) when the
 * screen goes off while "active" is on, after the "delaylock" delay. The screen coming back on
 * within that delay leaves the phone unlocked.
 */
public class HelloLockScreenService extends Service {

	/**
	 * Kept up to date by the screen broadcasts and seeded in onCreate from PowerManager, since no
	 * broadcast reports the state at start.
	 */
	public static boolean isScreenOn = true;
	/**
	 * The lock screen turns with the device only when set; otherwise it stays in portrait.
	 */
	public static boolean allowRotation = false;
	/**
	 * Set while a phone call rings or goes on: the screen going off then (the proximity sensor) does
	 * not bring the lock. NotificationService relocks once the call screen is left.
	 */
	public static boolean callInProgress = false;
	/**
	 * NotificationService43 opens the call screen from its notification while this is set.
	 */
	public static boolean openInCallUiPending = false;

	/**
	 * A service is created on the main thread, so this handler runs both runnables there, on the
	 * same thread as the receiver that reads and writes the static flags.
	 */
	private final Handler handler = new Handler();

	private final Runnable lockRunnable = new Runnable() {
		@Override
		public void run() {
			// A null action starts the lock screen service with no action on its intent.
			showLock(HelloLockScreenService.this, null);
		}
	};

	/**
	 * After showSecureLock: brings the lock back once the home screen is in front. Where other apps
	 * cannot be seen, the next screen-off does it.
	 */
	private final Runnable relockWatch = new Runnable() {
		@Override
		public void run() {
			// A null package ends the loop here, since nothing reposts it; a foreground app other
			// than home keeps it going.
			String foreground = getForegroundPackage(HelloLockScreenService.this);
			if (foreground != null) {
				if (shouldRelock(HelloLockScreenService.this, foreground)) {
					showLock(HelloLockScreenService.this, null);
				} else {
					// Polls once a second; screen-off and onDestroy remove it.
					handler.postDelayed(this, 1000);
				}
			}
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				isScreenOn = true;
				// Only the pending lock is cancelled; a running relockWatch keeps polling while
				// the screen is on.
				handler.removeCallbacks(lockRunnable);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				isScreenOn = false;
				// Screen-off ends any relock polling; the delayed lock below takes over from it.
				handler.removeCallbacks(relockWatch);
				// active defaults to true, so the lock is armed when the preference was never
				// saved; while callInProgress is set no lock is scheduled at all.
				if (Prefs.getBoolean(context, "active", true) && !callInProgress) {
					// Screen-on removes every pending post of lockRunnable, not just the latest
					// one.
					handler.postDelayed(lockRunnable, MoreOptionsSettings.getDelayLockMillis());
				}
			} else if ("action_start_lockscreen_incoming_call".equals(action)) {
				// a call is over while security is on
				showLock(context, null);
			} else if ("action_start_camera".equals(action)) {
				// the lock steps aside for the camera or alarm screen in front
				context.stopService(lockIntent(context));
			} else if ("action_turn_off_services".equals(action)) {
				// stopSelf leads to onDestroy, which unregisters this receiver and the call
				// listener.
				stopSelf();
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only the most recent connection is stored; a second device overwrites the first
				// one's address.
				StringPrefs.setString(context, "key_bluetooth_connected", device.getAddress());
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Cleared only when the device leaving is the stored one, so an older device
				// disconnecting keeps the newer address.
				if (device.getAddress().equals(StringPrefs.getString(context, "key_bluetooth_connected", null))) {
					StringPrefs.setString(context, "key_bluetooth_connected", null);
				}
			} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
				// Any state but idle, ringing or off-hook, counts as a call, and the screen-off
				// branch above reads this.
				callInProgress = !TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
			}
		}
	};

	/**
	 * Follows the phone's call state while the lock shows: a ringing call goes to the lock as "action_incoming_start"
	 * with its "extra_number" when known (the lock shows the call's row, or steps aside for the
	 * call, as the security settings say), and the end of that call as "action_incoming_end".
	 */
	private final PhoneStateListener callListener = new PhoneStateListener() {
		// Remembers that this listener sent action_incoming_start, so idle sends
		// action_incoming_end only for a call that rang while the lock was up.
		private boolean ringing = false;

		@Override
		public void onCallStateChanged(int state, String number) {
			// With no lock running, a ringing call is left alone and ringing stays false.
			if (state == TelephonyManager.CALL_STATE_RINGING && LockscreenService.running) {
				ringing = true;
				Intent start = lockIntent(HelloLockScreenService.this).setAction("action_incoming_start");
				if (!TextUtils.isEmpty(number)) {
					start.putExtra("extra_number", number);
				}
				// Reaches the running lock screen service as a new start command carrying this
				// action.
				startService(start);
			} else if (state == TelephonyManager.CALL_STATE_IDLE && ringing) {
				ringing = false;
				startService(lockIntent(HelloLockScreenService.this).setAction("action_incoming_end"));
			}
		}
	};

	public static void start(Context context) {
		// Starting a service that already runs only delivers another onStartCommand, so this can
		// be called repeatedly.
		context.startService(new Intent(context, HelloLockScreenService.class));
	}

	/**
	 * Shows the lock again at once, e.g. when the user comes back from an app the lock let through.
	 * action, when not null, is the lock screen service's start action.
	 */
	public static void restart(Context context, String action) {
		// The keeper is started first so it runs alongside the lock it brings back.
		start(context);
		showLock(context, action);
	}

	/**
	 * The lock stepped aside (an alarm, the camera key) while a password is set: the keeper brings
	 * it back as soon as the user leaves for the home screen, or at the next screen-off.
	 */
	public static void showSecureLock(Context context) {
		Intent intent = new Intent(context, HelloLockScreenService.class);
		// This extra makes onStartCommand restart relockWatch instead of showing the lock at once.
		intent.putExtra("extra_secure_lock", true);
		context.startService(intent);
	}

	/**
	 * True when the package is the home screen: the user has left the app the lock let through.
	 */
	public static boolean shouldRelock(Context context, String packageName) {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// MATCH_DEFAULT_ONLY resolves the default home activity, so only that package triggers the
		// relock; another installed launcher that is not the default does not.
		ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
		return info != null && info.activityInfo != null && info.activityInfo.packageName.equals(packageName);
	}

	/**
	 * The package of another app whose process is in the foreground, or null when none is seen
	 * (newer systems show an app only its own processes).
	 */
	public static String getForegroundPackage(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// The first foreground process that does not belong to this app wins, and its
				// first package stands for the whole process, so this app's own screens never
				// count.
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.pkgList != null && process.pkgList.length > 0
						&& !context.getPackageName().equals(process.pkgList[0])) {
					return process.pkgList[0];
				}
			}
		}
		// Null covers both no other foreground process and a null process list.
		return null;
	}

	private static Intent lockIntent(Context context) {
		return new Intent(context, LockscreenService.class);
	}

	private static void showLock(Context context, String action) {
		// With a null action the intent simply carries no action.
		context.startService(lockIntent(context).setAction(action));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Read once here; from then on only the screen broadcasts change it.
		isScreenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("action_start_lockscreen_incoming_call");
		filter.addAction("action_start_camera");
		filter.addAction("action_turn_off_services");
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// On Android 13 and later the receiver is registered as not exported, so the custom
		// actions are taken only from this app, while system broadcasts still arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		// listen can throw without the phone permission; the keeper then runs on, but the lock
		// gets no ringing or call-end actions.
		try {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (SecurityException e) {
			// the phone permission is not granted: calls are not followed
		}
	}

	/**
	 * "extra_reboot" (after a reboot, or the keeper restarted while locked) shows the lock at once.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// extra_reboot wins when both extras are set; a null intent, which a sticky restart
		// delivers, does nothing.
		if (intent != null && intent.getBooleanExtra("extra_reboot", false)) {
			showLock(this, null);
		} else if (intent != null && intent.getBooleanExtra("extra_secure_lock", false)) {
			// Removing first keeps a single poll loop even when showSecureLock is called again
			// while one is running.
			handler.removeCallbacks(relockWatch);
			handler.post(relockWatch);
		}
		// START_STICKY asks the system to recreate the service after its process is killed,
		// calling onStartCommand with a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Pending runnables are dropped so no lock is started after the keeper stops.
		handler.removeCallbacks(lockRunnable);
		handler.removeCallbacks(relockWatch);
		unregisterReceiver(receiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; everything goes through start intents and the static helpers.
		return null;
	}
}
