/*
 * Plain data holder for one merchant-level record: string identity and time fields, many int
 * counters, and one nullable Integer. Several counters come in pairs named as a total and a
 * remaining amount, such as couponCount with couponRemainCount and flawImgCount with
 * flawImgRemainCount. Each field has only a getter and a setter that store the value as given,
 * with no checks. No method relates one field to another, so negative values or a remaining count
 * above its total are kept unchanged.
 */
package com.gallerel.xiyijiang.bean.request;

public class AutoBean {
    private String id;
    private String merchantId;
    private String createTime;
    /**
     * isDelete is an int rather than a boolean, so callers compare numbers, and an unset record
     * reads 0.
     */
    private int isDelete;
    private String updateTime;
    private int appLogin;
    private int clothesTidy;
    /**
     * The accessors for pMid are getPMid and setPMid, so bean introspection by accessor name
     * reports the property as PMid, not pMid.
     */
    private String pMid;
    /**
     * Setting one side of a total/remaining pair never touches the other; each counter stays
     * exactly what its own setter last received.
     */
    private int couponCount;
    private int couponRemainCount;
    private int memberCardCount;
    private int memberCardRemainCount;
    private int chainMerchantCount;
    private int chainMerchantRemainCount;
    private int marketAlendar;
    private int marketRemainCount;
    private int clothesPoint;
    private int clothesPointRemain;
    private int orderMark;
    private int overdueNotice;
    /**
     * markeCount's getter and setter sit here among the fields rather than with the other
     * accessors; they behave like the rest.
     */
    private int markeCount;

    public int getMarkeCount() {
        return markeCount;
    }

    public void setMarkeCount(int markeCount) {
        this.markeCount = markeCount;
    }

    private int flawImgCount;
    private int flawImgRemainCount;

    /**
     * Returns the boxed value, which is null until setUniversal runs; unboxing it into an int at
     * the call site would then throw NullPointerException.
     */
    public Integer getUniversal() {
        return universal;
    }

    public void setUniversal(Integer universal) {
        this.universal = universal;
    }

    /**
     * universal is the only boxed field; every other counter is a primitive int that reads 0 when
     * never set.
     */
    private Integer universal;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getAppLogin() {
        return appLogin;
    }

    public void setAppLogin(int appLogin) {
        this.appLogin = appLogin;
    }

    public int getClothesTidy() {
        return clothesTidy;
    }

    public void setClothesTidy(int clothesTidy) {
        this.clothesTidy = clothesTidy;
    }

    public String getPMid() {
        return pMid;
    }

    public void setPMid(String pMid) {
        this.pMid = pMid;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public int getCouponRemainCount() {
        return couponRemainCount;
    }

    public void setCouponRemainCount(int couponRemainCount) {
        this.couponRemainCount = couponRemainCount;
    }

    public int getMemberCardCount() {
        return memberCardCount;
    }

    public void setMemberCardCount(int memberCardCount) {
        this.memberCardCount = memberCardCount;
    }

    public int getMemberCardRemainCount() {
        return memberCardRemainCount;
    }

    public void setMemberCardRemainCount(int memberCardRemainCount) {
        this.memberCardRemainCount = memberCardRemainCount;
    }

    public int getChainMerchantCount() {
        return chainMerchantCount;
    }

    public void setChainMerchantCount(int chainMerchantCount) {
        this.chainMerchantCount = chainMerchantCount;
    }

    public int getChainMerchantRemainCount() {
        return chainMerchantRemainCount;
    }

    public void setChainMerchantRemainCount(int chainMerchantRemainCount) {
        this.chainMerchantRemainCount = chainMerchantRemainCount;
    }

    public int getMarketAlendar() {
        return marketAlendar;
    }

    public void setMarketAlendar(int marketAlendar) {
        this.marketAlendar = marketAlendar;
    }

    public int getMarketRemainCount() {
        return marketRemainCount;
    }

    public void setMarketRemainCount(int marketRemainCount) {
        this.marketRemainCount = marketRemainCount;
    }

    public int getClothesPoint() {
        return clothesPoint;
    }

    public void setClothesPoint(int clothesPoint) {
        this.clothesPoint = clothesPoint;
    }

    public int getClothesPointRemain() {
        return clothesPointRemain;
    }

    public void setClothesPointRemain(int clothesPointRemain) {
        this.clothesPointRemain = clothesPointRemain;
    }

    public int getOrderMark() {
        return orderMark;
    }

    public void setOrderMark(int orderMark) {
        this.orderMark = orderMark;
    }

    public int getOverdueNotice() {
        return overdueNotice;
    }

    public void setOverdueNotice(int overdueNotice) {
        this.overdueNotice = overdueNotice;
    }

    public int getFlawImgCount() {
        return flawImgCount;
    }

    public void setFlawImgCount(int flawImgCount) {
        this.flawImgCount = flawImgCount;
    }

    public int getFlawImgRemainCount() {
        return flawImgRemainCount;
    }

    public void setFlawImgRemainCount(int flawImgRemainCount) {
        this.flawImgRemainCount = flawImgRemainCount;
    }
}
