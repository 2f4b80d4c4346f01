// Small replacement of OkGo 3.x's request base, written for this project. execute() runs the call off the main
// thread with OkHttp and reports on the main thread in OkGo's order: onStart, then onSuccess, onCacheSuccess or
// onError, then onFinish. A call cancelled by OkGo.cancelTag reports nothing more.
package com.lzy.okgo.request;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();
    protected String cacheKey;
    protected CacheMode cacheMode = CacheMode.NO_CACHE;

    /** The common params (OkGo.addCommonParams) are copied in first; removeAllParams drops them too. */
    public Request(String url) {
        this.url = url;
        params.put(OkGo.getInstance().getCommonParams());
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(Map<String, String> params, boolean... isReplace) {
        this.params.put(params, isReplace);
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    /** An int comes here too: the same text. */
    public R params(String key, long value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, boolean value, boolean... isReplace) {
        params.put(key, value, isReplace);
        return (R) this;
    }

    public R removeAllParams() {
        params.clear();
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode == null ? CacheMode.NO_CACHE : cacheMode;
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public HttpParams getParams() {
        return params;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    /** The OkHttp request for this one, sent to the address of OkGo.resolveUrl. */
    protected abstract okhttp3.Request generateRequest(HttpUrl url);

    public void execute(final Callback<T> callback) {
        final Handler main = OkGo.getInstance().getDelivery();
        main.post(() -> {
            callback.onStart(this);
            final okhttp3.Request request;
            try {
                okhttp3.Request built = generateRequest(OkGo.resolveUrl(url));
                request = built.newBuilder().tag(tag == null ? built : tag).build();
            } catch (Exception e) {
                callback.onError(Response.error(false, null, null, e));
                callback.onFinish();
                return;
            }
            final OkHttpClient client = OkGo.getInstance().getOkHttpClient();
            // When no cacheKey is set, the key is the final request URL. For a POST that URL
            // leaves out the form or JSON body, so POSTs to one address with different params
            // share one entry. OkGo 3.x builds its default key from the URL plus the url params.
            final String key = cacheMode == CacheMode.NO_CACHE ? null
                    : (cacheKey != null ? cacheKey : request.url().toString());
            final CacheManager.Entry cached = key == null ? null : CacheManager.getInstance().get(key);
            if (cached != null) {
                client.dispatcher().executorService().execute(() -> convertCached(request, cached, callback));
                return;
            }
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (call.isCanceled()) return;
                    deliverError(call, null, e, callback);
                }

                @Override
                public void onResponse(Call call, okhttp3.Response raw) {
                    if (call.isCanceled()) {
                        raw.close();
                        return;
                    }
                    int code = raw.code();
                    if (code == 404 || code >= 500) {
                        raw.close();
                        deliverError(call, raw, new HttpException(code, "network error: HTTP " + code), callback);
                        return;
                    }
                    try {
                        okhttp3.Response toConvert = raw;
                        CacheManager.Entry entry = null;
                        if (key != null && raw.body() != null) {
                            MediaType type = raw.body().contentType();
                            byte[] bytes = raw.body().bytes();
                            toConvert = raw.newBuilder().body(ResponseBody.create(type, bytes)).build();
                            entry = new CacheManager.Entry(code, raw.message(), raw.headers(),
                                    type == null ? null : type.toString(), bytes);
                        }
                        final T body = callback.convertResponse(toConvert);
                        if (entry != null) CacheManager.getInstance().replace(key, entry);
                        if (call.isCanceled()) return;
                        final Response<T> response = Response.success(false, body, call, raw);
                        main.post(() -> {
                            callback.onSuccess(response);
                            callback.onFinish();
                        });
                    } catch (Throwable t) {
                        if (call.isCanceled()) return;
                        deliverError(call, raw, t, callback);
                    }
                }
            });
        });
    }

    private void convertCached(okhttp3.Request request, CacheManager.Entry cached, Callback<T> callback) {
        Handler main = OkGo.getInstance().getDelivery();
        okhttp3.Response raw = new okhttp3.Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(cached.code)
                .message(cached.message == null ? "" : cached.message)
                .headers(cached.headers)
                .body(ResponseBody.create(cached.contentType == null ? null : MediaType.parse(cached.contentType), cached.body))
                .build();
        try {
            final T body = callback.convertResponse(raw);
            final Response<T> response = Response.success(true, body, null, raw);
            main.post(() -> {
                callback.onCacheSuccess(response);
                callback.onFinish();
            });
        } catch (Throwable t) {
            final Response<T> response = Response.error(true, null, raw, t);
            main.post(() -> {
                callback.onError(response);
                callback.onFinish();
            });
        }
    }

    private void deliverError(Call call, okhttp3.Response raw, Throwable t, Callback<T> callback) {
        final Response<T> response = Response.error(false, call, raw, t);
        OkGo.getInstance().getDelivery().post(() -> {
            callback.onError(response);
            callback.onFinish();
        });
    }
}
