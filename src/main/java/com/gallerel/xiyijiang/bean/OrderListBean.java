/*
 * One batch of orders: the OrdersBean list, int total and clothsCount, a containHistory flag and a
 * msg string. All fields are read-only, and getOrders can return null.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class OrderListBean {
    private int clothsCount;
    private boolean containHistory;
    private String msg;
    private List<OrdersBean> orders;
    private int total;

    public int getClothsCount() {
        return clothsCount;
    }

    public boolean isContainHistory() {
        return containHistory;
    }

    public String getMsg() {
        return msg;
    }

    public List<OrdersBean> getOrders() {
        return orders;
    }

    public int getTotal() {
        return total;
    }
}
