/*
 * Carries one member-card deduction: the order it applies to, the amount and count deducted, and
 * the trade number. orderId has no setter, so only reflection or deserialization fills it.
 */
package com.gallerel.xiyijiang.bean;

public class MemberPrePayBean {

    private IdBean orderId;
    private long deductFee; // 扣款金额
    private int deductTimes; // 扣款次数
    private String tradeNo; // 流水号

    public IdBean getOrderId() {
        return orderId;
    }

    public long getDeductFee() {
        return deductFee;
    }

    /**
     * Takes an int that widens into the long field, so this setter can only pass amounts within
     * int range.
     */
    public void setDeductFee(int deductFee) {
        this.deductFee = deductFee;
    }

    public int getDeductTimes() {
        return deductTimes;
    }

    public void setDeductTimes(int deductTimes) {
        this.deductTimes = deductTimes;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
