/*
 * Holds a merchant id and three remaining-quota counts, for business SMS, SMS warnings and photos,
 * each with a getter and setter.
 */
package com.gallerel.xiyijiang.bean;

public class PhotosNumber {
    private String merchantId;
    /**
     * Each count starts at -1 rather than 0. A count that was never filled in therefore stays
     * distinguishable from a real zero, and a caller checking for a value compares against -1.
     */
    private int smsBizRemainCount=-1;//短信剩余量
    private int smsWarnCount=-1;//短信提醒剩余量
    private int lessFlawImgCount=-1;//拍照剩余量

    public int getSmsWarnCount() {
        return smsWarnCount;
    }

    public void setSmsWarnCount(int smsWarnCount) {
        this.smsWarnCount = smsWarnCount;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public int getSmsBizRemainCount() {
        return smsBizRemainCount;
    }

    public void setSmsBizRemainCount(int smsBizRemainCount) {
        this.smsBizRemainCount = smsBizRemainCount;
    }

    public int getLessFlawImgCount() {
        return lessFlawImgCount;
    }

    public void setLessFlawImgCount(int lessFlawImgCount) {
        this.lessFlawImgCount = lessFlawImgCount;
    }
}
