/*
 * Read-only int status and info text; status reads 0 when never set.
 */
package com.gallerel.xiyijiang.bean;

public class WashResultBean {
    private String info;
    private int status;

    public String getInfo() {
        return info;
    }

    public int getStatus() {
        return status;
    }
}
