/*
 * Data holder for an order being cancelled: order number and time, the original, received and
 * refunded amounts, the card refund, the amount left after the refund, and counts of coupons,
 * refunded garments and refunds. Money fields are boxed Long values that start at 0L, so a new
 * object reads 0 rather than null. A setter can still store null, and unboxing that value throws
 * NullPointerException.
 */
package com.gallerel.xiyijiang.bean;

public class CancelOrderInfo {

    //订单编号
    private String orderNo;
    //  订单原金额
    private Long orderPrice = 0L;
    //订单时间
    private String orderTime;
    //实收金额
    private Long realFee = 0L;
    //退款金额
    private Long refundFee = 0L;
    //退会员卡金额
    private Long cardRefundFee = 0L;
    //退款后实际金额
    private Long fee = 0L;
    private int couponNum;
    //退款衣服件数
    private int clothNum;
    /**
     * This count is set on its own; nothing here links it to clothNum or refundFee.
     */
    private int refundCount;

    public int getRefundCount() {
        return refundCount;
    }

    public void setRefundCount(int refundCount) {
        this.refundCount = refundCount;
    }

    public Long getRealFee() {
        return realFee;
    }

    public void setRealFee(Long realFee) {
        this.realFee = realFee;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public Long getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(Long orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public Long getRefundFee() {
        return refundFee;
    }

    public void setRefundFee(Long refundFee) {
        this.refundFee = refundFee;
    }

    public int getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    /**
     * fee is stored, not computed: nothing here derives it from realFee and refundFee, so callers
     * must keep the amounts consistent.
     */
    public Long getFee() {
        return fee;
    }

    public void setFee(Long fee) {
        this.fee = fee;
    }

    public Long getCardRefundFee() {
        return cardRefundFee;
    }

    public void setCardRefundFee(Long cardRefundFee) {
        this.cardRefundFee = cardRefundFee;
    }

    public int getClothNum() {
        return clothNum;
    }

    public void setClothNum(int clothNum) {
        this.clothNum = clothNum;
    }
}
