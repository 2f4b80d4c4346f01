/*
 * Serves as one entry in a picker list. getPickerViewText supplies payName as the label the
 * pickerview library displays, and the other fields go along with the chosen item. The four
 * constructors each fill a different subset of fields. Fields a constructor skips keep Java
 * defaults: null, 0 or 0.0.
 */
package com.gallerel.xiyijiang.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;

public class HandleCardBean implements IPickerViewData , Serializable {
    private String payName;
    private int type;
    private String id;
    private double discount;
    private long oneGivingBalance;
    private long rechargeFee;

    public long getOneGivingBalance() {
        return oneGivingBalance;
    }

    public void setOneGivingBalance(long oneGivingBalance) {
        this.oneGivingBalance = oneGivingBalance;
    }

    public long getRechargeFee() {
        return rechargeFee;
    }

    public void setRechargeFee(long rechargeFee) {
        this.rechargeFee = rechargeFee;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public double getDiscount() {
        return discount;
    }

    public HandleCardBean(String payName, String id, double discount,long oneGivingBalance,long rechargeFee) {
        this.payName = payName;
        this.id = id;
        this.discount = discount;
        this.oneGivingBalance = oneGivingBalance;
        this.rechargeFee = rechargeFee;
    }

    public HandleCardBean(String payName, String id, double discount) {
        this.payName = payName;
        this.id = id;
        this.discount = discount;
    }

    /**
     * Leaves discount at 0.0 and both amounts at 0, so only type distinguishes entries built this
     * way.
     */
    public HandleCardBean(String payName, String id, int type) {
        this.payName = payName;
        this.id = id;
        this.type = type;
    }

    /**
     * Example: new HandleCardBean(name, 2) leaves id null and discount 0.0, so getId() returns
     * null for such entries.
     */
    public HandleCardBean(String payName, int type) {
        this.payName = payName;
        this.type = type;
    }

    @Override
    public String getPickerViewText() {
        return payName;
    }
}
