/*
 * Carries the same merchant quota data as PhotosNumber, without the SMS warning count. Here the
 * counts are boxed Integers that stay null when unset.
 */
package com.gallerel.xiyijiang.bean;

public class PohotoCountBean {
    private String merchantId; // 商户ID
    /**
     * Unboxing a null count into an int throws NullPointerException, so check it against null
     * before any numeric comparison.
     */
    private Integer smsBizRemainCount; // 剩余短信数
    private Integer lessFlawImgCount; // 剩余拍照数

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public Integer getSmsBizRemainCount() {
        return smsBizRemainCount;
    }

    public void setSmsBizRemainCount(Integer smsBizRemainCount) {
        this.smsBizRemainCount = smsBizRemainCount;
    }

    public Integer getLessFlawImgCount() {
        return lessFlawImgCount;
    }

    public void setLessFlawImgCount(Integer lessFlawImgCount) {
        this.lessFlawImgCount = lessFlawImgCount;
    }
}
