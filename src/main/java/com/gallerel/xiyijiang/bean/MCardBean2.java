/*
 * Holds one member card as a plain data object: ids, balances, counts, time stamps, rule lists and
 * display text, plus a selection flag set on the client. Many fields have a getter and setter.
 * Some, such as giveBalance, rechargeBalance, frozenBalance, frozenCount and discountList, have
 * only a getter, and the class declares no constructor, so only reflection or Java deserialization
 * fills them. getGetPath is the one accessor that computes a value: it turns the numeric channel
 * code into a display label. GiveCouponRule describes one coupon grant attached to a card, and the
 * static constants name the card type codes 1 to 6.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so a card can be written out whole with its field values; the transient flag
 * isSelect is an ordinary field here and travels with it.
 */
public class MCardBean2 implements Serializable {

    /**
     * Has no setter and no plain getter. Reading it yields the label from getGetPath, while
     * toString prints the raw int.
     */
    private int getPath;//渠道
    private String originalShopName;//来源店名
    /**
     * frozenBalance and frozenCount are read-only here: getters exist, setters do not.
     */
    private long frozenBalance;//冻结金额
    private long frozenCount;//冻结次数
    /**
     * _id and cardId are separate IdBean fields with their own accessors, and nothing here keeps
     * them in step.
     */
    private IdBean _id;
    private long balance;
    private String name;
    private IdBean cardId;
    private String cardName;
    private int cardNo;
    private int cardType;
    private int type;
    private CreateTimeBean createTime;
    /**
     * Stored as a double, but setDiscount takes an int, so that setter can only store whole
     * numbers. A fractional discount reaches this field only through deserialization or
     * reflection.
     */
    private double discount;
    private CreateTimeBean firstRechargeTime;
    private long giveBalance;
    private IdBean merchantId;
    private long rechargeBalance;
    private int status;
    private UserIdBean userId;
    private List<RuleBean2> rule;
    /**
     * Only client code changes this, through setSelect. isSelect reads it back, and toString
     * includes it.
     */
    private boolean isSelect;//自定义：是否选中
    private FirstRechargeInfo firstRechargeInfo;
    private List<DiscountBean> discountList;
    private long renewStartFee;//续费起始金额
    /**
     * Starts true. With no setter, it stays true unless deserialization or reflection overwrites
     * it.
     */
    private boolean onSale = true;
    private int periodTime;//最大可使用周期
    private int periodType;//周期类型
    private int remainCount;//剩余次数：周期内剩余次数
    private boolean unlimit;//是否有当前设备的消费项目的消费项目限制(true:无限制)
    private String desc;//描述
    private String carDesc;//描述
    /**
     * Like the other list fields, it is null until something fills it. The getter returns the
     * stored list itself, so a caller that edits the list changes this card.
     */
    private List<AvailableService> availableService;// 卡项可使用的项目服务

    private long rechargeFee; // 购卡费用

    /**
     * An int, unlike the long cycleGiveType further down and the int cycleGiveType in
     * GiveCouponRule. All three have their own accessors and none updates another.
     */
    private int cycleGivingType; //	周期赠送类型

    private long totalCycleGivingFee;//累计周期赠送金额

    public long getTotalCycleGivingFee() {
        return totalCycleGivingFee;
    }

    public void setTotalCycleGivingFee(long totalCycleGivingFee) {
        this.totalCycleGivingFee = totalCycleGivingFee;
    }

    public int getCycleGivingType() {
        return cycleGivingType;
    }

    public void setCycleGivingType(int cycleGivingType) {
        this.cycleGivingType = cycleGivingType;
    }

    /**
     * Snake-case names like this one and consume_gold have matching get_/set_ style accessors, so
     * a rename must change field and accessors together.
     */
    private long freeze_consume_gold;

    private long nowFee;

    /**
     * A long holding a type code, separate from cycleGivingType above. Setting one leaves the
     * other unchanged.
     */
    private long cycleGiveType;  // 周期赠送类型

    private long cycleGiveCount; // 周期赠送次数

    private CreateTimeBean endTime;

    /**
     * getConsume_gold hands out this same list object rather than a copy.
     */
    private List<Long> consume_gold;

    public int getCardLevel() {
        return cardLevel;
    }

    public void setCardLevel(int cardLevel) {
        this.cardLevel = cardLevel;
    }

    private int cardLevel;//卡级别

    public List<GiveCouponRule> getGiveCouponRule() {
        return giveCouponRule;
    }

    public void setGiveCouponRule(List<GiveCouponRule> giveCouponRule) {
        this.giveCouponRule = giveCouponRule;
    }

    /**
     * null until set. A card with no coupon rules may therefore return null rather than an empty
     * list from getGiveCouponRule.
     */
    private List<GiveCouponRule> giveCouponRule;//赠送优惠券规则
    private long oneGivingFee;//一次性赠送金额
    private long totalGivingFee;//累计赠送金额
    private long oneGivingBalance;//一次性赠送余额（储值金额）
    private long cycleGivingBalance;//周期赠送余额（储值金额）
    private long cycleGivingFee;//周期金额（续费金额）
    private long cardFee;//卡内金额（余额）
    /**
     * renewalInfo and validityInfo are kept as raw strings. Nothing in this class parses them, so
     * the caller reads any key-value content out of the text.
     */
    private String renewalInfo;//续费规则(key-value)
    private String validityInfo;//有效期(key-value)


    public String getValidityInfo() {
        return validityInfo;
    }

    public void setValidityInfo(String validityInfo) {
        this.validityInfo = validityInfo;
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

    public String getRenewalInfo() {
        return renewalInfo;
    }

    public void setRenewalInfo(String renewalInfo) {
        this.renewalInfo = renewalInfo;
    }

    public long getCycleGivingBalance() {
        return cycleGivingBalance;
    }

    public void setCycleGivingBalance(long cycleGivingBalance) {
        this.cycleGivingBalance = cycleGivingBalance;
    }

    public long getOneGivingBalance() {
        return oneGivingBalance;
    }

    public void setOneGivingBalance(long oneGivingBalance) {
        this.oneGivingBalance = oneGivingBalance;
    }


    public long getTotalGivingFee() {
        return totalGivingFee;
    }

    public void setTotalGivingFee(long totalGivingFee) {
        this.totalGivingFee = totalGivingFee;
    }

    public long getOneGivingFee() {
        return oneGivingFee;
    }

    public void setOneGivingFee(long oneGivingFee) {
        this.oneGivingFee = oneGivingFee;
    }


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

    public long getRechargeFee() {
        return rechargeFee;
    }

    public void setRechargeFee(long rechargeFee) {
        this.rechargeFee = rechargeFee;
    }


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


    public long getNowFee() {
        return nowFee;
    }

    public void setNowFee(long nowFee) {
        this.nowFee = nowFee;
    }

    public long getFreeze_consume_gold() {
        return freeze_consume_gold;
    }

    public void setFreeze_consume_gold(long freeze_consume_gold) {
        this.freeze_consume_gold = freeze_consume_gold;
    }

    public List<DiscountBean> getDiscountList() {
        return discountList;
    }

    public long getFrozenCount() {
        return frozenCount;
    }


    /**
     * Maps the stored code to a label: 1 gives 小程序, 2 gives APP, 3 gives 活动, 4 gives 会员导入. Any
     * other value, including the default 0 of a card whose channel was never filled, falls through
     * to 其他. For example, a card loaded with getPath 4 shows 会员导入, and one loaded with 7 shows 其他.
     */
    public String getGetPath() {
        if (getPath == 1) return "小程序";
        else if (getPath == 2) return "APP";
        else if (getPath == 2) return "APP端";
        else if (getPath == 3) return "活动";
        else if (getPath == 4) return "会员导入";
        else return "其他";
    }

    public String getOriginalShopName() {
        return originalShopName;
    }

    public long getFrozenBalance() {
        return frozenBalance;
    }

    public String getDesc() {
        return desc;
    }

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

    public boolean isOnSale() {
        return onSale;
    }

    public long getRenewStartFee() {
        return renewStartFee;
    }

    public int getType() {
        return type;
    }

    public List<AvailableService> getAvailableService() {
        return availableService;
    }

    public FirstRechargeInfo getFirstRechargeInfo() {
        return firstRechargeInfo;
    }

    public IdBean getCardId() {
        return cardId;
    }

    /**
     * The getter is named isSelect and reads the field of the same name, while the setter is named
     * setSelect.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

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

    /**
     * The int argument widens to double, so setDiscount(8) stores 8.0.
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

    public List<RuleBean2> getRule() {
        return rule;
    }

    public void setRule(List<RuleBean2> rule) {
        this.rule = rule;
    }

    public String getCarDesc() {
        return carDesc;
    }

    public void setCarDesc(String carDesc) {
        this.carDesc = carDesc;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * A non-static inner class, so each instance holds a reference to an enclosing MCardBean2 and
     * can only be created through one. It has no constructor of its own, so it starts with all
     * fields at their defaults.
     */
    public class GiveCouponRule implements Serializable {
        private String couponName;
        private int validityDay;//有效天数
        /**
         * An int code for the grant cycle, separate from the card's own cycle fields.
         */
        private int cycleGiveType;//周期
        /**
         * null until set. The getter returns the stored list, not a copy.
         */
        private List<IdBean> couponIds;//优惠券id
        /**
         * Defaults to 0 until set.
         */
        private int giveNumber;//赠送数量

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
     * Prints only the fields from getPath through availableService, and its text starts with
     * MCardBean{. Fees, giving amounts, consume_gold, endTime, cardLevel, coupon rules,
     * renewalInfo and validityInfo are not included, so a log line from it won't show them. Null
     * strings print as 'null' in quotes, because concatenating null yields "null".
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


    /**
     * Boxed Integer constants. Comparing one to another Integer with == compares references, while
     * comparing it with an int such as cardType unboxes it and compares values.
     */
    public static final Integer card_type_prePaid = 1;//预付卡
    public static final Integer card_type_discount = 2;//折扣卡
    public static final Integer card_type_prePaidAndDis = 3;//预付+折扣
    public static final Integer card_type_times = 4;//次卡
    public static final Integer card_type_jiangXin = 5;//匠心卡
    public static final Integer card_type_year = 6;//年卡
}
