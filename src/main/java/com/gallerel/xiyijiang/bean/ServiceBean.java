/*
 * Describes a service by its IdBean id, a name, a zdyName, parent and sub ids, and a list of
 * dryCleanPrice entries.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class ServiceBean {
    private IdBean _id;
    /**
     * The price list has no setter and no default value, so it is null unless something fills it,
     * and getDryCleanPrice can then return null.
     */
    private List<DryCleanPriceBean> dryCleanPrice;
    private String name;
    private IdBean parentId;
    private IdBean subId;
    /**
     * zdyName is a second name field beside name. Both names and _id have setters, while parentId,
     * subId and the price list can only be read.
     */
    private String zdyName;

    public IdBean get_id() {
        return _id;
    }

    public void set_id(IdBean _id) {
        this._id = _id;
    }

    public List<DryCleanPriceBean> getDryCleanPrice() {
        return dryCleanPrice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IdBean getParentId() {
        return parentId;
    }

    public IdBean getSubId() {
        return subId;
    }

    public String getZdyName() {
        return zdyName;
    }

    public void setZdyName(String zdyName) {
        this.zdyName = zdyName;
    }
}
