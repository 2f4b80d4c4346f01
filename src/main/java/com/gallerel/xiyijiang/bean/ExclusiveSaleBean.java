/*
 * Read-only holder of three strings, name, photo and qr, each with one getter and no setter.
 */
package com.gallerel.xiyijiang.bean;

public class ExclusiveSaleBean {
    private String name;
    private String photo;
    private String qr;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getQr() {
        return qr;
    }
}
