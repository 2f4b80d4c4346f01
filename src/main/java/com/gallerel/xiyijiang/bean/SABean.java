/*
 * Holds two int codes, deliverType and settlingMethod; only deliverType can be changed after the
 * object exists.
 */
package com.gallerel.xiyijiang.bean;

public class SABean {
    private int deliverType;
    private int settlingMethod;

    public int getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(int deliverType) {
        this.deliverType = deliverType;
    }

    public int getSettlingMethod() {
        return settlingMethod;
    }
}
