/*
 * Device admin receiver with no overrides, so every callback keeps DeviceAdminReceiver's default
 * behaviour.
 */
package mobi.qualeren.hellolockscreen.services;

import android.app.admin.DeviceAdminReceiver;

public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
}
