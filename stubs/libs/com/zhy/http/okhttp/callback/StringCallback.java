// Small replacement of the okhttputils library's text callback, written for this project. Both methods run
// on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    /** The request failed, or the answer was no 2xx; call is null when the url could not be used. */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}
