/*
 * Read-only holder of two strings, appId and content.
 */
package com.gallerel.xiyijiang.bean;

public class JDContentBean {
    private String appId;
    private String content;

    public String getAppId() {
        return appId;
    }

    public String getContent() {
        return content;
    }
}
