/*
 * Holds one card record: fee and balance amounts, gift rule values, time strings, and nested lists
 * of cycle entries, coupons, discounts and coupon rules, all as fields behind get and set pairs.
 * Most Long amount getters, plus the coupon start and end times, turn a null field into zero on
 * first read and store that zero back, so callers can unbox them without a null check. List,
 * array, String and nested-object getters return null unchanged. The nested static classes
 * CardInfoBean, CycleListBean and VipCardCoupon repeat the same bean pattern. No method calls
 * another, so no call order matters.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class YearMCCardBean implements Serializable {

    private String userId;

    private String phone;
    private String pMCardId;
    /**
     * basicFee, nowFee and the other Long amounts stay null until set; their getters replace null
     * with 0L, so the field itself holds zero only after a getter has run.
     */
    private Long basicFee;
    private Long nowFee;
    /**
     * Boxed as Integer so it can be null before any set, while setCycleGivingFee takes a plain
     * int, so once set through the setter it can no longer become null.
     */
    private Integer cycleGivingFee;
    private int sourceType;
    /**
     * Kept as raw text; the expired flag below is set on its own and is not derived from this
     * string anywhere in the class.
     */
    private String endTime;
    private Long cycleGivingBalance;

    private int cardLevel;

    /**
     * Both rule_ Long fields get the same null-to-zero getters as the balance fields; rule_id is a
     * String and stays null when absent.
     */
    private Long rule_cycleGivingBalance;
    private String rule_id;
    private String name;
    private Long rule_oneGivingBalance;
    private String createMerchantName;
    //已经赠送多少次数了
    private int cycleGiveCount;
    /**
     * Like cardLevel, sourceType, getPath and cycleGiveCount, a primitive int, so an absent value
     * reads as 0 and cannot be told apart from an explicit 0.
     */
    private int cycleGiveType;
    private Long discount;

    private String note;
    private String cardName;
    private int getPath;

    private Long cycleAvailableFee;
    private Long freeze_consume_gold;
    private String avatarUrl;
    /**
     * canRenewal and expired are primitive booleans, so a card whose source set neither reads as
     * not renewable and not expired.
     */
    private boolean canRenewal;
    //已经赠送的礼品
    private Long alreadyGiveFee;

    private Long allFee;

    /**
     * The is-prefixed getter makes the property name canRenewal, matching setCanRenewal.
     */
    public boolean isCanRenewal() {
        return canRenewal;
    }

    public void setCanRenewal(boolean canRenewal) {
        this.canRenewal = canRenewal;
    }

    /**
     * Returns the stored list itself, or null when none was set; nothing here supplies an empty
     * list.
     */
    public List<VipCardCoupon> getVipCardCoupon() {
        return vipCardCoupon;
    }

    public void setVipCardCoupon(List<VipCardCoupon> vipCardCoupon) {
        this.vipCardCoupon = vipCardCoupon;
    }

    private List<VipCardCoupon> vipCardCoupon;
    private CardInfoBean cardInfo;
    private List<CycleListBean> cycleList;

    private List<DiscountBean> discountList;
    /**
     * These three lists are null until set, so code that loops over them needs its own null check,
     * unlike the Long getters.
     */
    private List<GiveCouponRule2> giveCouponRule;
    private List<VipCardCoupon> alreadyGiveCoupon;

    private String svipCardId;

    private boolean expired;

    public int getCardLevel() {
        return cardLevel;
    }

    public void setCardLevel(int cardLevel) {
        this.cardLevel = cardLevel;
    }

    /**
     * Example: a bean with no alreadyGiveFee returns 0 and from then on holds 0L; after
     * setAlreadyGiveFee(null) the next read again stores and returns 0.
     */
    public Long getAlreadyGiveFee() {
        if (alreadyGiveFee == null){
            alreadyGiveFee = 0L;
        }
        return alreadyGiveFee;
    }

    public void setAlreadyGiveFee(Long alreadyGiveFee) {
        this.alreadyGiveFee = alreadyGiveFee;
    }

    public List<VipCardCoupon> getAlreadyGiveCoupon() {
        return alreadyGiveCoupon;
    }

    public void setAlreadyGiveCoupon(List<VipCardCoupon> alreadyGiveCoupon) {
        this.alreadyGiveCoupon = alreadyGiveCoupon;
    }

    public List<GiveCouponRule2> getGiveCouponRule() {
        return giveCouponRule;
    }

    public void setGiveCouponRule(List<GiveCouponRule2> giveCouponRule) {
        this.giveCouponRule = giveCouponRule;
    }

    public List<DiscountBean> getDiscountList() {
        return discountList;
    }

    public void setDiscountList(List<DiscountBean> discountList) {
        this.discountList = discountList;
    }

    /**
     * getpMCardId/setpMCardId and getPMCardId/setPMCardId read and write the same pMCardId field,
     * so a value set through either spelling is seen through both.
     */
    public String getpMCardId() {
        return pMCardId;
    }

    public void setpMCardId(String pMCardId) {
        this.pMCardId = pMCardId;
    }

    public String getCarDesc() {
        return carDesc;
    }

    public void setCarDesc(String carDesc) {
        this.carDesc = carDesc;
    }

    private String carDesc;

    private String merchantId;

    /**
     * Boxed Long elements, so single entries may be null even when the array exists.
     */
    private Long[] cycleGold;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Returns the stored array itself, so writing an element of the result changes this bean's
     * cycleGold too.
     */
    public Long[] getCycleGold() {
        return cycleGold;
    }

    public void setCycleGold(Long[] cycleGold) {
        this.cycleGold = cycleGold;
    }

    public int getGetPath() {
        return getPath;
    }

    public void setGetPath(int getPath) {
        this.getPath = getPath;
    }

    /**
     * Same lazy zero default as the other amounts; a never-set value reads 0 and stays 0L
     * afterwards.
     */
    public Long getFreeze_consume_gold() {
        if (freeze_consume_gold == null) {
            freeze_consume_gold = 0L;
        }
        return freeze_consume_gold;
    }

    public void setFreeze_consume_gold(Long freeze_consume_gold) {
        this.freeze_consume_gold = freeze_consume_gold;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public int getCycleGiveType() {
        return cycleGiveType;
    }

    public void setCycleGiveType(int cycleGiveType) {
        this.cycleGiveType = cycleGiveType;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Returns 0 rather than null when no cycleAvailableFee was set, storing the 0L back into the
     * field.
     */
    public Long getCycleAvailableFee() {
        if (cycleAvailableFee == null){
            cycleAvailableFee = 0L;
        }
        return cycleAvailableFee;
    }

    public void setCycleAvailableFee(Long cycleAvailableFee) {
        this.cycleAvailableFee = cycleAvailableFee;
    }

    public CardInfoBean getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfoBean cardInfo) {
        this.cardInfo = cardInfo;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Zero default keeps arithmetic on the result from unboxing null.
     */
    public Long getCycleGivingBalance() {
        if (cycleGivingBalance == null) {
            cycleGivingBalance = 0L;
        }
        return cycleGivingBalance;
    }

    public void setCycleGivingBalance(Long cycleGivingBalance) {
        this.cycleGivingBalance = cycleGivingBalance;
    }

    public String getCreateCardTime() {
        return createCardTime;
    }

    public void setCreateCardTime(String createCardTime) {
        this.createCardTime = createCardTime;
    }

    //开卡时间
    private String createCardTime;

    public List<CycleListBean> getCycleList() {
        return cycleList;
    }

    public void setCycleList(List<CycleListBean> cycleList) {
        this.cycleList = cycleList;
    }

    /**
     * The null check must run before the return because unboxing a null Integer to int would throw
     * NullPointerException. Example: unset field stores 0 and returns 0; after
     * setCycleGivingFee(50) it returns 50.
     */
    public int getCycleGivingFee() {
        if (cycleGivingFee == null) {
            cycleGivingFee = 0;
        }
        return cycleGivingFee;
    }

    public void setCycleGivingFee(int cycleGivingFee) {
        this.cycleGivingFee = cycleGivingFee;
    }

    /**
     * discount also reads 0 when unset, so a zero return cannot show whether a discount was ever
     * supplied.
     */
    public Long getDiscount() {
        if (discount == null) {
            discount = 0L;
        }
        return discount;
    }

    public void setDiscount(Long discount) {
        this.discount = discount;
    }

    public String getSvipCardId() {
        return svipCardId;
    }

    public void setSvipCardId(String svipCardId) {
        this.svipCardId = svipCardId;
    }

    /**
     * Second accessor pair for the same pMCardId field as the lowercase-p pair above.
     */
    public String getPMCardId() {
        return pMCardId;
    }

    public void setPMCardId(String pMCardId) {
        this.pMCardId = pMCardId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Same lazy default: null becomes 0L and is kept in the field.
     */
    public Long getAllFee() {
        if (allFee == null) {
            allFee = 0L;
        }
        return allFee;
    }

    public void setAllFee(Long allFee) {
        this.allFee = allFee;
    }


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getCycleGiveCount() {
        return cycleGiveCount;
    }

    public void setCycleGiveCount(int cycleGiveCount) {
        this.cycleGiveCount = cycleGiveCount;
    }

    /**
     * Returns 0 for an unset rule value and writes that 0L back.
     */
    public Long getRule_cycleGivingBalance() {
        if (rule_cycleGivingBalance == null){
            rule_cycleGivingBalance = 0L;
        }
        return rule_cycleGivingBalance;
    }

    public void setRule_cycleGivingBalance(Long rule_cycleGivingBalance) {
        this.rule_cycleGivingBalance = rule_cycleGivingBalance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same null-to-zero rule as getRule_cycleGivingBalance.
     */
    public Long getRule_oneGivingBalance() {
        if (rule_oneGivingBalance == null){
            rule_oneGivingBalance = 0L;
        }
        return rule_oneGivingBalance;
    }

    public void setRule_oneGivingBalance(Long rule_oneGivingBalance) {
        this.rule_oneGivingBalance = rule_oneGivingBalance;
    }

    public String getCreateMerchantName() {
        return createMerchantName;
    }

    public void setCreateMerchantName(String createMerchantName) {
        this.createMerchantName = createMerchantName;
    }

    /**
     * nowFee reads 0 until a value is set.
     */
    public Long getNowFee() {
        if (nowFee == null){
            nowFee = 0L;
        }
        return nowFee;
    }

    public void setNowFee(Long nowFee) {
        this.nowFee = nowFee;
    }

    /**
     * basicFee reads 0 until a value is set, with the same write-back.
     */
    public Long getBasicFee() {
        if (basicFee == null){
            basicFee = 0L;
        }
        return basicFee;
    }

    public void setBasicFee(Long basicFee) {
        this.basicFee = basicFee;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRule_id() {
        return rule_id;
    }

    public void setRule_id(String rule_id) {
        this.rule_id = rule_id;
    }

    /**
     * Nested card details; only rechargeFee gets the null-to-zero default, cardType reads 0 when
     * absent because it is primitive, and _id stays null.
     */
    public static class CardInfoBean implements Serializable {

        private int cardType;
        private Long rechargeFee;
        private String _id;

        public int getCardType() {
            return cardType;
        }

        public void setCardType(int cardType) {
            this.cardType = cardType;
        }

        /**
         * Zero default written back on first read, like the outer amounts.
         */
        public Long getRechargeFee() {
            if (rechargeFee == null) {
                rechargeFee = 0L;
            }
            return rechargeFee;
        }

        public void setRechargeFee(Long rechargeFee) {
            this.rechargeFee = rechargeFee;
        }

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }

    /**
     * One cycle entry; every amount here is a primitive int, so missing numbers read 0 rather than
     * null, and the times are kept as Strings as in the outer class.
     */
    public static class CycleListBean implements Serializable {

        private String memberId;
        private int initFee;
        private int fee;
        private int status;
        private String merchantId;
        private String pMid;
        private String pMCardId;
        private String startTime;
        private String endTime;
        private int frozenFee;
        private String remake;
        private int type;
        private int available;
        private int cycleGiveType;
        private String memberName;
        /**
         * Element type is left open, so callers must cast each element to whatever type they
         * expect.
         */
        private List<?> infoList;
        private String cardId;
        private String id;
        private String phone;
        private String ruleId;
        private String userId;

        public Object getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public int getInitFee() {
            return initFee;
        }

        public void setInitFee(int initFee) {
            this.initFee = initFee;
        }

        public int getFee() {
            return fee;
        }

        public void setFee(int fee) {
            this.fee = fee;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public String getPMid() {
            return pMid;
        }

        public void setPMid(String pMid) {
            this.pMid = pMid;
        }

        public String getPMCardId() {
            return pMCardId;
        }

        public void setPMCardId(String pMCardId) {
            this.pMCardId = pMCardId;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getFrozenFee() {
            return frozenFee;
        }

        public void setFrozenFee(int frozenFee) {
            this.frozenFee = frozenFee;
        }

        public String getRemake() {
            return remake;
        }

        public void setRemake(String remake) {
            this.remake = remake;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getAvailable() {
            return available;
        }

        public void setAvailable(int available) {
            this.available = available;
        }

        public int getCycleGiveType() {
            return cycleGiveType;
        }

        public void setCycleGiveType(int cycleGiveType) {
            this.cycleGiveType = cycleGiveType;
        }

        public List<?> getInfoList() {
            return infoList;
        }

        public void setInfoList(List<?> infoList) {
            this.infoList = infoList;
        }

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getRuleId() {
            return ruleId;
        }

        public void setRuleId(String ruleId) {
            this.ruleId = ruleId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Coupon entry used for both the vipCardCoupon and alreadyGiveCoupon lists; here startTime and
     * endTime are Long numbers, unlike the String times of the card and its cycle entries.
     */
    public static class VipCardCoupon implements Serializable{
        private int count;
        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        private String _id;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getCouponId() {
            return couponId;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        /**
         * A coupon with no startTime reports 0 and keeps 0L afterwards, which compares as earlier
         * than any positive time value.
         */
        public Long getStartTime() {
            if (startTime == null) {
                startTime = 0L;
            }
            return startTime;
        }

        public void setStartTime(Long startTime) {
            this.startTime = startTime;
        }

        /**
         * Same default as getStartTime, so a coupon given neither time reports 0 for both.
         */
        public Long getEndTime() {
            if (endTime == null) {
                endTime = 0L;
            }
            return endTime;
        }

        public void setEndTime(Long endTime) {
            this.endTime = endTime;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getPMid() {
            return pMid;
        }

        public void setPMid(String pMid) {
            this.pMid = pMid;
        }

        private String couponId;
        private String merchantId;
        private String userId;
        private String createTime;
        private Long startTime;
        private Long endTime;
        private int status;
        private String pMid;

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

        /**
         * cardId is a list of String ids here, while CycleListBean keeps a single String cardId.
         */
        public List<String> getCardId() {
            return cardId;
        }

        public void setCardId(List<String> cardId) {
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

        /**
         * shopName is typed Object, so whatever value was set comes back unconverted and callers
         * must check its type before treating it as text.
         */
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

        public String getPMerName() {
            return pMerName;
        }

        public void setPMerName(String pMerName) {
            this.pMerName = pMerName;
        }

        /**
         * Shares the outer class's vipCardCoupon name but is a separate boolean on each coupon.
         */
        private boolean vipCardCoupon;
        private int vipCardCouponType;
        private int type;
        private int isAllRange;
        private List<String> cardId;
        private String name;
        private int expireType;
        private int fee;
        private Object shopName;
        private int startUseFee;
        private String pMerName;
    }
}
