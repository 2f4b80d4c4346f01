/*
 * Wraps the system WifiManager in a lazily built singleton that switches Wi-Fi on, scans, joins
 * networks and reports the current connection's name, IPv4 address and band. connectWifi and
 * connectDeviceWifi share one path: openWifi turns the radio on, a saved configuration is looked
 * up by SSID with quotes stripped, and either that saved one is enabled or createWifiConfig builds
 * a new one that is then added and enabled. createWifiConfig first deletes any saved entry with
 * the same quoted SSID. connectWifi also needs the SSID to be in the latest scan results, so a
 * scan started by startScantWifi should have finished before it runs. Mobile data is read and
 * switched through reflection on ConnectivityManager.
 */
package com.gallerel.xiyijiang.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.gallerel.xiyijiang.config.GApp;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WifiTools {

    private final String TAG = "wifi操作";
    /**
     * Application-wide context from GApp, used both for the Wi-Fi service and for toasts, so it
     * lives as long as the singleton does.
     */
    private final Application context;
    /**
     * Fetched in the constructor; getWifiManager fetches it again if it is null, but the other
     * methods read the field directly.
     */
    private WifiManager wifiManager;
    /**
     * Security kinds that createWifiConfig knows how to fill in; getCipherType maps scan
     * capability strings onto them.
     */
    public enum WifiCapability{
        WIFI_CIPHER_WEP,WIFI_CIPHER_WPA,WIFI_CIPHER_NO_PASS
    }

    /**
     * Reads GApp.getgApp() at construction, so the application object must already be set when the
     * first instance is made.
     */
    public WifiTools(){
        context = GApp.getgApp();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Holder idiom: the JVM creates instance only when getIntance first touches this class, and
     * class initialization makes that happen once even across threads.
     */
    private static class SingleThreeInstance {
        private static final WifiTools instance = new WifiTools();
    }

    public static WifiTools getIntance() {
        return WifiTools.SingleThreeInstance.instance;
    }

    public final WifiManager getWifiManager(){
        if(wifiManager == null){
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    /**
     * Fails with a toast unless the SSID is in the last scan results (exact match, last duplicate
     * wins). If a saved network matches, it is enabled as saved and the method returns true whatever
     * enableNetwork reports; only a fresh config reports enableNetwork's result.
     */
    public final boolean connectWifi(String ssid, String password){
        // Wi-Fi must be on before scan results and saved networks are read.
        openWifi();
        // These are the results of the last finished scan; no new scan is started here.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        int size = scanResults.size();
        ScanResult targetScanResult = null;
        for (ScanResult scanResult : scanResults) {
            if(scanResult.SSID.equals(ssid)){
                targetScanResult = scanResult;
            }
        }
        if(targetScanResult==null){
            Toast.makeText(context,"未找到该Wifi",Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean isSuccess = false;
        WifiConfiguration targetConfig = null;
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // Saved SSIDs are stored wrapped in double quotes, so the quotes are stripped before
        // comparing with the plain ssid argument.
        for (WifiConfiguration s : configuredNetworks) {
            if(s.SSID.replace("\"","").equals(ssid)){
                targetConfig = s;
            }

        }
        if(targetConfig == null){
            isSuccess = false;
        }else{
            isSuccess = true;
        }

        if(isSuccess){
            wifiManager.enableNetwork(targetConfig.networkId,true);
        }else{
            // Cipher type comes from the scan entry's capability string, for example
            // "[WPA2-PSK-CCMP][ESS]" contains PSK and so gives WIFI_CIPHER_WPA.
            WifiConfiguration padWifiNetwork = createWifiConfig(targetScanResult.SSID, password, getCipherType(targetScanResult.capabilities));
            // addNetwork returns the new network id, or -1 when the configuration is rejected.
            @SuppressLint("MissingPermission") int netId = wifiManager.addNetwork(padWifiNetwork);
            // Passing true disables the other saved networks so the device attaches to this one.
            if(wifiManager.enableNetwork(netId,true)){
                Toast.makeText(context,"连接成功",Toast.LENGTH_SHORT).show();
                return true;
            }else{
                Toast.makeText(context,"连接失败",Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Same flow as connectWifi but without the scan-result check, so the network need not have
     * been seen in a scan; a new config is always built with WIFI_CIPHER_WEP, which puts the
     * password in wepKeys[0] and marks the SSID hidden.
     */
    public final boolean connectDeviceWifi(String ssid, String password){
        openWifi();
        boolean isSuccess = false;
        WifiConfiguration targetConfig = null;
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks can return null, so an empty list is used and the loop runs zero
        // times.
        if (configuredNetworks == null) {
            configuredNetworks = Collections.emptyList();
        }
        for (WifiConfiguration s : configuredNetworks) {
            if(s.SSID.replace("\"","").equals(ssid)){
                targetConfig = s;
            }
        }
        if(targetConfig == null){
            isSuccess = false;
        }else{
            isSuccess = true;
        }
        if(isSuccess){
            wifiManager.enableNetwork(targetConfig.networkId,true);
        }else{
            WifiConfiguration padWifiNetwork = createWifiConfig(ssid, password, WifiCapability.WIFI_CIPHER_WEP);
            int netId = wifiManager.addNetwork(padWifiNetwork);
            if(wifiManager.enableNetwork(netId,true)){
                Toast.makeText(context,"连接成功",Toast.LENGTH_SHORT).show();
                return true;
            }else{
                Toast.makeText(context,"连接失败",Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * setWifiEnabled only starts the switch, so the radio may still be coming up when the caller
     * goes on; on Android 10 and later it has no effect for ordinary apps.
     */
    private void openWifi(){
        if (!wifiManager.isWifiEnabled()) {
            int SDK_INT = Build.VERSION.SDK_INT;
            wifiManager.setWifiEnabled(true);
        }
    }

    //搜索Wifi
    public final void startScantWifi(){
        openWifi();
        wifiManager.startScan();
    }

    private void connectByConfig(){

    }

    /**
     * Builds a fresh configuration for the given security kind; any saved network with exactly the
     * same quoted SSID is removed and the change saved before the new one is returned.
     */
    private WifiConfiguration createWifiConfig(String SSID, String password, WifiCapability capability){
        WifiConfiguration mConfig = new WifiConfiguration();
        // All bit sets start empty so only the bits set below for the chosen capability remain.
        mConfig.allowedAuthAlgorithms.clear();
        mConfig.allowedGroupCiphers.clear();
        mConfig.allowedKeyManagement.clear();
        mConfig.allowedPairwiseCiphers.clear();
        mConfig.allowedProtocols.clear();

        // A text SSID must be wrapped in double quotes in WifiConfiguration.
        mConfig.SSID = "\"" + SSID + "\"";
        WifiConfiguration tempConfig = null;
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            existingConfigs = Collections.emptyList();
        }
        for (WifiConfiguration existingConfig : existingConfigs) {
            // Exact comparison including quotes, since both sides are quoted at this point.
            if (existingConfig.SSID.equals(mConfig.SSID)) {
                tempConfig = existingConfig;
            }
        }
        if (tempConfig != null) {
            @SuppressLint("MissingPermission") boolean removeResult = wifiManager.removeNetwork(tempConfig.networkId);
            wifiManager.saveConfiguration();
        }
        if (capability == WifiCapability.WIFI_CIPHER_NO_PASS){
            mConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }else if (capability == WifiCapability.WIFI_CIPHER_WEP) {
            mConfig.hiddenSSID = true;
            mConfig.wepKeys[0] = "\"" + password + "\"";
            mConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            mConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            mConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            mConfig.wepTxKeyIndex = 0;
        }else if (capability == WifiCapability.WIFI_CIPHER_WPA) {
            mConfig.preSharedKey = "\"" + password + "\"";
            mConfig.hiddenSSID = true;
            mConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            mConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            mConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            mConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            mConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            mConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            mConfig.status = WifiConfiguration.Status.ENABLED;
        }
        return mConfig;
    }


    /**
     * Substrings are tested in order, so "[WEP][ESS]" gives WEP, "[WPA-PSK-TKIP][WPS][ESS]" gives
     * WPA because PSK is checked before WPS, and "[ESS]" gives no password.
     */
    private WifiCapability getCipherType(String capabilities){
        if (capabilities.contains("WEP")) {
            return WifiCapability.WIFI_CIPHER_WEP;
        } else if (capabilities.contains("PSK")) {
            return WifiCapability.WIFI_CIPHER_WPA;
        } else if (capabilities.contains("WPS")) {
            return WifiCapability.WIFI_CIPHER_NO_PASS;
        } else {
            return WifiCapability.WIFI_CIPHER_NO_PASS;
        }
    }


    /**
     * 判断是否能搜到WiFi
     * @param scanResultList 扫描结果
     * @param name 要匹配的名称
     * @return 是否有SSID包含该名称
     */
    public boolean matchWiFi(List<ScanResult> scanResultList, String name) {
        // A substring test, not an exact one: name "Dev" matches SSID "MyDevice", an empty name
        // matches any non-null SSID, and the loop stops at the first hit.
        boolean matchWiFi = false;
        Iterator<ScanResult> iterator = scanResultList.iterator();
        while (iterator.hasNext()) {
            ScanResult scanResult = iterator.next();
            String SSID = scanResult.SSID;
            if (SSID != null){
                if (SSID.contains(name)){
                    matchWiFi = true;
                    break;
                }
            }
        }
        return matchWiFi;
    }

    /**
     * 是否已经连接设备
     * @param name
     * @return
     */
    public boolean isConnectDeviceWIFI(String name){
        boolean isConnectWifi = false;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo != null){
            if (!TextUtils.isEmpty(wifiInfo.getSSID())){
                String SSID = wifiInfo.getSSID();
                SSID = SSID.replace("\"",""); //无密码的Wifi需要去掉
                // Substring test again, so name "Dev" is true while connected to "Dev_01".
                if (SSID.contains(name)){
                    isConnectWifi = true;
                }
            }
        }
        return isConnectWifi;
    }

    @SuppressLint("MissingPermission")
    public String getCurrentWifiName() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        if (wifiInfo != null) {
            // With no connection the system reports "<unknown ssid>", which is not empty, so that
            // text is returned rather than null.
            if (!TextUtils.isEmpty(wifiInfo.getSSID())) {
                String SSID = wifiInfo.getSSID();
                SSID = SSID.replace("\"", ""); //无密码的Wifi需要去掉
                return SSID;
            }
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public String getCurrentWifiIpAddress() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        if (wifiInfo != null) {
            return intToIp(wifiInfo.getIpAddress());
        }
        return "";
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    @SuppressLint("MissingPermission")
    public String getGHz() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int frequency = wifiInfo.getFrequency();
        if (frequency > 2400 && frequency < 2500) {
            return "2.4GHz";
        } else if (frequency > 4900 && frequency < 5900) {
            return "5 GHz";
        } else {
            return "";
        }
    }

    /**
     * Reads the private mService field of ConnectivityManager and calls the hidden
     * setMobileDataEnabled(boolean) on it by reflection; every lookup or invocation failure is
     * only printed, so the caller gets no sign of whether data was switched.
     */
    public void  setMobileDataStatus(Context context, boolean enabled) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE);

        try {
            // Resolves the runtime class of conMgr, so getDeclaredField searches that exact class
            // and not its superclasses.
            final Class conmgrClass = Class.forName(conMgr.getClass().getName());
            final Field iConnectivityManagerField = conmgrClass
                    .getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            final Object iConnectivityManager = iConnectivityManagerField.get(conMgr);
            final Class iConnectivityManagerClass = Class.forName(iConnectivityManager
                    .getClass().getName());
            final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                    .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The method name is passed in, for example "getMobileDataEnabled", and looked up among public
     * methods taking no parameters; any exception, including a non-Boolean result, leaves the
     * answer false.
     */
    public boolean getMobileDataStatus(Context context, String getMobileDataEnabled) {

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        Class cmClass = cm.getClass();
        Class[] argClasses = null;
        Object[] argObject = null;

        Boolean isOpen = false;
        try {
            // Reflection treats the null parameter and argument arrays as empty, meaning a call
            // with no arguments.
            Method method = cmClass.getMethod(getMobileDataEnabled, argClasses);

            isOpen = (Boolean) method.invoke(cm, argObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

}
