// Small replacement of OkGo 3.x's HTTP exception, written for this project: a server answer that is an
// error status (404, 5xx) rather than content.
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {

    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int code() {
        return code;
    }
}
