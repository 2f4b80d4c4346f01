package com.gallerel.xiyijiang.bean;

/**
 * The error of a failed request, read back from the JSON {code, result, info} that JsonCallback
 * puts in the exception message. info is the text shown to the user.
 */
public class HttpErrorException {
    private int code;
    private String info;

    public HttpErrorException(String info) {
        this.info = info;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
