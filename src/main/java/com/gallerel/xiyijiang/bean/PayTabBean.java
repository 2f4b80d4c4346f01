/*
 * Describes an order to pay: its id and number, an int type and a long price. Only desc and
 * orderId can be set, and desc has no getter, so it cannot be read back from this class.
 */
package com.gallerel.xiyijiang.bean;

public class PayTabBean {
    private String desc;
    private IdBean orderId;
    private long orderNo;
    private int orderType;
    private long price;

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public IdBean getOrderId() {
        return orderId;
    }

    public void setOrderId(IdBean orderId) {
        this.orderId = orderId;
    }

    public long getOrderNo() {
        return orderNo;
    }

    public int getOrderType() {
        return orderType;
    }

    public long getPrice() {
        return price;
    }
}
