/*
 * A page of consolidated orders with a total. Each entry holds the cloth count as a string, the
 * garments, creation time, getCode, on-account fee, order id and pay flag.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class ConsolidationClothes {
    private List<ConsolidationClothes.ListBean> list;
    private int total;

    public List<ConsolidationClothes.ListBean> getList() {
        return list;
    }

    /**
     * total is its own field and need not match getList().size().
     */
    public int getTotal() {
        return total;
    }

    public static class ListBean implements Serializable {
        /**
         * clothNums is a String here but an int in ConsolidationRecordDetailBean, so the two
         * cannot be compared without parsing.
         */
        private String clothNums;
        private ConsolidationClothesBean clothes;
        private long createTime;
        private String getCode;
        private long onAccountFee;
        private String orderId;
        private int payFlag;

        public String getClothNums() {
            return clothNums;
        }

        public ConsolidationClothesBean getClothes() {
            return clothes;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getGetCode() {
            return getCode;
        }

        public long getOnAccountFee() {
            return onAccountFee;
        }

        public String getOrderId() {
            return orderId;
        }

        public int getPayFlag() {
            return payFlag;
        }
    }
}
