/*
 * Holds card rule information and is not Serializable: string ids, description fields typed as
 * Object, int level, status, counts and fee, several boxed Long amounts, a list of available
 * services and coupon rules. Four getters (cycleGivingBalance, discount, oneGivingBalance,
 * rechargeFee) replace a null with 0L and store it, so callers can unbox their results without
 * checking for null. Every other accessor returns or assigns the field as it is. Here discount is
 * a Long, whereas RuleBean and RuleBean2 hold it as a String.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class RuleInfo {
   private List<AvailableService> availableService;
   private String ruleId;
   private String cardId;
   /**
    * desc and consumerDesc are typed Object, so whatever value is assigned is kept as it is, and
    * callers must check its runtime type before using it.
    */
   private Object desc;
   private Object consumerDesc;
   private int cardLevel;
   /**
    * The accessors are named isIsAll and setIsAll, which keep the whole field name after the
    * prefix.
    */
   private boolean isAll;
   private int status;
   private int cycleGiveCount;
   private Long cycleGivingBalance;
   private int cycleGiveType;
   private Long rechargeFee;
   private Long oneGivingBalance;
   private int validityDays;
   private Long discount;
   private String name;
   /**
    * visitsCount is a String, while the other counts in this class are int.
    */
   private String visitsCount;
   private int restrictionsCount;
   private int allFee;
   private List<GiveCouponRule2> giveCouponRule;

    public Long getCycleGivingBalance() {
        // A null is turned into 0L and written back, so from then on the field itself holds 0.
        if (cycleGivingBalance==null){
            cycleGivingBalance=0L;
        }
        return cycleGivingBalance;
    }

    public void setCycleGivingBalance(Long cycleGivingBalance) {
        this.cycleGivingBalance = cycleGivingBalance;
    }

    public int getCardLevel() {
        return cardLevel;
    }

    public void setCardLevel(int cardLevel) {
        this.cardLevel = cardLevel;
    }

    public Long getDiscount() {
        // For example, a discount that was never set returns 0 here and stays 0. Calling
        // setDiscount(null) clears it again until the next read.
        if (discount==null){
            discount=0L;
        }
        return discount;
    }

    public void setDiscount(Long discount) {
        this.discount = discount;
    }

    public boolean isIsAll() {
        return isAll;
    }

    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
    }

    public List<GiveCouponRule2> getGiveCouponRule() {
        return giveCouponRule;
    }

    public void setGiveCouponRule(List<GiveCouponRule2> giveCouponRule) {
        this.giveCouponRule = giveCouponRule;
    }

    public Long getOneGivingBalance() {
        // Null becomes a stored 0L, so unboxing the result cannot throw.
        if (oneGivingBalance==null){
            oneGivingBalance=0L;
        }
        return oneGivingBalance;
    }

    public void setOneGivingBalance(Long oneGivingBalance) {
        this.oneGivingBalance = oneGivingBalance;
    }

    public int getAllFee() {
        return allFee;
    }

    public void setAllFee(int allFee) {
        this.allFee = allFee;
    }

    public String getVisitsCount() {
        return visitsCount;
    }

    public void setVisitsCount(String visitsCount) {
        this.visitsCount = visitsCount;
    }

    public int getCycleGiveType() {
        return cycleGiveType;
    }

    public void setCycleGiveType(int cycleGiveType) {
        this.cycleGiveType = cycleGiveType;
    }

    public int getCycleGiveCount() {
        return cycleGiveCount;
    }

    public void setCycleGiveCount(int cycleGiveCount) {
        this.cycleGiveCount = cycleGiveCount;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRestrictionsCount() {
        return restrictionsCount;
    }

    public void setRestrictionsCount(int restrictionsCount) {
        this.restrictionsCount = restrictionsCount;
    }

    public List<AvailableService> getAvailableService() {
        return availableService;
    }

    public void setAvailableService(List<AvailableService> availableService) {
        this.availableService = availableService;
    }


    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public Object getConsumerDesc() {
        return consumerDesc;
    }

    public void setConsumerDesc(Object consumerDesc) {
        this.consumerDesc = consumerDesc;
    }

    public Long getRechargeFee() {
        // Null becomes a stored 0L. A rechargeFee that was never set therefore reads as 0 from
        // then on.
        if (rechargeFee==null){
            rechargeFee=0L;
        }
        return rechargeFee;
    }

    public void setRechargeFee(Long rechargeFee) {
        this.rechargeFee = rechargeFee;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getValidityDays() {
        return validityDays;
    }

    public void setValidityDays(int validityDays) {
        this.validityDays = validityDays;
    }

    public Object getDesc() {
        return desc;
    }

    public void setDesc(Object desc) {
        this.desc = desc;
    }

}
