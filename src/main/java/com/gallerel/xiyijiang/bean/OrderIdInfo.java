/*
 * Wraps one order id as an IdBean, null when never set.
 */
package com.gallerel.xiyijiang.bean;

public class OrderIdInfo {
    private IdBean orderId;

    public IdBean getOrderId() {
        return orderId;
    }
}
