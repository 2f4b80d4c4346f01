/*
 * Reports the current mobile data network type as a TelephonyManager NETWORK_TYPE value, and turns
 * an LTE reading into NETWORK_TYPE_NR when the service state shows an NR connection.
 * getNetWorkType asks for the type of the default data subscription through the hidden
 * getDataNetworkType method and falls back to getNetworkType. adjustNetworkType fetches the
 * ServiceState the same way and then searches its text. If a call throws, the method returns the
 * last value assigned, and NETWORK_TYPE_UNKNOWN if nothing was read.
 */
package com.gallerel.xiyijiang.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class NetworkUtil {

    public static final int SDK_VERSION_Q = 29;
    /**
     * Matches TelephonyManager.NETWORK_TYPE_NR; it is returned in place of LTE when an NR state is
     * found.
     */
    public static final int NETWORK_TYPE_NR = 20;

    /**
     * 获取网络类型
     */
    public static int getNetWorkType(Context ctx) {
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            int defaultDataSubId = getSubId();
            // With no default data subscription, or on API below 24 where getSubId returns the
            // invalid id, there is no id to pass, so the device-wide type is read instead.
            if (defaultDataSubId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                networkType = tm.getNetworkType();
            } else {
                try {
                    Method getDataNetworkType = TelephonyManager.class.getDeclaredMethod("getDataNetworkType", int.class);
                    getDataNetworkType.setAccessible(true);
                    // Reflection reaches a method that is not in the public SDK; if it is missing
                    // or blocked, the catch falls back to getNetworkType.
                    networkType = (int) getDataNetworkType.invoke(tm, defaultDataSubId);
                } catch (Throwable e) {
                    networkType = tm.getNetworkType();
                }
            }
        } catch (Throwable e) {
        }
        // Only LTE readings are rechecked for NR; every other type is returned as read.
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            networkType = adjustNetworkType(ctx, networkType);
        }
        return networkType;
    }

    private static int adjustNetworkType(Context ctx, int networkTypeFromSys) {
        int networkType = networkTypeFromSys;
        // The service-state check needs API 29 and READ_PHONE_STATE; without either, the LTE value
        // is returned unchanged.
        if (Build.VERSION.SDK_INT >= SDK_VERSION_Q) {
            if (ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                try {
                    TelephonyManager tm = (TelephonyManager) ctx
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    int defaultDataSubId = getSubId();
                    ServiceState serviceState = null;
                    if (defaultDataSubId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                        serviceState = tm.getServiceState();
                    } else {
                        try {
                            Method getServiceStateForSubscriber = TelephonyManager.class.getDeclaredMethod("getServiceStateForSubscriber", int.class);
                            getServiceStateForSubscriber.setAccessible(true);
                            serviceState = (ServiceState) getServiceStateForSubscriber.invoke(tm, defaultDataSubId);
                        } catch (Throwable e) {
                            serviceState = tm.getServiceState();
                        }
                    }
                    if (serviceState != null) {
                        if (isServiceStateFiveGAvailable(serviceState.toString())) {
                            //5G网络
                            networkType = NETWORK_TYPE_NR;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return networkType;
    }

    private static int getSubId() {
        int defaultDataSubId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
        }
        return defaultDataSubId;
    }

    /**
     * Matches on the text of ServiceState.toString(): text containing nrState=CONNECTED gives
     * true, and an empty or null string gives false.
     */
    private static boolean isServiceStateFiveGAvailable(String serviceState) {
        return !TextUtils.isEmpty(serviceState)
                && (serviceState.contains("nrState=NOT_RESTRICTED")
                || serviceState.contains("nrState=CONNECTED"));
    }
}
