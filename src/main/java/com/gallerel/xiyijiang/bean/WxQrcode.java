/*
 * Holds three strings and two int status codes behind plain get and set pairs, with a toString
 * that prints all five fields; nothing here checks or links the values.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class WxQrcode implements Serializable {

    private String wxQr;
    private String wxQrStr1;
    private String wxQrStr2;
    /**
     * Both statuses are primitive ints, so a bean whose source never set them reads 0, which
     * cannot be told apart from an explicit 0.
     */
    private int userBindStatus;
    private int merchantXxtStatus;

    public String getWxQr() {
        return wxQr;
    }

    public void setWxQr(String wxQr) {
        this.wxQr = wxQr;
    }

    public String getWxQrStr1() {
        return wxQrStr1;
    }

    public void setWxQrStr1(String wxQrStr1) {
        this.wxQrStr1 = wxQrStr1;
    }

    public String getWxQrStr2() {
        return wxQrStr2;
    }

    public void setWxQrStr2(String wxQrStr2) {
        this.wxQrStr2 = wxQrStr2;
    }

    public int getUserBindStatus() {
        return userBindStatus;
    }

    public void setUserBindStatus(int userBindStatus) {
        this.userBindStatus = userBindStatus;
    }

    public int getMerchantXxtStatus() {
        return merchantXxtStatus;
    }

    public void setMerchantXxtStatus(int merchantXxtStatus) {
        this.merchantXxtStatus = merchantXxtStatus;
    }


    /**
     * Builds text from the fields in declaration order; a null string prints as the word null
     * inside its quotes, for example wxQr='null', rather than throwing.
     */
    @Override
    public String toString() {
        return "WxQrcode{" +
                "wxQr='" + wxQr + '\'' +
                ", wxQrStr1='" + wxQrStr1 + '\'' +
                ", wxQrStr2='" + wxQrStr2 + '\'' +
                ", userBindStatus=" + userBindStatus +
                ", merchantXxtStatus=" + merchantXxtStatus +
                '}';
    }
}
