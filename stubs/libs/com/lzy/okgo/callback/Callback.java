// Small replacement of OkGo 3.x's request callback, written for this project. All methods but
// convertResponse run on the main thread: onStart, then onSuccess, onCacheSuccess or onError, then onFinish.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.Request;

public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    void onSuccess(Response<T> response);

    void onCacheSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();

    void uploadProgress(Progress progress);

    void downloadProgress(Progress progress);

    /** Turns the server's answer into the body; runs off the main thread. What it throws goes to onError. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
