/*
 * Pairs an int status code with an info string; both are read-only.
 */
package com.gallerel.xiyijiang.bean;

public class ServiceStatus {
    private String info;
    private int status;

    public String getInfo() {
        return info;
    }

    public int getStatus() {
        return status;
    }
}
