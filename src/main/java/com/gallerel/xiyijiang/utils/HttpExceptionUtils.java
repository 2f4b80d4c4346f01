/*
 * Turns a failed OkGo response into an HttpErrorException by parsing the exception message as
 * JSON; if that throws, a generic unstable-network error is returned instead.
 */
package com.gallerel.xiyijiang.utils;

import com.gallerel.xiyijiang.bean.HttpErrorException;
import com.lzy.okgo.model.Response;

/**
 * 网络错误处理
 */

public class HttpExceptionUtils {
    private HttpExceptionUtils() {
    }

    public static HttpErrorException getHttpErrorException(Response response) {
        try {
            return Convert.fromJson(response.getException().getMessage(), HttpErrorException.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HttpErrorException("网络连接不稳定，请重试！");

    }
}
