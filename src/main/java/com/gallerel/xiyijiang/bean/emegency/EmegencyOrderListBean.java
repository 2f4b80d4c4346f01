/*
 * Carries one page of emergency order results: the orders list, a separate total, a clothCount and
 * a containHistory flag.
 */
package com.gallerel.xiyijiang.bean.emegency;

import java.util.List;

public class EmegencyOrderListBean {
    /**
     * total is set on its own rather than derived from orders, so it need not equal orders.size().
     */
    private int total;
    private List<EmegencyOrderBean> orders;
    private boolean containHistory;
    private int clothCount;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<EmegencyOrderBean> getOrders() {
        return orders;
    }

    public void setOrders(List<EmegencyOrderBean> orders) {
        this.orders = orders;
    }

    public boolean isContainHistory() {
        return containHistory;
    }

    public void setContainHistory(boolean containHistory) {
        this.containHistory = containHistory;
    }

    public int getClothCount() {
        return clothCount;
    }

    public void setClothCount(int clothCount) {
        this.clothCount = clothCount;
    }
}
