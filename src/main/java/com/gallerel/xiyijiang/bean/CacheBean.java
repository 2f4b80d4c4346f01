/*
 * Plain holder for two integer version numbers, one for the app and one named sunmi, both 0 until
 * set.
 */
package com.gallerel.xiyijiang.bean;

public class CacheBean {

    private int appVersion;
    private int sunmiVersion;

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public int getSunmiVersion() {
        return sunmiVersion;
    }

    public void setSunmiVersion(int sunmiVersion) {
        this.sunmiVersion = sunmiVersion;
    }
}
