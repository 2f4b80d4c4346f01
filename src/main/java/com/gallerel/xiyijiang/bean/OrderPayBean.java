/*
 * Holds one order id as a plain string, unlike the IdBean ids elsewhere, and lets it be read and
 * set.
 */
package com.gallerel.xiyijiang.bean;

public class OrderPayBean {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
