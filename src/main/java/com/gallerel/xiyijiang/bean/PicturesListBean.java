/*
 * Wraps a list of entries. Each entry ties a record id to an order, given both as an IdBean and as
 * a long number, along with a contact, a phone and a creation time.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class PicturesListBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * All six fields are read-only, and they stay at null or 0 unless something fills them,
     * because the class has no constructor and no setters.
     */
    public static class ListBean {
        private IdBean _id;
        private String contact;
        private CreateTimeBean createTime;
        private IdBean orderId;
        private long orderNo;
        private String phone;

        public IdBean get_id() {
            return _id;
        }

        public String getContact() {
            return contact;
        }

        public CreateTimeBean getCreateTime() {
            return createTime;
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
    }
}
