/*
 * Wraps one AppUpdateBean under apk, null when never set.
 */
package com.gallerel.xiyijiang.bean;

public class JUpdateBean {
    private AppUpdateBean apk;

    public AppUpdateBean getApk() {
        return apk;
    }
}
