/*
 * Identifies a store by its IdBean _id and its shop name; both are read-only.
 */
package com.gallerel.xiyijiang.bean;

public class StoreBean {
    private IdBean _id;
    private String shopName;

    public IdBean get_id() {
        return _id;
    }

    public String getShopName() {
        return shopName;
    }
}
