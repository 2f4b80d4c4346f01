/*
 * Read-only pair of long counts, total and clothCount, with a msg text; they read 0 or null when
 * unset.
 */
package com.gallerel.xiyijiang.bean.request;

public class OrderAndClothCountBean {
    private long clothCount;
    private String msg;
    private long total;

    public long getClothCount() {
        return clothCount;
    }

    public String getMsg() {
        return msg;
    }

    public long getTotal() {
        return total;
    }
}
