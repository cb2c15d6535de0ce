/*
 * Stand-in for the unified remote metadata provider (org.electricwisdom.unifiedremotemetadataprovider),
 * which no registry here serves: it wraps the system music remote-control interface before KitKat.
 */
package org.electricwisdom.unifiedremotemetadataprovider.media.enums;

public enum RemoteControlFeature {
	// the stand-in reports no feature
}
