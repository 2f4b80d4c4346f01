/*
 * Read-only record with a member, an order id, status, sub type, pay flag and delivery type, set
 * only by reflection because there are no setters.
 */
package com.gallerel.xiyijiang.bean.jpushbean;

import com.gallerel.xiyijiang.bean.IdBean;
import com.gallerel.xiyijiang.bean.MemberBean;

public class JReceiverBean {
    private int deliverType;
    /**
     * member and orderId are objects of other bean types and stay null unless set, so check them
     * before reading through them.
     */
    private MemberBean member;
    private IdBean orderId;
    private int payFlag;
    private int status;
    private int subType;

    public int getDeliverType() {
        return deliverType;
    }

    public MemberBean getMember() {
        return member;
    }

    public IdBean getOrderId() {
        return orderId;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public int getStatus() {
        return status;
    }

    public int getSubType() {
        return subType;
    }
}
