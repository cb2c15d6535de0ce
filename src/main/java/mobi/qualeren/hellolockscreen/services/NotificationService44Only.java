/*
 * Wraps a KitKat RemoteController inside a notification listener service. A component bound with
 * the custom action gets this service object back through LocalBinder, then calls
 * registerRemoteController, setClientUpdateListener and the transport methods. Every player update
 * the controller reports is forwarded unchanged to the one client listener, and the notification
 * callbacks are left empty.
 */
package mobi.qualeren.hellolockscreen.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

/**
 * KitKat music control. RemoteController works only inside an enabled notification listener, so
 * the lock screen binds this listener with the action BIND_RC_CONTROL_SERVICE, hands it a client
 * listener and sends the media keys through it.
 */
@TargetApi(19)
public class NotificationService44Only extends NotificationListenerService
		implements RemoteController.OnClientUpdateListener {

	public static final String ACTION_BIND_RC_CONTROL = "mobi.qualeren.hilocker.BIND_RC_CONTROL_SERVICE";
	/**
	 * Largest artwork, in pixels, the player is asked for.
	 */
	private static final int ARTWORK_SIZE = 512;

	/**
	 * One binder serves every local bind; getService hands back this very instance, which works
	 * only for callers in the same process.
	 */
	private final IBinder binder = new LocalBinder();
	private RemoteController remoteController;
	private RemoteController.OnClientUpdateListener clientUpdateListener;

	public class LocalBinder extends Binder {
		public NotificationService44Only getService() {
			return NotificationService44Only.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binds with any other action, such as the system's own listener bind, fall through to
		// NotificationListenerService, so both kinds share one service instance.
		if (ACTION_BIND_RC_CONTROL.equals(intent.getAction())) {
			return binder;
		}
		return super.onBind(intent);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

	public void registerRemoteController() {
		// The service is its own update listener here and forwards each update on to
		// clientUpdateListener.
		remoteController = new RemoteController(this, this);
		remoteController.setArtworkConfiguration(ARTWORK_SIZE, ARTWORK_SIZE);
		audioManager().registerRemoteController(remoteController);
	}

	public void unregisterRemoteController() {
		// The field is cleared, so a second call finds it null and does nothing.
		if (remoteController != null) {
			audioManager().unregisterRemoteController(remoteController);
			remoteController = null;
		}
	}

	/**
	 * Player updates go to this listener; it may be set after registerRemoteController.
	 */
	public void setClientUpdateListener(RemoteController.OnClientUpdateListener listener) {
		// Until this is set, updates are dropped by the null checks below; setting null stops
		// forwarding.
		clientUpdateListener = listener;
	}

	public void skipToPrevious() {
		sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}

	public void skipToNext() {
		sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	public void play() {
		sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
	}

	public void pause() {
		sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
	}

	private void sendMediaKey(int keyCode) {
		// Keys are sent only while a controller is registered; otherwise every transport call does
		// nothing.
		if (remoteController != null) {
			long now = SystemClock.uptimeMillis();
			// One press is a DOWN followed by an UP with the same key code and time stamps, and
			// repeat count 0.
			remoteController.sendMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
			remoteController.sendMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
		}
	}

	private AudioManager audioManager() {
		return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onClientChange(boolean clearing) {
		if (clientUpdateListener != null) {
			clientUpdateListener.onClientChange(clearing);
		}
	}

	@Override
	public void onClientPlaybackStateUpdate(int state) {
		if (clientUpdateListener != null) {
			clientUpdateListener.onClientPlaybackStateUpdate(state);
		}
	}

	@Override
	public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
		if (clientUpdateListener != null) {
			clientUpdateListener.onClientPlaybackStateUpdate(state, stateChangeTimeMs, currentPosMs, speed);
		}
	}

	@Override
	public void onClientTransportControlUpdate(int transportControlFlags) {
		if (clientUpdateListener != null) {
			clientUpdateListener.onClientTransportControlUpdate(transportControlFlags);
		}
	}

	@Override
	public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
		if (clientUpdateListener != null) {
			clientUpdateListener.onClientMetadataUpdate(metadataEditor);
		}
	}
}
