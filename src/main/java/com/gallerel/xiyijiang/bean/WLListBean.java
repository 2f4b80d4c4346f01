/*
 * Read-only record of a shipment entry: an id, a waybill number, pickup, customer and return
 * details, a status, a way type and a price. There are no setters or constructors, so values come
 * only from reflection, such as a JSON converter filling fields by name.
 */
package com.gallerel.xiyijiang.bean;

public class WLListBean {
    private String _id;
    private String backAddress;
    /**
     * createTime is a long while pickupStartTime is a String, so the two times need different
     * handling.
     */
    private long createTime;
    private String customerCity;
    private String customerContract;
    private String customerTel;
    private int expressDiscount;
    private String pickupAddress;
    private String pickupCity;
    private String pickupName;
    private String pickupStartTime;
    private String pickupTel;
    /**
     * Boxed, unlike the other numbers: getPrice returns null when unset, and unboxing that to long
     * throws NullPointerException, so check for null first.
     */
    private Long price;
    private int status;
    private int wayType;
    private String waybillNo;

    public String get_id() {
        return _id;
    }

    public String getBackAddress() {
        return backAddress;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCustomerCity() {
        return customerCity;
    }

    public String getCustomerContract() {
        return customerContract;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public int getExpressDiscount() {
        return expressDiscount;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getPickupCity() {
        return pickupCity;
    }

    public String getPickupName() {
        return pickupName;
    }

    public String getPickupStartTime() {
        return pickupStartTime;
    }

    public String getPickupTel() {
        return pickupTel;
    }

    public Long getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    public int getWayType() {
        return wayType;
    }

    public String getWaybillNo() {
        return waybillNo;
    }
}
