// Plain stand-in of the JCore SDK's DeviceIdProvider, written for this project: the device's ANDROID_ID.
package cn.jiguang.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdProvider {

    /** The device's ANDROID_ID, or "" when the system has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
