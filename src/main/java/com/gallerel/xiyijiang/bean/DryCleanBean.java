/*
 * A serializable dry-clean item identified by dcpId. equals compares only dcpId, and toString
 * prints all four fields, including type, which has no accessor.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class DryCleanBean implements Serializable {

    private String dcpId;
    private String dcName;
    private long price;
    private int type;

    public DryCleanBean(String dcpId, String dcName, long price, int type) {
        this.dcpId = dcpId;
        this.dcName = dcName;
        this.price = price;
        this.type = type;
    }

    /**
     * Leaves dcName null and price and type at 0. Because equals reads only dcpId, an instance
     * built this way still matches a full item with the same dcpId in list contains and remove.
     */
    public DryCleanBean(String dcpId) {
        this.dcpId = dcpId;
    }

    public String getDcpId() {
        return dcpId;
    }

    public void setDcpId(String dcpId) {
        this.dcpId = dcpId;
    }

    public String getDcName() {
        return dcName;
    }

    public void setDcName(String dcName) {
        this.dcName = dcName;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    @Override
    public boolean equals(Object obj) {
        // Casts without a type check, then calls equals on this side's dcpId, so a null dcpId here
        // throws. For example, items with dcpId "p1" and prices 100 and 200 are equal.
        DryCleanBean dryCleanBean = (DryCleanBean) obj;
        return this.dcpId.equals(dryCleanBean.dcpId);
    }

    @Override
    public String toString() {
        return "DryCleanBean{" +
                "dcpId='" + dcpId + '\'' +
                ", dcName='" + dcName + '\'' +
                ", price=" + price +
                ", type=" + type +
                '}';
    }
}
