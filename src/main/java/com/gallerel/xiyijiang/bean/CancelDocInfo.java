/*
 * A cancellation record with the coupons involved. cancelDoc holds the card count, card refund,
 * fees, create and finish times, remark, and the worker's name and phone. couponDocs lists each
 * coupon's name, description, type, discount, fee, start-use fee and validity window.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class CancelDocInfo {
    private CancelDocInfo.CancelDocBean cancelDoc;
    private List<CancelDocInfo.CouponDocsBean> couponDocs;

    public CancelDocInfo.CancelDocBean getCancelDoc() {
        return cancelDoc;
    }

    public List<CancelDocInfo.CouponDocsBean> getCouponDocs() {
        return couponDocs;
    }

    public static class CouponDocsBean {
        private String desc;
        private int discount;
        /**
         * startTime and endTime are plain longs here, not the $date wrappers that other beans use.
         */
        private long endTime;
        private long fee;
        private String name;
        private long startTime;
        /**
         * A boxed Long, so it is null when absent rather than 0. Assigning getStartUseFee() to a
         * long without a check throws NullPointerException on null.
         */
        private Long startUseFee;
        private int type;

        public String getDesc() {
            return desc;
        }

        public int getDiscount() {
            return discount;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getFee() {
            return fee;
        }

        public String getName() {
            return name;
        }

        public long getStartTime() {
            return startTime;
        }

        public Long getStartUseFee() {
            return startUseFee;
        }

        public int getType() {
            return type;
        }
    }

    public static class CancelDocBean {
        private int cardCount;
        private long cardRefundFee;
        private long createTime;
        /**
         * fee and realFee are boxed Longs and can be null, unlike the long fields beside them,
         * which default to 0. Unbox them only after a null check.
         */
        private Long fee;
        private long finishTime;
        private Long realFee;
        private String remark;
        private String workPhone;
        private String workerName;

        public int getCardCount() {
            return cardCount;
        }

        public long getCardRefundFee() {
            return cardRefundFee;
        }

        public long getCreateTime() {
            return createTime;
        }

        public Long getFee() {
            return fee;
        }

        public long getFinishTime() {
            return finishTime;
        }

        public Long getRealFee() {
            return realFee;
        }

        public String getRemark() {
            return remark;
        }

        public String getWorkPhone() {
            return workPhone;
        }

        public String getWorkerName() {
            return workerName;
        }
    }
}
