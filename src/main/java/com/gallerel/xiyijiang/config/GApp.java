package com.gallerel.xiyijiang.config;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.gallerel.xiyijiang.config.constant.Urls;
import com.gallerel.xiyijiang.db.MemberDbHelper;
import com.gallerel.xiyijiang.db.PointDbHelper;
import com.gallerel.xiyijiang.manager.RabbitMQBroadcastReceiver;
import com.gallerel.xiyijiang.manager.RabbitMQManager;
import com.gallerel.xiyijiang.utils.SPUtils;
import com.gallerel.xiyijiang.utils.SharePreferenceHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.utils.OkLogger;

import cn.jpush.android.api.JPushInterface;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application. At start it sets up OkGo, the screen stack, the local member and price
 * tables and the switches kept in preferences. What collects or sends data (push, the message
 * queues) starts only in initXiyijiangApp, once the user has accepted the service agreement and
 * privacy policy (SharePreferenceHelper.getFirstOpen() is false from then on).
 */
public class GApp extends Application {

    private static final String TAG = "GApp";

    /** Bucket the order photos and recordings are uploaded to. */
    public static final String OSS_BUCKET = "wmxyj";

    private static GApp gApp;

    /** 照片本地储存: keep a local copy of each uploaded order photo. */
    public static boolean localPicCacheOnOff = true;
    /** 语音播报 of order events. */
    public static boolean yuYinVoiceOnOff = true;
    /** Whether the merchant's flaw-photo capacity is open; set from the index answer. */
    public static boolean clothesImgCapacityFlag = false;

    /** Local copy of the member list, for searching without the network. */
    public static MemberDbHelper memberDbHelper;
    /** Local copy of the price list. */
    public static PointDbHelper pointDbHelper;

    private OSS oss;
    private boolean xiyijiangAppStarted;
    private RabbitMQBroadcastReceiver rabbitMQBroadcastReceiver;
    private RabbitMQManager rabbitMQManager;

    public static GApp getgApp() {
        return gApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gApp = this;
        OkGo.getInstance().init(this);
        registerActivityLifecycleCallbacks(AppManager.getAppManager());
        memberDbHelper = new MemberDbHelper(this);
        pointDbHelper = new PointDbHelper(this);
        localPicCacheOnOff = (boolean) SPUtils.get(this, "localPicCacheOnOff", true);
        yuYinVoiceOnOff = (boolean) SPUtils.get(this, "YuYinVoiceOnOff", true);
        if (!SharePreferenceHelper.getInstance().getFirstOpen()) {
            initXiyijiangApp();
        }
    }

    /**
     * Starts what needs the user's consent: the push service and the message queues. Called at
     * start when consent was given before, and by the login screen when it is given. Runs once.
     */
    public void initXiyijiangApp() {
        if (xiyijiangAppStarted) {
            return;
        }
        xiyijiangAppStarted = true;
        try {
            JPushInterface.init(this);
        } catch (Exception e) {
            OkLogger.e(TAG, "推送初始化失败: " + e.getMessage());
        }
        startMessageQueues();
    }

    /** AppManager calls this for each new screen: after the first login the merchant is known, so its queue can be opened. */
    void onActivityCreated() {
        if (xiyijiangAppStarted) {
            startMessageQueues();
        }
    }

    /**
     * Opens the broadcast queue once, and the merchant's own queue once the merchant is known
     * (its queue name holds the merchant id). Connection failures are only logged by the
     * managers.
     */
    private void startMessageQueues() {
        if (rabbitMQBroadcastReceiver == null) {
            rabbitMQBroadcastReceiver = new RabbitMQBroadcastReceiver(this);
            rabbitMQBroadcastReceiver.connect();
        }
        String merchantId = (String) SPUtils.get(this, "merchantId", "");
        if (rabbitMQManager == null && !TextUtils.isEmpty(merchantId)) {
            rabbitMQManager = new RabbitMQManager(this);
            rabbitMQManager.connect();
        }
    }

    /**
     * The message broker's host: the host of the setting server.url when it is set (the stand-in
     * server's machine), else the host the code names.
     */
    public static String brokerHost(String host) {
        return OkGo.resolveUrl("http://" + host + "/").host();
    }

    /**
     * The OSS client for uploads to {@link #OSS_BUCKET}, created on first use. It signs with
     * temporary credentials fetched from the employee token endpoint (Urls.URL_getToken); its
     * endpoint is the image host, or the address of server.url when that is set.
     */
    public synchronized OSS getOss() {
        if (oss == null) {
            String endpoint = Urls.ImgSERVER;
            String server = System.getProperty(OkGo.SERVER_URL_PROPERTY);
            if (server != null && !server.trim().isEmpty()) {
                endpoint = server.trim();
            }
            if (endpoint.endsWith("/")) {
                endpoint = endpoint.substring(0, endpoint.length() - 1);
            }
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxErrorRetry(2);
            oss = new OSSClient(getApplicationContext(), endpoint, new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() throws ClientException {
                    return fetchOssToken();
                }
            }, conf);
        }
        return oss;
    }

    /**
     * Asks the server for upload credentials of the logged-in employee. The answer's data holds
     * accessKeyId, accessKeySecret, securityToken and expiration (epoch seconds).
     */
    private OSSFederationToken fetchOssToken() throws ClientException {
        FormBody body = new FormBody.Builder()
                .add("merchantId", (String) SPUtils.get(this, "merchantId", ""))
                .add("employeeId", (String) SPUtils.get(this, "employeeId", ""))
                .build();
        Request request = new Request.Builder().url(OkGo.resolveUrl(Urls.URL_getToken)).post(body).build();
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new ClientException("获取上传凭证失败: HTTP " + response.code());
            }
            JsonObject envelope = JsonParser.parseString(response.body().string()).getAsJsonObject();
            int result = envelope.has("result") ? envelope.get("result").getAsInt() : -1;
            JsonElement data = envelope.get("data");
            if (result != 0 || data == null || !data.isJsonObject()) {
                String info = envelope.has("info") && !envelope.get("info").isJsonNull() ? envelope.get("info").getAsString() : "";
                throw new ClientException("获取上传凭证失败: " + info);
            }
            JsonObject token = data.getAsJsonObject();
            return new OSSFederationToken(
                    string(token, "accessKeyId"),
                    string(token, "accessKeySecret"),
                    string(token, "securityToken"),
                    token.has("expiration") ? token.get("expiration").getAsLong() : 0L);
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
            throw new ClientException("获取上传凭证失败: " + e.getMessage(), e);
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
