// Small replacement of the okhttputils library, written for this project: GET requests on OkHttp, answered
// on the main thread. The system property server.url sends every request to that address, path and query kept
// (OkGo.resolveUrl, the OkGo replacement's).
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    /** Builds a GET request. */
    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(url);
        }
    }

    /** A GET request ready to run. */
    public static class RequestCall {
        private final String url;

        RequestCall(String url) {
            this.url = url;
        }

        /** Runs off the main thread; onResponse gets the text of a 2xx answer, onError anything else. */
        public void execute(final StringCallback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            final Request request;
            try {
                request = new Request.Builder().url(OkGo.resolveUrl(url)).get().build();
            } catch (RuntimeException e) {
                main.post(() -> callback.onError(null, e));
                return;
            }
            CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> callback.onError(call, e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response code is: " + response.code());
                        }
                        final String text = response.body() == null ? "" : response.body().string();
                        main.post(() -> callback.onResponse(text));
                    } catch (Exception e) {
                        main.post(() -> callback.onError(call, e));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
