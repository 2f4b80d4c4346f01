/*
 * Holds one member card record as plain Serializable data: balances, frozen amounts, giving and
 * renewal settings, validity periods, attached coupons and display-only fields. Nearly every
 * member is a getter or setter that stores or returns a field as is, with no validation and no
 * link kept between related fields. The six Integer constants name the card-kind codes for
 * cardType. The only value worked out on read is getGetPath, which turns the numeric acquisition
 * code into a label. GiveCouponRule and VipCardCoupon are nested holders for the card's
 * coupon-giving rules and the coupons tied to it.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Several fields, among them frozenBalance, frozenCount, remainCount, periodType, periodTime,
 * onSale, unlimit and giveBalance, have a getter but no setter. Within this class they change only
 * through their initializers or direct field writes such as reflection, so code that builds a card
 * by hand cannot set them.
 */
public class MCardBean implements Serializable {

    //金额储值卡
    public static final Integer card_type_prePaid = 1;
    //折扣储值卡
    public static final Integer card_type_discount = 2;
    //折扣金额储值卡
    public static final Integer card_type_prePaidAndDis = 3;
    //计次卡
    public static final Integer card_type_times = 4;
    //匠心(服务)
    public static final Integer card_type_jiangXin = 5;
    //年卡
    public static final Integer card_type_year = 6;
    private IdBean _id;
    //冻结金额
    private long frozenBalance;
    //冻结次数
    private long frozenCount;
    private long balance;
    private String name;
    private IdBean cardId;
    private long cardFee;
    private String cardName;
    private int cardNo;
    private int cardType;
    private long cycleGiveType;
    private long cycleGiveCount;
    private String desc;
    private long oneGivingFee;
    private long oneGivingBalance;
    private String carDesc;
    //是否失效
    private boolean expired;
    /**
     * Kept as a double, but the only setter takes an int, so a value set from code has no
     * fractional part. A direct field write can still store fractions.
     */
    private double discount;
    private int status;
    /**
     * Separate from cardType. Both are independent ints, set through their own setters, and
     * toString prints each one.
     */
    private int type;
    private int cycleGivingType;
    private long nowFee;
    //总赠送的次数
    private long totalGivingFee;
    //周期赠送总次数
    private long totalCycleGivingFee;

    public String getOriginalShopName() {
        return originalShopName;
    }

    private String originalShopName;
    //剩余次数
    private int remainCount;
    public long getFrozenCount() {
        return frozenCount;
    }

    public long getFrozenBalance() {
        return frozenBalance;
    }

    private long renewStartFee;
    /**
     * Starts as true for any instance whose initializers run. With no setter, only a direct field
     * write can make it false.
     */
    private boolean onSale=true;
    //获得途径 1小程序,2app端,3活动,4会员导入
    private int getPath;

    /**
     * Returns a String for an int field, picking a fixed label by code. 1, 3 and 4 each give their
     * own escaped text and 2 gives "APP". Because the field is literally named getPath, this
     * getter is getGetPath.
     */
    public String getGetPath() {
        if(getPath == 1){
            return "\u5c0f\u7a0b\u5e8f";
        }else if(getPath == 2){
            return "APP";
        }
        else if(getPath == 2){
            return "APP\u7aef";
        }
        else if(getPath == 3){
            return "\u6d3b\u52a8";
        }else if(getPath == 4){
            return "\u4f1a\u5458\u5bfc\u5165";
        }
        // Reached for the default 0 of an unset field, for negatives and for any code above 4.
        // Every input therefore gets a non-null label.
        return "\u5176\u4ed6";
    }

    public List<VipCardCoupon> getVipCardCoupon() {
        return vipCardCoupon;
    }

    public void setVipCardCoupon(List<VipCardCoupon> vipCardCoupon) {
        this.vipCardCoupon = vipCardCoupon;
    }

    /**
     * Stays null until set. The getter returns this same list object, so a caller that adds or
     * removes items changes this card's coupons directly.
     */
    private List<VipCardCoupon> vipCardCoupon;
    public String getDesc() {
        return desc;
    }
    //是否不限次数
    private boolean unlimit;
    public boolean isUnlimit() {
        return unlimit;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public int getPeriodTime() {
        return periodTime;
    }

    public int getPeriodType() {
        return periodType;
    }

    /**
     * Like periodType it has no setter, and both default to 0. A 0 periodType is not one of the 1,
     * 2, 3 unit codes listed in its comment, so readers must handle that case.
     */
    private int periodTime;
    //"periodType":1 - 天,2 - 周,3 - 月
    private int periodType;

    public boolean isOnSale() {
        return onSale;
    }

    public long getRenewStartFee() {
        return renewStartFee;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private List<AvailableService> availableService;

    public List<AvailableService> getAvailableService() {
        return availableService;
    }

    public FirstRechargeInfo getFirstRechargeInfo() {
        return firstRechargeInfo;
    }

    private FirstRechargeInfo firstRechargeInfo;

    public IdBean getCardId() {
        return cardId;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    /**
     * The selection flag lives on the bean itself. If the same instance appears in two lists or
     * screens, selecting it in one shows it selected in the other.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    //标记当前服务卡是否被选中
    private boolean isSelect;

    public IdBean get_id() {
        return _id;
    }

    public void set_id(IdBean _id) {
        this._id = _id;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCardNo() {
        return cardNo;
    }

    public void setCardNo(int cardNo) {
        this.cardNo = cardNo;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public CreateTimeBean getCreateTime() {
        return createTime;
    }

    public void setCreateTime(CreateTimeBean createTime) {
        this.createTime = createTime;
    }

    public double getDiscount() {
        return discount;
    }
    //冻结金额
    private long freeze_consume_gold;
    /**
     * Has the same comment as frozenBalance but is a separate field with its own setter. Nothing
     * in this class keeps the two equal, so choose deliberately which one a screen reads.
     */
    public long getFreeze_consume_gold() {
        return freeze_consume_gold;
    }
    public void setFreeze_consume_gold(long freeze_consume_gold) {
        this.freeze_consume_gold = freeze_consume_gold;
    }
    /**
     * Widens the int into the double field, so 8 is stored and later returned by getDiscount as
     * 8.0. A caller with a fractional rate loses it before this call, at the cast to int.
     */
    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public CreateTimeBean getFirstRechargeTime() {
        return firstRechargeTime;
    }

    public void setFirstRechargeTime(CreateTimeBean firstRechargeTime) {
        this.firstRechargeTime = firstRechargeTime;
    }

    public long getGiveBalance() {
        return giveBalance;
    }

    public IdBean getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(IdBean merchantId) {
        this.merchantId = merchantId;
    }

    public long getRechargeBalance() {
        return rechargeBalance;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UserIdBean getUserId() {
        return userId;
    }

    public void setUserId(UserIdBean userId) {
        this.userId = userId;
    }

    public List<RuleBean> getRule() {
        return rule;
    }

    public void setRule(List<RuleBean> rule) {
        this.rule = rule;
    }

    public String getCarDesc() {
        return carDesc;
    }

    public void setCarDesc(String carDesc) {
        this.carDesc = carDesc;
    }

    public long getTotalGivingFee() {
        return totalGivingFee;
    }

    public void setTotalGivingFee(long totalGivingFee) {
        this.totalGivingFee = totalGivingFee;
    }

    public long getTotalCycleGivingFee() {
        return totalCycleGivingFee;
    }

    public void setTotalCycleGivingFee(long totalCycleGivingFee) {
        this.totalCycleGivingFee = totalCycleGivingFee;
    }

    public long getOneGivingFee() {
        return oneGivingFee;
    }

    public void setOneGivingFee(long oneGivingFee) {
        this.oneGivingFee = oneGivingFee;
    }

    public long getOneGivingBalance() {
        return oneGivingBalance;
    }

    public void setOneGivingBalance(long oneGivingBalance) {
        this.oneGivingBalance = oneGivingBalance;
    }

    public long getCycleGivingBalance() {
        return cycleGivingBalance;
    }

    public void setCycleGivingBalance(long cycleGivingBalance) {
        this.cycleGivingBalance = cycleGivingBalance;
    }

    public long getCycleGivingFee() {
        return cycleGivingFee;
    }

    public void setCycleGivingFee(long cycleGivingFee) {
        this.cycleGivingFee = cycleGivingFee;
    }

    public long getCardFee() {
        return cardFee;
    }

    public void setCardFee(long cardFee) {
        this.cardFee = cardFee;
    }

    public int getCardLevel() {
        return cardLevel;
    }

    public void setCardLevel(int cardLevel) {
        this.cardLevel = cardLevel;
    }

    private int cardLevel;
    private long cycleGivingBalance;
    private long cycleGivingFee;
    /**
     * Holds boxed Long values, so unlike the long fields an element can be null. Unboxing a null
     * element, for example in arithmetic or by assigning it to a long, throws
     * NullPointerException.
     */
    private List<Long> consume_gold;
    public List<Long> getConsume_gold() {
        return consume_gold;
    }
    public void setConsume_gold(List<Long> consume_gold) {
        this.consume_gold = consume_gold;
    }
    public CreateTimeBean getEndTime() {
        return endTime;
    }
    public void setEndTime(CreateTimeBean endTime) {
        this.endTime = endTime;
    }

    private CreateTimeBean endTime;
    /**
     * A stored flag, not computed from endTime. If only one of expired and endTime is updated, the
     * two can disagree.
     */
    public boolean isExpired() {
        return expired;
    }
    public void setExpired(boolean expired) {
        this.expired = expired;
    }
    public long getRechargeFee() {
        return rechargeFee;
    }
    public void setRechargeFee(long rechargeFee) {
        this.rechargeFee = rechargeFee;
    }
    private long rechargeFee;
    /**
     * Stored as a long on the card, while GiveCouponRule.cycleGiveType is an int. Copying a card
     * value into a rule needs an explicit narrowing cast.
     */
    public long getCycleGiveType() {
        return cycleGiveType;
    }
    public void setCycleGiveType(long cycleGiveType) {
        this.cycleGiveType = cycleGiveType;
    }
    public long getCycleGiveCount() {
        return cycleGiveCount;
    }
    public void setCycleGiveCount(long cycleGiveCount) {
        this.cycleGiveCount = cycleGiveCount;
    }
    private String renewalInfo;
    private String validityInfo;
    private CreateTimeBean refundTime;
    private String refundWorkerName;

    public long getNowFee() {
        return nowFee;
    }

    public void setNowFee(long nowFee) {
        this.nowFee = nowFee;
    }

    public String getRenewalInfo() {
        return renewalInfo;
    }

    public void setRenewalInfo(String renewalInfo) {
        this.renewalInfo = renewalInfo;
    }

    public int getCycleGivingType() {
        return cycleGivingType;
    }

    public void setCycleGivingType(int cycleGivingType) {
        this.cycleGivingType = cycleGivingType;
    }

    public String getValidityInfo() {
        return validityInfo;
    }

    public void setValidityInfo(String validityInfo) {
        this.validityInfo = validityInfo;
    }

    public CreateTimeBean getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(CreateTimeBean refundTime) {
        this.refundTime = refundTime;
    }

    public String getRefundWorkerName() {
        return refundWorkerName;
    }

    public void setRefundWorkerName(String refundWorkerName) {
        this.refundWorkerName = refundWorkerName;
    }

    private List<GiveCouponRule> giveCouponRule;
    /**
     * A non-static inner class, so each instance carries a hidden reference to an enclosing
     * MCardBean and must be created as outer.new GiveCouponRule(). Unlike VipCardCoupon it does
     * not declare Serializable itself.
     */
    public class GiveCouponRule {
        private int giveNumber;
        private List<IdBean> couponIds;
        private int cycleGiveType;
        private int validityDay;
        private String couponName;

        public int getGiveNumber() {
            return giveNumber;
        }

        public void setGiveNumber(int giveNumber) {
            this.giveNumber = giveNumber;
        }

        public List<IdBean> getCouponIds() {
            return couponIds;
        }

        public void setCouponIds(List<IdBean> couponIds) {
            this.couponIds = couponIds;
        }

        public int getCycleGiveType() {
            return cycleGiveType;
        }

        public void setCycleGiveType(int cycleGiveType) {
            this.cycleGiveType = cycleGiveType;
        }

        public int getValidityDay() {
            return validityDay;
        }

        public void setValidityDay(int validityDay) {
            this.validityDay = validityDay;
        }

        public String getCouponName() {
            return couponName;
        }

        public void setCouponName(String couponName) {
            this.couponName = couponName;
        }
    }

    /**
     * Returns the stored list itself, or null when it was never set. Callers should check for null
     * before iterating.
     */
    public List<GiveCouponRule> getGiveCouponRule() {
        return giveCouponRule;
    }

    public void setGiveCouponRule(List<GiveCouponRule> giveCouponRule) {
        this.giveCouponRule = giveCouponRule;
    }

    public List<DiscountBean> getDiscountList() {
        return discountList;
    }

    /**
     * Builds a debugging string from only some fields. The giving amounts, the cycle fields,
     * giveCouponRule, vipCardCoupon, consume_gold, endTime, expired and the refund fields are left
     * out, so two cards that differ only there print the same. A null reference prints as "null"
     * through string concatenation.
     */
    @Override
    public String toString() {
        return "MCardBean{" +
                "getPath=" + getPath +
                ", originalShopName='" + originalShopName + '\'' +
                ", frozenBalance=" + frozenBalance +
                ", frozenCount=" + frozenCount +
                ", _id=" + _id +
                ", balance=" + balance +
                ", name='" + name + '\'' +
                ", cardId=" + cardId +
                ", cardName='" + cardName + '\'' +
                ", cardNo=" + cardNo +
                ", cardType=" + cardType +
                ", type=" + type +
                ", createTime=" + createTime +
                ", discount=" + discount +
                ", firstRechargeTime=" + firstRechargeTime +
                ", giveBalance=" + giveBalance +
                ", merchantId=" + merchantId +
                ", rechargeBalance=" + rechargeBalance +
                ", status=" + status +
                ", userId=" + userId +
                ", rule=" + rule +
                ", isSelect=" + isSelect +
                ", firstRechargeInfo=" + firstRechargeInfo +
                ", discountList=" + discountList +
                ", renewStartFee=" + renewStartFee +
                ", onSale=" + onSale +
                ", periodTime=" + periodTime +
                ", periodType=" + periodType +
                ", remainCount=" + remainCount +
                ", unlimit=" + unlimit +
                ", desc='" + desc + '\'' +
                ", carDesc='" + carDesc + '\'' +
                ", availableService=" + availableService +
                '}';
    }

    private CreateTimeBean firstRechargeTime;
    private long giveBalance;
    private IdBean merchantId;
    private long rechargeBalance;
    private UserIdBean userId;
    private CreateTimeBean createTime;
    private List<RuleBean> rule;
    private List<DiscountBean> discountList;

    /**
     * Static and Serializable, so an instance exists without any MCardBean and can be created
     * directly with new. Its _id, merchantId, userId and time fields belong to the coupon, not to
     * the card that lists it.
     */
    public static class VipCardCoupon implements Serializable{

        private IdBean _id;
        private IdBean couponId;
        private IdBean merchantId;
        private IdBean userId;
        private CreateTimeBean createTime;
        private CreateTimeBean startTime;
        private CreateTimeBean endTime;
        private int status;
        private IdBean pMid;
        private boolean vipCardCoupon;
        private int vipCardCouponType;
        private int type;
        private int isAllRange;
        private String name;
        private int expireType;
        /**
         * fee, count and startUseFee are ints here, while the card's money fields are longs.
         * Moving a card amount into a coupon needs a narrowing cast, and values beyond the int
         * range would not fit.
         */
        private int fee;
        private int count;
        private int startUseFee;
        private String pMerName;
        /**
         * Typed as Object, so the stored value can be any type or null. Callers must check its
         * runtime type before casting what getShopName returns.
         */
        private Object shopName;
        /**
         * A list of IdBean, whereas MCardBean.cardId is a single IdBean. A coupon can therefore
         * refer to several cards, and an empty or null list is possible.
         */
        private List<IdBean> cardId;

        public IdBean get_id() {
            return _id;
        }

        public void set_id(IdBean _id) {
            this._id = _id;
        }

        public IdBean getCouponId() {
            return couponId;
        }

        public void setCouponId(IdBean couponId) {
            this.couponId = couponId;
        }

        public IdBean getMerchantId() {
            return merchantId;
        }

        public void setMerchantId(IdBean merchantId) {
            this.merchantId = merchantId;
        }

        public IdBean getUserId() {
            return userId;
        }

        public void setUserId(IdBean userId) {
            this.userId = userId;
        }

        public CreateTimeBean getCreateTime() {
            return createTime;
        }

        public void setCreateTime(CreateTimeBean createTime) {
            this.createTime = createTime;
        }

        public CreateTimeBean getStartTime() {
            return startTime;
        }

        public void setStartTime(CreateTimeBean startTime) {
            this.startTime = startTime;
        }

        public CreateTimeBean getEndTime() {
            return endTime;
        }

        public void setEndTime(CreateTimeBean endTime) {
            this.endTime = endTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public IdBean getpMid() {
            return pMid;
        }

        public void setpMid(IdBean pMid) {
            this.pMid = pMid;
        }

        public boolean isVipCardCoupon() {
            return vipCardCoupon;
        }

        public void setVipCardCoupon(boolean vipCardCoupon) {
            this.vipCardCoupon = vipCardCoupon;
        }

        public int getVipCardCouponType() {
            return vipCardCouponType;
        }

        public void setVipCardCouponType(int vipCardCouponType) {
            this.vipCardCouponType = vipCardCouponType;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getIsAllRange() {
            return isAllRange;
        }

        public void setIsAllRange(int isAllRange) {
            this.isAllRange = isAllRange;
        }

        public List<IdBean> getCardId() {
            return cardId;
        }

        public void setCardId(List<IdBean> cardId) {
            this.cardId = cardId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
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

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public Object getShopName() {
            return shopName;
        }

        public void setShopName(Object shopName) {
            this.shopName = shopName;
        }

        public int getStartUseFee() {
            return startUseFee;
        }

        public void setStartUseFee(int startUseFee) {
            this.startUseFee = startUseFee;
        }

        public String getpMerName() {
            return pMerName;
        }

        public void setpMerName(String pMerName) {
            this.pMerName = pMerName;
        }

    }
}
