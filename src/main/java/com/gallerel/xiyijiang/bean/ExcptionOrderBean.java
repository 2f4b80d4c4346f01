/*
 * Wraps a list of OrdersBean in a single field; the setter stores the list reference it is given.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class ExcptionOrderBean {


    private List<OrdersBean> list;

    public List<OrdersBean> getList() {
        return list;
    }

    public void setList(List<OrdersBean> list) {
        this.list = list;
    }
}
