/*
 * Checks DeviceInfo under Robolectric: the Android ID, the device JSON with device_id and
 * platform, the build string, a per-installation UID that stays the same across calls, and the
 * date-time text.
 */
package taltanor.ru.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import taltanor.ru.lite.util.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void describesTheDeviceAndThisInstallation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric lets the test set ANDROID_ID, so the value read back is known.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", DeviceInfo.getAndroidId(context));
        JSONObject json = new JSONObject(DeviceInfo.getDeviceJson(context));
        assertEquals("a1b2", json.getString("device_id"));
        assertEquals("android", json.getString("platform"));
        // 35 is the SDK level this Robolectric run emulates.
        assertTrue(DeviceInfo.getDeviceInfo().contains(":sdk:35:"));
        String uid = DeviceInfo.getAppUid(context);
        // 36 characters is the length of a UUID in its standard text form; a second call must
        // return the same value.
        assertEquals(36, uid.length());
        assertEquals(uid, DeviceInfo.getAppUid(context));
        // The date-time is padded with one space on each side.
        assertTrue(DeviceInfo.getDateTime().matches(" \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d "));
    }
}
