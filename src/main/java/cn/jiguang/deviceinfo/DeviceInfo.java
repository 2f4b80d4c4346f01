/*
 * Resolves the device model, manufacturer, SDK level and device id for one shared instance, and
 * each getter follows the same three steps. A non-empty value in its memory field wins first, then
 * a non-empty value read from SettingStore. Only after both miss does it take a fresh value from
 * the system, and only when FeatureManager allows that property's feature code; the fresh value is
 * then written back to the store. A refused feature yields an empty string and caches nothing, so
 * a later call repeats the whole lookup.
 */
package cn.jiguang.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.device.DeviceIdProvider;
import cn.jiguang.feature.FeatureManager;
import cn.jiguang.storage.SettingStore;
import cn.jiguang.storage.StorageKey;

import java.util.Locale;

/**
 * Device properties, looked up first in memory, then in the stored settings,
 * and collected from the system only when the matching feature code is allowed.
 */
public class DeviceInfo {
    private static DeviceInfo instance = new DeviceInfo();
    private String model;
    private String manufacturer;
    private String sdkVersion;
    private String deviceId;

    private DeviceInfo() {
    }

    /**
     * Returns the holder's instance, created when SingletonHolder is first loaded; the cached
     * fields that every getter reads and fills live on that object.
     */
    public static DeviceInfo getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getModel(Context context) {
        if (!TextUtils.isEmpty(model)) {
            return model;
        }

        // Assigning the stored value straight to the field is harmless on a miss, since the field
        // was already empty or null at this point.
        model = SettingStore.get(context, StorageKey.modelKey());
        if (!TextUtils.isEmpty(model)) {
            return model;
        }

        if (FeatureManager.getInstance().isAllowed(2009)) {
            model = String.format(Locale.ENGLISH, Build.MODEL);
            SettingStore.set(context, new StorageKey[]{StorageKey.modelKey().withValue(model)});
            return model;
        } else {
            return "";
        }
    }

    /**
     * Sets the value in memory and in the store without any feature check, so later getSdkVersion
     * calls return it directly; a null or empty value counts as absent there and triggers the
     * lookup again.
     */
    public void setSdkVersion(Context context, String sdkversion) {
        sdkVersion = sdkversion;
        SettingStore.set(context, new StorageKey[]{StorageKey.sdkVersionKey().withValue(sdkversion)});
    }

    public String getManufacturer(Context context) {
        if (!TextUtils.isEmpty(manufacturer)) {
            return manufacturer;
        }
        manufacturer = SettingStore.get(context, StorageKey.manufacturerKey());
        if (!TextUtils.isEmpty(manufacturer)) {
            return manufacturer;
        }

        if (FeatureManager.getInstance().isAllowed(2008)) {
            manufacturer = String.format(Locale.ENGLISH, Build.MANUFACTURER);
            SettingStore.set(context, new StorageKey[]{StorageKey.manufacturerKey().withValue(manufacturer)});
            return manufacturer;
        } else {
            return "";
        }
    }

    public String getSdkVersion(Context context) {
        if (!TextUtils.isEmpty(sdkVersion)) {
            return sdkVersion;
        }
        sdkVersion = SettingStore.get(context, StorageKey.sdkVersionKey());
        if (!TextUtils.isEmpty(sdkVersion)) {
            return sdkVersion;
        }
        if (FeatureManager.getInstance().isAllowed(2011)) {
            // Stores the API level as decimal text; for example, level 30 becomes "30".
            sdkVersion = Integer.toString(Build.VERSION.SDK_INT);
            SettingStore.set(context, new StorageKey[]{StorageKey.sdkVersionKey().withValue(sdkVersion)});
            return sdkVersion;
        } else {
            return "";
        }
    }

    public String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        deviceId = SettingStore.get(context, StorageKey.deviceIdKey());
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        if (FeatureManager.getInstance().isAllowed(1019)) {
            // The id comes from DeviceIdProvider and is saved exactly as returned, so later calls
            // reuse it from memory.
            deviceId = DeviceIdProvider.getDeviceId(context);
            SettingStore.set(context, new StorageKey[]{StorageKey.deviceIdKey().withValue(deviceId)});
            return deviceId;
        } else {
            return "";
        }
    }

    private static final class SingletonHolder {
        private static final DeviceInfo INSTANCE = new DeviceInfo();
    }
}
