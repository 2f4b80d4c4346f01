/*
 * Holds a single url string, read only through getUrl.
 */
package com.gallerel.xiyijiang.bean;

public class TidingsQrBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
