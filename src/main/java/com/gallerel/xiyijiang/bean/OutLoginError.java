package com.gallerel.xiyijiang.bean;

/**
 * Posted when the server ended this session (forced logout).
 */
public class OutLoginError {
    private long lt;
    private int result;

    /**
     * A forced logout: result is the envelope's result (-101), lt the time it happened.
     */
    public OutLoginError(int result, long lt) {
        this.result = result;
        this.lt = lt;
    }

    public long getLt() {
        return lt;
    }
}
