/*
 * Verifies that the manifest declares MyDeviceAdminReceiver the way device policy requires. The
 * receiver must be guarded by the BIND_DEVICE_ADMIN permission, and its admin metadata must
 * request the force-lock policy.
 */
package mobi.qualeren.hellolockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.admin.DeviceAdminInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.qualeren.hellolockscreen.services.MyDeviceAdminReceiver;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {

	@Test
	public void adminReceiverIsDeclaredWithTheForceLockPolicy() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// GET_META_DATA is needed here; without it the receiver info carries no metadata and
		// DeviceAdminInfo has no admin XML to read policies from.
		ActivityInfo receiver = context.getPackageManager().getReceiverInfo(
				new ComponentName(context, MyDeviceAdminReceiver.class), PackageManager.GET_META_DATA);
		assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, receiver.permission);
		// DeviceAdminInfo is built from a ResolveInfo, so one is assembled by hand around the
		// receiver info instead of resolved from an intent.
		ResolveInfo resolveInfo = new ResolveInfo();
		resolveInfo.activityInfo = receiver;
		assertTrue(new DeviceAdminInfo(context, resolveInfo).usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
	}
}
