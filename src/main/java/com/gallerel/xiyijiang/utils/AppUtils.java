package com.gallerel.xiyijiang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.gallerel.xiyijiang.bean.LoginBean;
import com.gallerel.xiyijiang.bean.PermissionsBean;
import com.gallerel.xiyijiang.bean.SalesBean;
import com.gallerel.xiyijiang.bean.ShopBean;
import com.gallerel.xiyijiang.bean.WifiList;
import com.gallerel.xiyijiang.bean.request.IndexBean;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * The app's version and device, and the beans the screens cache as JSON in SPUtils:
 * "shopData", "loginBean", "salesBean", "wifiList", "modelSwitch" and "permissions". A getter
 * gives null when its key is empty or does not parse.
 */
public class AppUtils {

    /** deviceType sent at login: a phone. */
    public static final int DEVICE_PHONE = 1;
    /** deviceType: a tablet. */
    public static final int DEVICE_PAD = 2;
    /** deviceType: a shop terminal with a built-in scanner (SQ51, P2lite). */
    public static final int DEVICE_MODEL = 3;

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private AppUtils() {
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return 0;
        }
        return (int) (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode);
    }

    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The device number sent with login and requests: the Android id of this device and app.
     */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The deviceType sent at login: DEVICE_MODEL for the shop terminals, DEVICE_PAD for a large
     * screen, else DEVICE_PHONE.
     */
    public static int isPadOrModelOrPhone(Context context) {
        String model = Build.MODEL;
        if ("SQ51".equals(model) || "P2lite".equals(model)) {
            return DEVICE_MODEL;
        }
        int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (layout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return DEVICE_PAD;
        }
        return DEVICE_PHONE;
    }

    public static boolean isWeChatAppInstalled(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID);
        return api.isWXAppInstalled();
    }

    /**
     * Opens the system page where the app may be allowed to draw over other apps.
     */
    public static void getSettingFloatingWindow(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(details);
        }
    }

    /** The shop cached under "shopData" (valid while "isShopData" is true). */
    public static ShopBean getShopBean(Context context) {
        return fromPrefs(context, "shopData", ShopBean.class);
    }

    /** The login result cached under "loginBean". */
    public static LoginBean getLoginBean(Context context) {
        return fromPrefs(context, "loginBean", LoginBean.class);
    }

    /** The sales contacts cached under "salesBean". */
    public static SalesBean getSalesBean(Context context) {
        return fromPrefs(context, "salesBean", SalesBean.class);
    }

    /** The employee's permissions cached under "permissions". */
    public static PermissionsBean getPermissions(Context context) {
        return fromPrefs(context, "permissions", PermissionsBean.class);
    }

    /** The merchant's feature switches cached under "modelSwitch". */
    public static IndexBean.MerchantConfig getMerchantConfig(Context context) {
        return fromPrefs(context, "modelSwitch", IndexBean.MerchantConfig.class);
    }

    /** The Wi-Fi networks of the washing device cached under "wifiList". */
    public static List<WifiList> getWifiList(Context context) {
        String json = (String) SPUtils.get(context, "wifiList", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return Convert.fromJson(json, new TypeToken<List<WifiList>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static <T> T fromPrefs(Context context, String key, Class<T> type) {
        String json = (String) SPUtils.get(context, key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return Convert.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
