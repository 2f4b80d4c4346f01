package com.gallerel.xiyijiang.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.gallerel.xiyijiang.bean.FailMessage;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.WifiList;
import com.gallerel.xiyijiang.callback.FragmentDialogCallback;
import com.gallerel.xiyijiang.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.Call;

/**
 * Every flag, counter and view lives in this one shared instance, so only one provisioning run can
 * be tracked at a time.
 */
public class ConfigureNetworkManager {
    protected static final String TAG = "ConfigureNetworkManager";

    /**
     * Used for registering the receiver, reading preferences through SPUtils and hosting the
     * progress dialog; onDestroy sets it to null, which getData checks before each poll.
     */
    private FragmentActivity mContext = null;
    /**
     * Last status pushed through updateStatusOrUI; the receiver branches on it, handling scan
     * results only in STARTSCAN or NO_CONNECTED and network events mainly after SENT.
     */
    private ConfigureStatus mCurrentStatus = null;
    private WifiReceiver mWifiReceiver = null;
    /**
     * Set to true on each getData call so the receiver's delayed CONNECTED handler does not start
     * a second polling loop; cleared on success, in connectDeviceWifi and in onDestroy.
     */
    private boolean isRefresh = false;
    private WifiTools mWifiTools = WifiTools.getIntance();
    private String mDeviceName = "";
    private String mMerchantWifiName;
    private String mMerchantWifiPassword;
    private FragmentDialogCallback.ProgressDialogFragment progressDialogFragment;
    /**
     * Counts rescans made when the device hotspot is missing from scan results; the fourth miss
     * ends in NO_CONNECTED.
     */
    private int restartScanNum = 0;
    /**
     * Counts the 1-second rechecks in _sendWifiInfo before the credentials are sent anyway.
     */
    private int sendnum = 0;
    /**
     * One-shot guard so sendWifiInfo builds and sends the request only once per connectDeviceWifi
     * run.
     */
    private boolean isSendWifiInfo = true;
    /**
     * Cleared CONFIGTIME after polling starts; the next getData call then reports FAIL instead of
     * polling again.
     */
    private boolean isGetData = true;

    /**
     * Polling window of 15000 ms.
     */
    private static final int CONFIGTIME = 1000 * 15;

    /**
     * Diagnostic views, null until setVVView is called.
     */
    TextView tv_failReason, tv_path, tv_sendData, tv_timeOne, tv_timeTwo;

    public ConfigureStatus getmCurrentStatus() {
        return mCurrentStatus;
    }

    /**
     * Initialization-on-demand holder: the JVM creates the instance when SingleInstance is first
     * loaded, on the first call here.
     */
    public static ConfigureNetworkManager getIntance() {
        return SingleInstance.instance;
    }

    /**
     * Must run before connectDeviceWifi; deviceName is compared with the current Wi-Fi name and
     * passed to WifiTools for scan matching and connecting.
     */
    public void initData(FragmentActivity context, String deviceName) {
        mContext = context;
        mDeviceName = deviceName;
    }

    /**
     * Needs at least five views in this order: fail reason, path, sent data, restart time, elapsed
     * time; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public void setVVView(TextView... tv){
        tv_failReason = tv[0];
        tv_path = tv[1];
        tv_sendData = tv[2];
        tv_timeOne = tv[3];
        tv_timeTwo = tv[4];
    }

    /**
     * Resets the send log and its counter before a new send; tv_failReason is left alone so the
     * previous failure reason stays visible.
     */
    public void clearVVViewData(){

        strData = null;
        restartRequestNum = 0;

        if (tv_path != null)tv_path.setText("Path：");
        if (tv_sendData != null) tv_sendData.setText("Wifi信息发送成功：");
        if (tv_timeOne != null) tv_timeOne.setText("设备开始重启时间：");
        if (tv_timeTwo != null) tv_timeTwo.setText("配网成功耗时：");
    }

    public void setIUpdateUICallback(IUpdateUICallback callback) {
        mIUpdateUICallback = callback;
    }

    /**
     * The receiver is registered on mContext and unregistered in onDestroy; a failure here is only
     * printed.
     */
    public void registerReceiverListener() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mWifiReceiver = new WifiReceiver();
            mContext.registerReceiver(mWifiReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets every per-run counter and flag, registers the receiver if needed, then moves on at
     * once if Wi-Fi is on.
     */
    public void connectDeviceWifi() {
        restartScanNum = 0;
        isSendWifiInfo = true;
        isRefresh = false;
        sendnum = 0;
        isGetData = true;
        if (mWifiReceiver == null) {
            registerReceiverListener();
        }
        if (isStartWifi()) {
            _connectDeviceWifi();
        } else {
            // With Wi-Fi off it waits 100 ms, requests enabling, finishes the activity if
            // setWifiEnabled returns false, and otherwise continues after another 100 ms.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!startWifi()) {
                        mContext.finish();
                        return;
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            _connectDeviceWifi();
                        }
                    }, 100);
                }
            }, 100);
        }
    }

    /**
     * 连接设备热点
     */
    private void _connectDeviceWifi() {
        // Already on the device hotspot means CONNECTED at once; otherwise a scan starts and the
        // receiver's scan-result branch carries the flow on.
        if (isConnectDeviceWIFI()) {
            updateStatusOrUI(new ResultData(ConfigureStatus.CONNECTED));
        } else {
            startScantWifi(mContext);
        }
    }

    /**
     * All status changes go through here so mCurrentStatus, which the receiver reads, always
     * matches what the UI was last told.
     */
    public void updateStatusOrUI(ResultData resultData) {
        mCurrentStatus = resultData.currentStatus;
        if (mIUpdateUICallback != null) {
            mIUpdateUICallback.updateUI(resultData);
        }
    }

    /**
     * Listener that receives one ResultData per status change.
     */
    public interface IUpdateUICallback {
        void updateUI(ResultData resultData);
    }

    IUpdateUICallback mIUpdateUICallback;


    /**
     * Stamps the start time for the elapsed-time display and arms the 15-second cutoff; getData
     * keeps polling until an online machine appears or that cutoff flips isGetData.
     */
    private void _getData() {
        sendTime = System.currentTimeMillis();
        getData();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isGetData = false;
            }
        }, CONFIGTIME);
    }

    /**
     * Each pass posts merchantId to the server list. Responses are handled only while status is
     * SENT: any online entry gives SUCCESS, and anything else schedules another pass after 500 ms.
     * Example: a response at 15.2 s with nothing online schedules a pass at 15.7 s, which takes
     * the !isGetData branch and reports FAIL.
     */
    private void getData() {
        // Set before any exit so a CONNECTED broadcast arriving meanwhile does not start a
        // parallel loop.
        isRefresh = true;
        if (mContext == null) {
            return;
        }

        if (!isGetData) {
            endTime = System.currentTimeMillis() - sendTime;
            // Integer division by 1000, e.g. 15700 ms elapsed gives 15.
            int time = (int) (endTime/1000);
            tv_timeTwo.setText("配网失败耗时：" + time + "毫秒");
            // failedStatus 1 marks a polling timeout, unlike the 0 used when the send itself
            // fails.
            updateStatusOrUI(new ResultData(ConfigureStatus.FAIL, 1));
            // Persisted so that requestReson asks the device for its failure reason before the
            // next send.
            SPUtils.put(mContext,"isGetFailReason",true);
            return;
        }

        PostRequest postRequest = OkGo.post("https://gw.example/merchant/acc/soa/merchantSmartMachine/list");
        // Reads the merchant id from preferences, defaulting to an empty string.
        postRequest.params("merchantId", (String) SPUtils.get(mContext.getApplicationContext(),"merchantId",""));
        postRequest.execute(new JsonCallback<LzyResponse2<WifiList>>() {
            @Override
            public void onSuccess(Response<LzyResponse2<WifiList>> response) {
                Log.i(TAG,"ConfigureStatus===" + String.valueOf(mCurrentStatus));
                // If the status has moved on from SENT, no further pass is scheduled, which ends
                // the loop.
                if(mCurrentStatus == ConfigureStatus.SENT){
                    Log.i(TAG, "请求成功");
                    List<WifiList> data = response.body().data;
                    Log.i(TAG, "data.size===" + (data == null ? 0 : data.size()));
                    if (data != null) {
                        for (WifiList wifiinfo : data) {
                            // The first online entry ends the loop; clearing isRefresh lets a
                            // later CONNECTED event start polling again.
                            if (wifiinfo.isOnline()) {
                                isRefresh = false;
                                endTime = System.currentTimeMillis() - sendTime;
                                tv_timeTwo.setText("配网成功耗时：" + endTime +"秒");
                                updateStatusOrUI(new ResultData(ConfigureStatus.SUCCESS));
                                return;
                            }
                        }
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }, 500);
                }
            }

            @Override
            public void onError(Response<LzyResponse2<WifiList>> response) {
                super.onError(response);
                // Errors retry without checking status, so this path ends only through the timeout
                // or a null mContext.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 500);
            }
        });
    }

    /**
     * Stores the credentials; if the phone is not on the device hotspot it only reports STARTSCAN,
     * which lets the receiver handle scan results but starts no scan itself.
     */
    public void startConfigureNetwork(String wifiName, String wifiPwd) {
        mMerchantWifiName = wifiName;
        mMerchantWifiPassword = wifiPwd;
        if (isConnectDeviceWIFI()) {
            updateStatusOrUI(new ResultData(ConfigureStatus.START_CONFIG));
            clearVVViewData();
            _sendWifiInfo();
        } else {
            updateStatusOrUI(new ResultData(ConfigureStatus.STARTSCAN));
        }

    }

    /**
     * Every second it checks that the current Wi-Fi is the device hotspot with an address
     * containing "192.168.4". If the check never passes, checks run at 1, 2, 3 and 4 s and the
     * fourth sends anyway. Both branches ask for the previous failure reason before sending.
     */
    private void _sendWifiInfo(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String name = mWifiTools.getCurrentWifiName();
                String ip = mWifiTools.getCurrentWifiIpAddress();
                if (name.equals(mDeviceName) && ip.contains("192.168.4")) {
                    requestReson();
                    sendWifiInfo();
                }else {
                    // 未连上设备热点时最多重试3次，之后仍直接发送
                    if (sendnum < 3){
                        sendnum++;
                        _sendWifiInfo();
                    }else {
                        requestReson();
                        sendWifiInfo();
                    }
                }
            }
        }, 1000);
    }


    /**
     * 向设备发送WIFI及商户信息数据
     */
    private void sendWifiInfo() {
        // Returns at once on a repeat call within the same run.
        if (!isSendWifiInfo) {
            return;
        }
        isSendWifiInfo = false;
        StringBuffer sb = new StringBuffer();
        // Display text only: the raw SSID and password line, followed later by the request URL.
        sb.append("ssid=" + mMerchantWifiName + "&pwd=" + mMerchantWifiPassword+"\n");

        // The password is masked in the log, though the display text and the URL carry it.
        Log.i("wfconfig:path===", "ssid=" + mMerchantWifiName + "&pwd=***");
        String path = null;
        try {
            // URL-encodes the SSID and password so characters such as spaces or '&' do not break
            // the query string.
            String mName = URLEncoder.encode(mMerchantWifiName, "utf-8");
            String mPwd = URLEncoder.encode(mMerchantWifiPassword, "utf-8");
            path = "http://192.168.4.1/wfconfig?ssid=" + mName + "&pwd=" + mPwd;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ToastUtils.showShort("异常报错："+e.getMessage());
        }

        // Joins pMid, merchantId and employeeId with '-'; missing keys default to empty strings,
        // giving "--" when none are stored.
        StringBuffer app_info = new StringBuffer();
        app_info.append(SPUtils.get(mContext,"pMid","")+"-");
        app_info.append(SPUtils.get(mContext,"merchantId","")+"-");
        app_info.append((String) SPUtils.get(mContext,"employeeId",""));
        // Base64 without '=' padding, e.g. "1-2-3" (5 bytes) encodes to "MS0yLTM=", which becomes
        // "MS0yLTM".
        String apppath = Base64.encodeToString(app_info.toString().getBytes(),Base64.NO_PADDING);
        path = path + "&app_info="+ apppath;

        Log.i("wfconfig:path===", "app_info=" + apppath);
        sb.append(path);
        if (tv_path != null) tv_path.setText(sb);
        requestWfconfig(path);
    }

    /**
     * Running log shown in tv_sendData; cleared by clearVVViewData at the start of each
     * configuration.
     */
    StringBuffer strData = null;
    int restartRequestNum  = 0;
    /**
     * Sends the configuration URL to the device once as a GET with no retry. Success reports SENT,
     * which arms the receiver's restart timestamp and polling start; an error reports FAIL with
     * failedStatus 0 and the exception text.
     */
    private void requestWfconfig(String path){
        if (tv_sendData != null) {
            // The attempt is logged only while restartRequestNum is below 3.
            if (restartRequestNum < 3){
                if (strData==null)strData = new StringBuffer();
                String name = mWifiTools.getCurrentWifiName();
                String ip = mWifiTools.getCurrentWifiIpAddress();
                mWifiTools.getGHz();
                int num = restartRequestNum + 1;
                strData.append("第"+num+"次发送请求：");
                strData.append("WIFI 名称："+name);
                strData.append("； WIFI Ip："+ip);
                tv_sendData.setText(strData);
            }
        }
        OkHttpUtils
                .get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        //发送失败
                        Log.e("发送WIFI信息失败-error:" ,e.toString());
                        strData.append("Wifi信息发送失败，原因："+e.toString()+"\n");
                        if (tv_sendData != null)tv_sendData.setText(strData);
                        updateStatusOrUI(new ResultData(ConfigureStatus.FAIL, 0, "原因：" + e.toString()));
                    }
                    @Override
                    public void onResponse(String response) {
                        //发送成功
                        Log.e("-----device", "onResponse: " + response);
                        Log.d(TAG,"已发送FIWI信息");
                        if (tv_sendData != null) {
                            strData.append("； WIFI信息发送成功："+response+"\n");
                            tv_sendData.setText(strData);
                        }
                        // SENT is the status the receiver waits for before it treats a later
                        // network change as the device restarting.
                        updateStatusOrUI(new ResultData(ConfigureStatus.SENT));
                    }
                });
    }


    //配网失败原因
    private void requestReson(){
        boolean isGetFailReason = (boolean) SPUtils.get(mContext.getApplicationContext(),"isGetFailReason",false);
        if (isGetFailReason){
            _requestReson();
        }
    }

    /**
     * On success the stored flag is cleared and the mapped reason is shown; on error the flag
     * stays set, so the next send asks again.
     */
    private void _requestReson(){
        final String url = "http://192.168.4.1/reason";
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e("获取配网失败原因错误-error:" ,e.toString());
                        tv_failReason.setText("配网失败原因获取失败："+e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.i("-----获取配网失败原因","onResponse: " + response);
                            // Cleared before parsing, so even a body that cannot be parsed stops
                            // further reason queries.
                            SPUtils.put(mContext,"isGetFailReason",false);
                            Gson gson = new Gson();
                            // The reason code in the parsed body is turned into text by
                            // getFailMessage; any parse exception is caught below and printed.
                            FailMessage failMessage = gson.fromJson(response, FailMessage.class);
                            if (response != null){
                                String message = getFailMessage(failMessage.getReason());
                                tv_failReason.setText("上一次配网失败原因："+message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 从热点名称中截取设备序列号（"-" 之后的部分）
     *
     * @param wifiName 热点名称
     * @return 序列号，无法截取时为空串
     */
    private String getSn(String wifiName) {
        // Only the piece between the first and second '-' is kept, and its last character is
        // dropped if it contains a quote, e.g. "\"abc-123\"" splits into "\"abc" and "123\"" and
        // gives "123"; a name with no '-' gives "".
        String sn = "";
        String[] sn_str = wifiName.split("-");
        if (sn_str.length > 1) {
            sn = sn_str[1];
            if(sn.contains("\"")){
                sn = sn.substring(0, sn.length()-1);
            }
        }
        return sn;
    }

    /**
     * Delegates to WifiTools, passing the hotspot name given to initData.
     */
    public boolean _matchWiFi(List<ScanResult> scanResults) {
        return mWifiTools.matchWiFi(scanResults, mDeviceName);
    }

    public boolean isStartWifi(){
        return mWifiTools.getWifiManager().isWifiEnabled();
    }

    /**
     * A false result makes connectDeviceWifi finish the activity.
     */
    public boolean startWifi(){
        return mWifiTools.getWifiManager().setWifiEnabled(true);
    }


    public boolean isConnectDeviceWIFI() {
        return mWifiTools.isConnectDeviceWIFI(mDeviceName);
    }

    /**
     * Shows a dialog that cannot be cancelled, starts the scan after 100 ms and dismisses the
     * dialog after 15 s whatever happens; results arrive through the receiver, which may dismiss
     * it earlier.
     */
    public void startScantWifi(FragmentActivity context) {
        progressDialogFragment = FragmentDialogCallback.ProgressDialogFragment.newInstance("连接中...");
        progressDialogFragment.setCancelable(false);
        progressDialogFragment.show(context.getSupportFragmentManager(), "");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mWifiTools.startScantWifi();
            }
        }, 100);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialogFragment != null) progressDialogFragment.dismiss();
            }
        }, 15*1000);
    }

    /**
     * Because the instance outlives the activity, this must run before the activity goes away;
     * counters are not reset here but connectDeviceWifi resets them.
     */
    public void onDestroy() {
        if (mContext != null && mWifiReceiver != null) {
            mContext.unregisterReceiver(mWifiReceiver);
        }
        mContext = null;
        mIUpdateUICallback = null;
        mCurrentStatus = null;
        mWifiReceiver = null;
        isRefresh = false;
        mDeviceName = null;
        mMerchantWifiName = null;
        mMerchantWifiPassword = null;
        progressDialogFragment = null;
    }

    /**
     * sendTime is set in _getData; endTime holds the elapsed milliseconds since then.
     */
    private long sendTime = 0;
    private long endTime = 0;
    /**
     * Drives the flow from system Wi-Fi broadcasts and reads the outer fields directly.
     */
    private class WifiReceiver extends BroadcastReceiver {

        /**
         * These only limit the log lines to the first event of each kind and are never reset.
         */
        private boolean isDisConnected = false;
        private boolean isConnecting = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive" + intent.getAction());
            // After SENT, dropping the device hotspot stamps the restart time, and reaching
            // another network starts polling after 2 s.
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.d(TAG, "网络已经改变");
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                switch (info.getState()) {
                    case DISCONNECTED:
                        if (mCurrentStatus == ConfigureStatus.SENT) {
                            if (tv_timeOne != null) tv_timeOne.setText("设备开始重启时间："+ToolsUtils.timeStampToDate(System.currentTimeMillis()));
                        }
                        if (!isDisConnected) {
                            Log.d(TAG, "wifi已经断开");
                            isDisConnected = true;
                        }
                        break;
                    case CONNECTING:
                        if (!isConnecting) {
                            Log.d(TAG, "正在连接...");
                            isConnecting = true;
                        }
                        break;
                    case CONNECTED:
                        Log.d(TAG, "连接到网络11：" + mWifiTools.getCurrentWifiName());
                        if (mCurrentStatus == ConfigureStatus.SENT) {
                            if (!isConnectDeviceWIFI()) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Several CONNECTED broadcasts can arrive, and this check
                                        // keeps them from starting duplicate polling loops.
                                        if (!isRefresh) {
                                            _getData();
                                        }
                                    }
                                }, 2000);
                            }
                        }
                        break;
                }
            }
            // A separate if from the one above, so this chain handles the other actions
            // independently.
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.e(TAG, "wifiState" + wifiState);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.d(TAG, "wifi已禁用");
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        Log.d(TAG, "wifi正在启用");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.d(TAG, "Wi-Fi已启用。");
                        break;
                }
            } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> data = mWifiTools.getWifiManager().getScanResults();
                Log.e(TAG, "扫描结果size:" + data.size());
                // Scan results matter only while the flow is looking for the device; in later
                // states they are ignored.
                if (mCurrentStatus == ConfigureStatus.STARTSCAN
                        || mCurrentStatus == ConfigureStatus.NO_CONNECTED
                        ) {
                    if (_matchWiFi(data)) {
                        // 连接到扫描到的设备热点
                        boolean isConnect = mWifiTools.connectWifi(mDeviceName, "");
                        if (isConnect) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialogFragment != null) progressDialogFragment.dismiss();
                                    if (isConnectDeviceWIFI()) {
                                        updateStatusOrUI(new ResultData(ConfigureStatus.CONNECTED));
                                    }else {
                                        boolean isConnect = mWifiTools.connectWifi(mDeviceName, null);
                                        if (isConnect) {
                                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (isConnectDeviceWIFI()) {
                                                        updateStatusOrUI(new ResultData(ConfigureStatus.CONNECTED));
                                                    } else {
                                                        ToastUtils.showShort("连接失败");
                                                        updateStatusOrUI(new ResultData(ConfigureStatus.NO_CONNECTED));
                                                    }
                                                }
                                            },1000);
                                        }
                                    }
                                }
                            }, 1000);
                        }
                    } else {
                        // restartScanNum values 0, 1 and 2 trigger a rescan, so the fourth
                        // scan-result broadcast without the device gives up.
                        if (restartScanNum < 3){
                            Log.i(TAG,"连接设备WIFI重新扫描次数==="+restartScanNum);
                            restartScanNum= restartScanNum+1;
                            mWifiTools.startScantWifi();
                        }else {
                            if (progressDialogFragment != null){
                                progressDialogFragment.dismiss();
                                // The toast is shown only when a dialog exists.
                                ToastUtils.showLong("未发现洗鞋机设备",1);
                            }
                            updateStatusOrUI( new ResultData(ConfigureStatus.NO_CONNECTED));
                        }
                    }
                }
            }
        }
    }

    /**
     * Usual order: STARTSCAN, CONNECTED or NO_CONNECTED, START_CONFIG, SENT, then SUCCESS or FAIL.
     */
    public enum ConfigureStatus {
        STARTSCAN, NO_CONNECTED, CONNECTED, START_CONFIG, SENT,SUCCESS,FAIL
    }

    /**
     * failedStatus is -1 unless given: 0 for a failed send (with failedMessage) or 1 for a polling
     * timeout.
     */
    public static class ResultData {
        public ConfigureStatus currentStatus;
        public int failedStatus = 0;
        public String failedMessage;

        public ResultData(ConfigureStatus status) {
            this(status, -1);
        }

        public ResultData(ConfigureStatus status, int failedStatus) {
            this(status, failedStatus, "");
        }

        public ResultData(ConfigureStatus status, int failedStatus, String failedMessage) {
            this.currentStatus = status;
            this.failedStatus = failedStatus;
            this.failedMessage = failedMessage;
        }
    }

    /**
     * Loaded only when getIntance first reads instance.
     */
    private static class SingleInstance {
        private static final ConfigureNetworkManager instance = new ConfigureNetworkManager();
    }

    /**
     * Maps the device's reason code to display text; 549 and any unlisted code both give the
     * unknown-error text.
     */
    private String getFailMessage(int code){
        String failMessage ;
        switch (code){
            case 200:
                failMessage  = "无错误";
                break;
            case 500:
                failMessage  = "内部错误";
                break;
            case 541:
                failMessage  = "还未配置";
                break;
            case 542:
                failMessage  = "未找到指定的 ssid";
                break;
            case 543:
                failMessage  = "热点连接失败";
                break;
            case 544:
                failMessage  = "设备注册失败";
                break;
            case 545:
                failMessage  = "配置文件读取失败";
                break;
            case 546:
                failMessage  = "设备注册失败， HTTP 通信错误";
                break;
            case 547:
                failMessage  = "设备注册失败， HTTP 数据错误";
                break;
            case 548:
                failMessage  = "设备注册失败，响应签名验证失败";
                break;
            case 549:
                failMessage  = "未知错误";
                break;
            default:
                failMessage  = "未知错误";
                break;
        }
        return failMessage;
    }

}
