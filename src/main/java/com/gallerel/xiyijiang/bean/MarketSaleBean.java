/*
 * Read-only holder of a name, a photo, two QR strings (qr and wxQrCode) and an int levelNum, which
 * reads 0 when never set.
 */
package com.gallerel.xiyijiang.bean;

public class MarketSaleBean {
    private int levelNum;
    private String name;
    private String photo;
    private String qr;
    private String wxQrCode;

    public int getLevelNum() {
        return levelNum;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getQr() {
        return qr;
    }

    public String getWxQrCode() {
        return wxQrCode;
    }
}
