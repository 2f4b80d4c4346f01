/*
 * Holds one coupon reward rule: how many coupons to give, on which cycle, which coupon ids, how
 * long they stay valid, and a nested PmCouponBean with the coupon's own details. Every member is a
 * plain field with a getter and setter, so the class runs no logic and keeps no state beyond its
 * fields. Several counts are stored as boxed Integer but read and written through int accessors.
 * Reading one of those before it is set therefore fails on unboxing. Both classes implement
 * Serializable, so a rule can be passed on whole together with its coupon.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description : 奖励规则
 */

public class GiveCouponRule2 implements Serializable {

    /**
     * Unlike the other counts, this one is read and written as Integer, so a null passes through
     * both accessors unchanged.
     */
    private Integer cycleGiveCount;
    private Integer giveNumber;//发放数量
    private List<String> couponIds;
    /**
     * Stored as Integer but exchanged as int, so its setter can never store null, while its getter
     * fails if nothing was ever set.
     */
    private Integer cycleGiveType;//奖励周期
//    couponName(string) = 优惠券名称
//    validityDay(int) = 优惠券有效期

    private Integer validityDay;
    /**
     * Stays null until setPmCoupon is called.
     */
    private PmCouponBean pmCoupon;
    private String couponName;

    public Integer getCycleGiveCount() {
        return cycleGiveCount;
    }

    public void setCycleGiveCount(Integer cycleGiveCount) {
        this.cycleGiveCount = cycleGiveCount;
    }

    /**
     * Auto-unboxes giveNumber, so this throws NullPointerException while the field is null, which
     * is the case on a freshly constructed rule.
     */
    public int getGiveNumber() {
        return giveNumber;
    }

    /**
     * Autoboxes the int argument, so after this call giveNumber is never null and getGiveNumber is
     * safe to use.
     */
    public void setGiveNumber(int giveNumber) {
        this.giveNumber = giveNumber;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this rule.
     */
    public List<String> getCouponIds() {
        return couponIds;
    }

    /**
     * Keeps the caller's list by reference; later changes to that list also change this rule.
     */
    public void setCouponIds(List<String> couponIds) {
        this.couponIds = couponIds;
    }

    /**
     * Unboxes cycleGiveType, so this throws NullPointerException until setCycleGiveType has been
     * called.
     */
    public int getCycleGiveType() {
        return cycleGiveType;
    }

    public void setCycleGiveType(int cycleGiveType) {
        this.cycleGiveType = cycleGiveType;
    }

    /**
     * Unboxes validityDay, so this throws NullPointerException until setValidityDay has been
     * called.
     */
    public int getValidityDay() {
        return validityDay;
    }

    public void setValidityDay(int validityDay) {
        this.validityDay = validityDay;
    }

    public PmCouponBean getPmCoupon() {
        return pmCoupon;
    }

    public void setPmCoupon(PmCouponBean pmCoupon) {
        this.pmCoupon = pmCoupon;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    /**
     * Describes the coupon attached to a rule. Primitive fields fall back to 0 or false when never
     * set. Fields typed Object or List<?> accept any value and leave it to the caller to work out
     * what that value is.
     */
    public static class PmCouponBean implements Serializable {

        private String availableServiceRemark;
        private String cardIdRemark;
        private boolean createAtWx;
        private String createTime;
        private String desc;
        /**
         * Boxed Long, so unlike the int amounts around it this value can be null, and unboxing it
         * then throws.
         */
        private Long discount;
        private int effectiveDays;
        private int effectiveTime;
        /**
         * Typed Object like startTime and updateTime, so callers must check the runtime type
         * before treating the value as a time.
         */
        private Object endTime;
        private int expireType;
        private int fee;
        private boolean forAllCard;
        private int getCount;
        private String id;
        private int isAllRange;
        /**
         * Also typed Object, so the count arrives in whatever runtime type the setter was given.
         */
        private Object limitUseCount;
        private String name;
        private Object note;
        private String pMerName;
        private String pMid;
        private Object startTime;
        private int startUseFee;
        private int status;
        private int type;
        private Object universal;
        private Object updateTime;
        private boolean vipCardCoupon;
        /**
         * Wildcard lists: the element type is unknown here, so callers can only read elements as
         * Object and cannot add anything except null.
         */
        private List<?> availableService;
        private List<?> cardId;

        public List<?> getAvailableService() {
            return availableService;
        }

        public void setAvailableService(List<?> availableService) {
            this.availableService = availableService;
        }

        public String getAvailableServiceRemark() {
            return availableServiceRemark;
        }

        public void setAvailableServiceRemark(String availableServiceRemark) {
            this.availableServiceRemark = availableServiceRemark;
        }

        public List<?> getCardId() {
            return cardId;
        }

        public void setCardId(List<?> cardId) {
            this.cardId = cardId;
        }

        public String getCardIdRemark() {
            return cardIdRemark;
        }

        public void setCardIdRemark(String cardIdRemark) {
            this.cardIdRemark = cardIdRemark;
        }

        public boolean isCreateAtWx() {
            return createAtWx;
        }

        public void setCreateAtWx(boolean createAtWx) {
            this.createAtWx = createAtWx;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        /**
         * May return null; callers doing arithmetic must check before unboxing.
         */
        public Long getDiscount() {
            return discount;
        }

        public void setDiscount(Long discount) {
            this.discount = discount;
        }

        public int getEffectiveDays() {
            return effectiveDays;
        }

        public void setEffectiveDays(int effectiveDays) {
            this.effectiveDays = effectiveDays;
        }

        public int getEffectiveTime() {
            return effectiveTime;
        }

        public void setEffectiveTime(int effectiveTime) {
            this.effectiveTime = effectiveTime;
        }

        public Object getEndTime() {
            return endTime;
        }

        public void setEndTime(Object endTime) {
            this.endTime = endTime;
        }

        public int getExpireType() {
            return expireType;
        }

        public void setExpireType(int expireType) {
            this.expireType = expireType;
        }

        public int getFee() {
            return fee;
        }

        public void setFee(int fee) {
            this.fee = fee;
        }

        public boolean isForAllCard() {
            return forAllCard;
        }

        public void setForAllCard(boolean forAllCard) {
            this.forAllCard = forAllCard;
        }

        public int getGetCount() {
            return getCount;
        }

        public void setGetCount(int getCount) {
            this.getCount = getCount;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getIsAllRange() {
            return isAllRange;
        }

        public void setIsAllRange(int isAllRange) {
            this.isAllRange = isAllRange;
        }

        public Object getLimitUseCount() {
            return limitUseCount;
        }

        public void setLimitUseCount(Object limitUseCount) {
            this.limitUseCount = limitUseCount;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Object getNote() {
            return note;
        }

        public void setNote(Object note) {
            this.note = note;
        }

        public String getPMerName() {
            return pMerName;
        }

        public void setPMerName(String pMerName) {
            this.pMerName = pMerName;
        }

        public String getPMid() {
            return pMid;
        }

        public void setPMid(String pMid) {
            this.pMid = pMid;
        }

        public Object getStartTime() {
            return startTime;
        }

        public void setStartTime(Object startTime) {
            this.startTime = startTime;
        }

        public int getStartUseFee() {
            return startUseFee;
        }

        public void setStartUseFee(int startUseFee) {
            this.startUseFee = startUseFee;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Object getUniversal() {
            return universal;
        }

        public void setUniversal(Object universal) {
            this.universal = universal;
        }

        public Object getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(Object updateTime) {
            this.updateTime = updateTime;
        }

        public boolean isVipCardCoupon() {
            return vipCardCoupon;
        }

        public void setVipCardCoupon(boolean vipCardCoupon) {
            this.vipCardCoupon = vipCardCoupon;
        }
    }
}
