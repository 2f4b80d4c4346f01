/*
 * Holds coupon-giving settings: a give count, a cycle type and count, a validity period in days,
 * coupon ids and a name, and a nested PmCouponBean with the full coupon settings. The numeric
 * fields are boxed Integer, so an absent value is null. getGiveNumber, getCycleGiveType and
 * getValidityDay turn null into 0, while getCycleGiveCount returns it unchanged. The int setters
 * autobox their argument, so a field set through one of them is no longer null.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class GiveCouponRule implements Serializable {

    /**
     * giveNumber : 1
     * cycleGiveType : 0
     */

    private Integer giveNumber;
    /**
     * Unlike the others, its getter returns Integer, so a missing value comes back as null instead
     * of 0.
     */
    private Integer cycleGiveCount;
    /**
     * A null here reads as 0 through getCycleGiveType, the same as an explicit 0.
     */
    private Integer cycleGiveType;//0 没用上  1 每周 2 每月 3 年

    /**
     * A null reads as 0 through getValidityDay, so callers cannot tell an unset period from zero
     * days.
     */
    private Integer validityDay;

    public Integer getCycleGiveCount() {
        return cycleGiveCount;
    }

    /**
     * This setter alone takes an Integer, so passing null clears the value again.
     */
    public void setCycleGiveCount(Integer cycleGiveCount) {
        this.cycleGiveCount = cycleGiveCount;
    }

    /**
     * Each IdBean is a separate reference. The list is returned as stored and is null until it is
     * set.
     */
    private List<IdBean> couponIds;
    private String couponName;

    /**
     * PmCouponBean is static nested, so it can be built or deserialized without an enclosing
     * GiveCouponRule.
     */
    private PmCouponBean pmCoupon;

    /**
     * Unboxing happens only after the null check, so this never throws. A fresh instance returns
     * 0, and after setGiveNumber(3) it returns 3.
     */
    public int getGiveNumber() {
        return giveNumber == null ? 0 : giveNumber;
    }

    /**
     * Autoboxes the int, so after this call the field is no longer null.
     */
    public void setGiveNumber(int giveNumber) {
        this.giveNumber = giveNumber;
    }

    public List<IdBean> getCouponIds() {
        return couponIds;
    }

    public void setCouponIds(List<IdBean> couponIds) {
        this.couponIds = couponIds;
    }

    /**
     * Returns 0 both for null and for a stored 0, so callers cannot tell the two apart.
     */
    public int getCycleGiveType() {
        return cycleGiveType == null ? 0 : cycleGiveType;
    }

    public void setCycleGiveType(int cycleGiveType) {
        this.cycleGiveType = cycleGiveType;
    }

    /**
     * Like the other int getters, it maps null to 0 before unboxing.
     */
    public int getValidityDay() {
        return validityDay == null ? 0 : validityDay;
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
     * Several fields are typed Object (endTime, limitUseCount, note, startTime, universal,
     * updateTime), so callers get back whatever object was assigned and must check its type before
     * using it.
     */
    public static class PmCouponBean implements Serializable {

        /**
         * availableService : []
         * availableServiceRemark : 可用于洗烘
         * cardId : []
         * cardIdRemark : string
         * createAtWx : true
         * createTime : 2018-06-20T06:42:10.006Z
         * desc : string
         * discount : 0
         * effectiveDays : 0
         * effectiveTime : 0
         * endTime : 2018-07-20T06:42:10.006Z
         * expireType : 1
         * fee : 5000
         * forAllCard : true
         * getCount : 0
         * id : string
         * isAllRange : 1
         * limitUseCount : 2
         * name : 测试优惠券1～5
         * note : string
         * pMerName : string
         * startTime : 2018-06-20T06:42:10.006Z
         * startUseFee : 0
         * status : 0
         * type : 1
         * universal : 34
         * updateTime : 2018-06-20T06:42:10.006Z
         * vipCardCoupon : true
         */

        private String availableServiceRemark;
        private String cardIdRemark;
        private boolean createAtWx;
        /**
         * createTime is a String, while startTime, endTime and updateTime are Object, although the
         * sample shows the same timestamp format for all four.
         */
        private String createTime;
        private String desc;
        /**
         * A boxed Long, so an absent discount stays null, and unboxing it in arithmetic would
         * throw.
         */
        private Long discount;
        private int effectiveDays;
        private int effectiveTime;
        private Object endTime;
        private int expireType;
        private int fee;
        private boolean forAllCard;
        private int getCount;
        /**
         * A plain String here, whereas GiveCouponRule.couponIds holds IdBean wrappers.
         */
        private String id;
        private int isAllRange;
        /**
         * Typed Object although the sample shows a number, so callers must cast it before
         * comparing counts.
         */
        private Object limitUseCount;
        private String name;
        private Object note;
        /**
         * The accessors getPMerName/setPMerName and getPMid/setPMid capitalise both leading
         * letters, so bean introspection sees properties named PMerName and PMid rather than the
         * field names.
         */
        private String pMerName;
        private String pMid;
        private Object startTime;
        private int startUseFee;
        private int status;
        private int type;
        /**
         * Typed Object although the sample shows a number, so the stored object is returned
         * without conversion.
         */
        private Object universal;
        private Object updateTime;
        private boolean vipCardCoupon;
        /**
         * The element type is a wildcard, so elements read back as Object.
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
         * Returns the boxed value as stored, including null.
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

        /**
         * The double Get comes from the field itself being named getCount.
         */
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

        /**
         * Returns whatever object was assigned; any numeric check is left to the caller.
         */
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

        /**
         * Returns an Object, so a start time may come back in a different form than the String
         * createTime.
         */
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
