// Small replacement of the OkGo 3.x HTTP library, written for this project from the calls its code makes.
// It sends real requests with OkHttp; the system property server.url sends every request to that address.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkGo {

    /** The setting that points every request at another address, path and query kept. */
    public static final String SERVER_URL_PROPERTY = "server.url";

    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient okHttpClient;
    private Application context;
    private HttpParams commonParams;

    private OkGo() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** Called once by the application; a new application starts with no common params and an empty cache. */
    public OkGo init(Application app) {
        context = app;
        commonParams = null;
        CacheManager.getInstance().clear();
        return this;
    }

    public Application getContext() {
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** Callbacks run on the main thread through this handler. */
    public Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** The params are added to every request created after this call. */
    public OkGo addCommonParams(HttpParams params) {
        if (commonParams == null) commonParams = new HttpParams();
        commonParams.put(params);
        return this;
    }

    public HttpParams getCommonParams() {
        return commonParams;
    }

    public void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    /**
     * Parses the url the code gives. When server.url is set, scheme, host and port come from it (and its
     * path, if any, goes before the request's path); the request's own path and query are kept.
     */
    public static HttpUrl resolveUrl(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url.trim());
        if (parsed == null) throw new IllegalArgumentException("bad url: " + url);
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server == null || server.trim().isEmpty()) return parsed;
        HttpUrl base = HttpUrl.parse(server.trim());
        if (base == null) throw new IllegalArgumentException("bad " + SERVER_URL_PROPERTY + ": " + server);
        HttpUrl.Builder builder = parsed.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port());
        String prefix = base.encodedPath();
        if (prefix.length() > 1) {
            if (prefix.endsWith("/")) prefix = prefix.substring(0, prefix.length() - 1);
            builder.encodedPath(prefix + parsed.encodedPath());
        }
        return builder.build();
    }
}
