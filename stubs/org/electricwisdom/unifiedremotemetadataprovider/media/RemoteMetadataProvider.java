/*
 * Stand-in for the unified remote metadata provider (org.electricwisdom.unifiedremotemetadataprovider),
 * which no registry here serves: it wraps the system music remote-control interface before KitKat.
 * This stand-in reports nothing playing: it never calls its listeners and its commands do nothing.
 */
package org.electricwisdom.unifiedremotemetadataprovider.media;

import android.content.Context;

import org.electricwisdom.unifiedremotemetadataprovider.media.enums.MediaCommand;
import org.electricwisdom.unifiedremotemetadataprovider.media.listeners.OnArtworkChangeListener;
import org.electricwisdom.unifiedremotemetadataprovider.media.listeners.OnMetadataChangeListener;
import org.electricwisdom.unifiedremotemetadataprovider.media.listeners.OnPlaybackStateChangeListener;
import org.electricwisdom.unifiedremotemetadataprovider.media.listeners.OnRemoteControlFeaturesChangeListener;

public final class RemoteMetadataProvider {
	private static RemoteMetadataProvider instance;

	private RemoteMetadataProvider() {
	}

	public static synchronized RemoteMetadataProvider getInstance(Context context) {
		if (instance == null) {
			instance = new RemoteMetadataProvider();
		}
		return instance;
	}

	public void acquireRemoteControls() {
	}

	public void acquireRemoteControls(int artworkWidth, int artworkHeight) {
	}

	public void dropRemoteControls(boolean destroyRemoteControls) {
	}

	public void sendMediaCommand(MediaCommand command) {
	}

	public void setOnMetadataChangeListener(OnMetadataChangeListener listener) {
	}

	public void setOnArtworkChangeListener(OnArtworkChangeListener listener) {
	}

	public void setOnRemoteControlFeaturesChangeListener(OnRemoteControlFeaturesChangeListener listener) {
	}

	public void setOnPlaybackStateChangeListener(OnPlaybackStateChangeListener listener) {
	}
}
