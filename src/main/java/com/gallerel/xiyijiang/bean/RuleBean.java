/*
 * Holds one rule record that can be serialized: its description text, a selection flag, id
 * objects, a numeric type and cycle-give type, a set of long amounts, create and update time
 * objects, and lists of card ids, discount entries and coupon rules. Every field is private and
 * reached only through its getter and setter, and no accessor computes a value from another field.
 * getCycleGivingBalance is the one getter with logic: it turns a null boxed value into 0L and
 * stores that. Five long fields (cardFee, totalGivingFee, oneGivingFee, cycleGivingFee, totalFee)
 * have int setters, so the getters return long but values written through those setters stay
 * within int range.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class RuleBean implements Serializable {
    private String desc;
    private String name;
    /**
     * Read through isSelect() and written through setSelect(). The accessor names drop the field's
     * "is" prefix in a different way from the field itself.
     */
    private boolean isSelect;
    private IdBean merchantId;
    /**
     * The accessors get_id and set_id keep the leading underscore of the field name.
     */
    private IdBean _id;
    private int type;
    private int cycleGiveType;
    /**
     * Boxed Long, unlike the other amounts, so this field can hold null until its getter runs.
     */
    private Long cycleGivingBalance;
    private int cycleGiveCount;
    private int rechargeCount;
    private long cycleGivingFee;
    private long totalGivingFee;
    private long oneGivingFee;
    private long cardFee;
    private long totalFee;
    private long rechargeFee;
    private long giveFee;
    private CreateTimeBean createTime;
    private UpdateTimeBean updateTime;
    private List<IdBean> cardIds;
    private long oneGivingBalance;
    private long totalCycleGivingFee;
    private List<DiscountBean> discountList;
    private String discount;
    /**
     * The list elements are GiveCouponRule. The parallel RuleBean2 class holds GiveCouponRule2
     * here instead.
     */
    private List<GiveCouponRule> giveCouponRule;

    public List<GiveCouponRule> getGiveCouponRule() {
        return giveCouponRule;
    }

    public void setGiveCouponRule(List<GiveCouponRule> giveCouponRule) {
        this.giveCouponRule = giveCouponRule;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getRechargeCount() {
        return rechargeCount;
    }

    public List<DiscountBean> getDiscountList() {
        return discountList;
    }

    public int getCycleGiveType() {
        return cycleGiveType;
    }

    public void setCycleGiveType(int cycleGiveType) {
        this.cycleGiveType = cycleGiveType;
    }

    public long getOneGivingBalance() {
        return oneGivingBalance;
    }

    public void setOneGivingBalance(long oneGivingBalance) {
        this.oneGivingBalance = oneGivingBalance;
    }

    public Long getCycleGivingBalance() {
        // A null value is replaced with 0L and written back. Later reads, and serialization of
        // this instance, then see 0 instead of null. For example, an unset field makes the first
        // call return 0 and leaves the field holding 0. A later setCycleGivingBalance(null) brings
        // the null back until the next read.
        if (cycleGivingBalance==null){
            cycleGivingBalance=0L;
        }
        return cycleGivingBalance;
    }

    public void setCycleGivingBalance(Long cycleGivingBalance) {
        this.cycleGivingBalance = cycleGivingBalance;
    }

    public int getCycleGiveCount() {
        return cycleGiveCount;
    }

    public void setCycleGiveCount(int cycleGiveCount) {
        this.cycleGiveCount = cycleGiveCount;
    }

    public boolean isSelect() {
        return isSelect;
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

    public CreateTimeBean getCreateTime() {
        return createTime;
    }

    public void setCreateTime(CreateTimeBean createTime) {
        this.createTime = createTime;
    }

    public long getGiveFee() {
        return giveFee;
    }


    public IdBean getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(IdBean merchantId) {
        this.merchantId = merchantId;
    }

    public long getRechargeFee() {
        return rechargeFee;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public UpdateTimeBean getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(UpdateTimeBean updateTime) {
        this.updateTime = updateTime;
    }

    public List<IdBean> getCardIds() {
        return cardIds;
    }

    public void setCardIds(List<IdBean> cardIds) {
        this.cardIds = cardIds;
    }

    public void setGiveFee(long giveFee) {
        this.giveFee = giveFee;
    }

    public void setRechargeFee(long rechargeFee) {
        this.rechargeFee = rechargeFee;
    }

    public void setDiscountList(List<DiscountBean> discountList) {
        this.discountList = discountList;
    }

    public void setRechargeCount(int rechargeCount) {
        this.rechargeCount = rechargeCount;
    }

    public long getCardFee() {
        return cardFee;
    }

    /**
     * The int argument is widened to long when assigned. A call such as setCardFee(2147483647)
     * stores 2147483647L, and nothing larger can be passed through this setter.
     */
    public void setCardFee(int cardFee) {
        this.cardFee = cardFee;
    }

    public long getTotalGivingFee() {
        return totalGivingFee;
    }

    /**
     * Same int-to-long widening as setCardFee, so this setter cannot store a total above
     * Integer.MAX_VALUE.
     */
    public void setTotalGivingFee(int totalGivingFee) {
        this.totalGivingFee = totalGivingFee;
    }

    public long getOneGivingFee() {
        return oneGivingFee;
    }

    /**
     * Int parameter widened to the long field. The getter still returns long.
     */
    public void setOneGivingFee(int oneGivingFee) {
        this.oneGivingFee = oneGivingFee;
    }

    public long getCycleGivingFee() {
        return cycleGivingFee;
    }

    /**
     * Int parameter widened to the long field, which caps what this setter can store at int range.
     */
    public void setCycleGivingFee(int cycleGivingFee) {
        this.cycleGivingFee = cycleGivingFee;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTotalFee() {
        return totalFee;
    }

    /**
     * Int parameter widened to the long field, as with the other fee setters in this class.
     */
    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTotalCycleGivingFee() {
        return totalCycleGivingFee;
    }

    public void setTotalCycleGivingFee(long totalCycleGivingFee) {
        this.totalCycleGivingFee = totalCycleGivingFee;
    }
}
