/*
 * Read-only holder of three strings: title, detail and an img reference.
 */
package com.gallerel.xiyijiang.bean;

public class HangDescBean {
    private String detail;
    private String img;
    private String title;

    public String getDetail() {
        return detail;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }
}
