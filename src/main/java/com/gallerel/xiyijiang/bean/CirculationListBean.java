/*
 * A page of circulation entries with a total count. Nothing here ties total to the size of the
 * list.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class CirculationListBean {
    private List<CirculationBean> list;
    private int total;

    public List<CirculationBean> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
