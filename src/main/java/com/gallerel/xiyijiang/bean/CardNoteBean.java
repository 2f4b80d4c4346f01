/*
 * A list of card records. Each entry holds the card balance, a count, creation time, fee, given
 * fee, one-time giving fee, merchant and order ids, order number, note, recipient, shop, status,
 * type and worker name.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class CardNoteBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * All money fields are longs with no setter, and they default to 0 when not filled.
         */
        private long cardBalance;
        private int count;
        private CreateTimeBean createTime;
        private long fee;
        private long giveFee;
        /**
         * merchantId and orderId are IdBean values, not strings.
         */
        private IdBean merchantId;
        private String note;
        private long oneGivingFee;
        private IdBean orderId;
        /**
         * orderNo is a long here, while other beans keep an order number as a String, so
         * converting between them needs an explicit step.
         */
        private long orderNo;
        private String recipientName;
        private String shopName;
        private int status;
        private int type;
        private String workerName;

        public long getCardBalance() {
            return cardBalance;
        }

        public int getCount() {
            return count;
        }

        public CreateTimeBean getCreateTime() {
            return createTime;
        }

        public long getFee() {
            return fee;
        }

        public long getGiveFee() {
            return giveFee;
        }

        public IdBean getMerchantId() {
            return merchantId;
        }

        public String getNote() {
            return note;
        }

        public long getOneGivingFee() {
            return oneGivingFee;
        }

        public IdBean getOrderId() {
            return orderId;
        }

        public long getOrderNo() {
            return orderNo;
        }

        public String getRecipientName() {
            return recipientName;
        }

        public String getShopName() {
            return shopName;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getWorkerName() {
            return workerName;
        }
    }
}
