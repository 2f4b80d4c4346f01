/*
 * One row of a list that mixes order headers and garment rows, told apart by type. Both kinds of
 * row carry orderId, which links each garment row to its order.
 */
package com.gallerel.xiyijiang.bean;

public class DefacementBean {
    private CReceivedTimeBean cReceivedTime;
    private ClothesBean clothesBean;
    private String orderId;
    private String orderNo;
    private int type;
    private String userName;
    private String phone;

    /**
     * A header row (type 0) for one order.
     */
    public DefacementBean(String orderNo, String userName, String phone, int type, String orderId, CReceivedTimeBean cReceivedTime) {
        // clothesBean stays null for a header row.
        this.orderNo = orderNo;
        this.userName = userName;
        this.phone = phone;
        this.type = type;
        this.orderId = orderId;
        this.cReceivedTime = cReceivedTime;
    }

    /**
     * A garment row (type 1) under its order's header.
     */
    public DefacementBean(ClothesBean clothesBean, int type, String orderId) {
        // Leaves orderNo, userName, phone and cReceivedTime null, so getOrderNo() and
        // getUserName() return null for a garment row.
        this.clothesBean = clothesBean;
        this.type = type;
        this.orderId = orderId;
    }

    public CReceivedTimeBean getcReceivedTime() {
        return cReceivedTime;
    }

    public ClothesBean getClothesBean() {
        return clothesBean;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }
}
