/*
 * Stand-in for the unified remote metadata provider (org.electricwisdom.unifiedremotemetadataprovider),
 * which no registry here serves: it wraps the system music remote-control interface before KitKat.
 */
package org.electricwisdom.unifiedremotemetadataprovider.media.listeners;

import java.util.List;

import org.electricwisdom.unifiedremotemetadataprovider.media.enums.RemoteControlFeature;

public interface OnRemoteControlFeaturesChangeListener {
	void onFeaturesChanged(List<RemoteControlFeature> features);
}
