/*
 * Carries a garment pickup task: an order id and number, a taskId, a name, a phone and a count,
 * plus a notificationId and an activity class.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

/**
 * Java serialization of this object succeeds only if IdBean is Serializable too. The Class field
 * is no obstacle, since Class objects are serializable.
 */
public class TakeGarmentBean implements Serializable {
    private Class<?> activity;
    private int count;
    private String name;
    /**
     * notificationId and activity are the only fields with setters, so they can be attached after
     * the other values are filled.
     */
    private int notificationId;
    private IdBean orderId;
    private long orderNo;
    private String phone;
    private IdBean taskId;

    public Class<?> getActivity() {
        return activity;
    }

    public void setActivity(Class<?> activity) {
        this.activity = activity;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public IdBean getOrderId() {
        return orderId;
    }

    public long getOrderNo() {
        return orderNo;
    }

    public String getPhone() {
        return phone;
    }

    public IdBean getTaskId() {
        return taskId;
    }
}
