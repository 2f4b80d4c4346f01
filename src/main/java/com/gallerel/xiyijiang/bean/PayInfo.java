/*
 * Holds a payment's info text, its order id, a QR code string and a trade number; each field has a
 * getter but no setter.
 */
package com.gallerel.xiyijiang.bean;

public class PayInfo {
    private String info;
    private IdBean orderId;
    private String qrCode;
    private String tradeNo;

    public String getInfo() {
        return info;
    }

    public IdBean getOrderId() {
        return orderId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getTradeNo() {
        return tradeNo;
    }
}
