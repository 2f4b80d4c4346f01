/*
 * Holds the same fields as RuleBean, with two differences. cycleGivingBalance is a primitive long,
 * so it defaults to 0 and needs no null handling. The coupon rule list holds GiveCouponRule2, the
 * element type RuleInfo also uses. All other accessors just pass values through, and the same five
 * long fee fields are set through int parameters, which limits what those setters can store to int
 * range. The class is Serializable, so every field type it holds must also be Serializable for
 * default Java serialization to succeed.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class RuleBean2 implements Serializable {
    private String desc;
    private String name;
    /**
     * Read through isSelect() and written through setSelect(), a plain flag on each instance.
     */
    private boolean isSelect;
    private IdBean merchantId;
    /**
     * The accessors get_id and set_id keep the underscore from the field name.
     */
    private IdBean _id;
    private int type;
    private int cycleGiveType;
    /**
     * Primitive, so a newly constructed instance holds 0 and the getter can never return null.
     * This is the same value RuleBean's getter produces for a null.
     */
    private long cycleGivingBalance;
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
     * The list elements are GiveCouponRule2, which matches RuleInfo rather than RuleBean.
     */
    private List<GiveCouponRule2> giveCouponRule;

    public List<GiveCouponRule2> getGiveCouponRule() {
        return giveCouponRule;
    }

    public void setGiveCouponRule(List<GiveCouponRule2> giveCouponRule) {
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

    public long getCycleGivingBalance() {
        return cycleGivingBalance;
    }

    public void setCycleGivingBalance(long cycleGivingBalance) {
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
     * The int argument is widened on assignment. For example, setCardFee(500) stores 500L.
     */
    public void setCardFee(int cardFee) {
        this.cardFee = cardFee;
    }

    public long getTotalGivingFee() {
        return totalGivingFee;
    }

    /**
     * Int parameter widened to the long field, so the largest value this setter can store is
     * Integer.MAX_VALUE.
     */
    public void setTotalGivingFee(int totalGivingFee) {
        this.totalGivingFee = totalGivingFee;
    }

    public long getOneGivingFee() {
        return oneGivingFee;
    }

    /**
     * Int parameter widened to the long field.
     */
    public void setOneGivingFee(int oneGivingFee) {
        this.oneGivingFee = oneGivingFee;
    }

    public long getCycleGivingFee() {
        return cycleGivingFee;
    }

    /**
     * Int parameter widened to the long field, the same as in RuleBean.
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
     * Int parameter widened to the long field. Larger totals cannot be passed in through this
     * setter.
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
