/*
 * Holds the result of a payment computation that can be serialized. It carries long amounts for
 * fees, discounts, price, card balance, real fee, and the amounts to be paid by card and by cash,
 * plus a list of clothes ids and a computation time object. The two nested classes wrap a single
 * id string and a single long in fields whose names begin with $. Their accessors (get$oid,
 * set$date and the rest) keep that $ as well. All accessors pass values through, so no amount here
 * is derived from another amount.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class TmpPayResultBean implements Serializable {

    private long onVisitFee;
    private long urgentFee;
    private long discountMoney;
    private long cardRealPayFee;
    private long price;
    private long cardBalance;
    private long realFee;
    private long cardNeedPayFee;
    private long cashNeedPayFee;
    private ComputeRealFeeTimeBean computeRealFeeTime;
    private long cardDiscountMoney;

    public long getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(long cardBalance) {
        this.cardBalance = cardBalance;
    }

    /**
     * Declared after the cardBalance accessors. Where a field is declared in the class body does
     * not affect its behaviour.
     */
    private List<ClothesIdsBean> clothesIds;

    public List<ClothesIdsBean> getClothesIds() {
        return clothesIds;
    }

    public void setClothesIds(List<ClothesIdsBean> clothesIds) {
        this.clothesIds = clothesIds;
    }


    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getCardDiscountMoney() {
        return cardDiscountMoney;
    }

    public void setCardDiscountMoney(long cardDiscountMoney) {
        this.cardDiscountMoney = cardDiscountMoney;
    }

    public long getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(long discountMoney) {
        this.discountMoney = discountMoney;
    }

    public long getCardNeedPayFee() {
        return cardNeedPayFee;
    }

    public void setCardNeedPayFee(long cardNeedPayFee) {
        this.cardNeedPayFee = cardNeedPayFee;
    }

    public long getCashNeedPayFee() {
        return cashNeedPayFee;
    }

    public void setCashNeedPayFee(long cashNeedPayFee) {
        this.cashNeedPayFee = cashNeedPayFee;
    }

    public long getUrgentFee() {
        return urgentFee;
    }

    public void setUrgentFee(long urgentFee) {
        this.urgentFee = urgentFee;
    }

    public long getOnVisitFee() {
        return onVisitFee;
    }

    public void setOnVisitFee(long onVisitFee) {
        this.onVisitFee = onVisitFee;
    }

    public ComputeRealFeeTimeBean getComputeRealFeeTime() {
        return computeRealFeeTime;
    }

    public void setComputeRealFeeTime(ComputeRealFeeTimeBean computeRealFeeTime) {
        this.computeRealFeeTime = computeRealFeeTime;
    }

    public long getCardRealPayFee() {
        return cardRealPayFee;
    }

    public void setCardRealPayFee(long cardRealPayFee) {
        this.cardRealPayFee = cardRealPayFee;
    }

    public long getRealFee() {
        return realFee;
    }

    public void setRealFee(long realFee) {
        this.realFee = realFee;
    }

    /**
     * Static, so it can be created without a TmpPayResultBean instance. It is Serializable because
     * a serializable list of these, held in clothesIds, must be able to serialize its elements
     * along with the outer bean.
     */
    public static class ClothesIdsBean implements Serializable {

        /**
         * The only field, one string id. Its name keeps the $ character, and so do its accessors.
         */
        private String $oid;

        public String get$oid() {
            return $oid;
        }

        public void set$oid(String $oid) {
            this.$oid = $oid;
        }
    }

    /**
     * Static and Serializable for the same reason as ClothesIdsBean. If the computeRealFeeTime
     * field held a type that is not Serializable, default serialization of the outer bean would
     * throw NotSerializableException.
     */
    public static class ComputeRealFeeTimeBean implements Serializable{

        /**
         * A single long that defaults to 0 until set$date is called.
         */
        private long $date;

        public long get$date() {
            return $date;
        }

        public void set$date(long $date) {
            this.$date = $date;
        }
    }
}
