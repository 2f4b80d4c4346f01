package com.gallerel.xiyijiang.bean;

import java.util.List;

/**
 * Unpaid orders: each entry holds the order id and number, creation time, the owed debtFee and
 * writeOffFee, path, type and the garments' washing marks.
 */
public class ArrearsBean {
    private List<ArrearsBean.ListBean> list;

    public List<ArrearsBean.ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private IdBean _id;
        /**
         * The one field that can change after filling: a flag that starts false and is flipped
         * through setCheck.
         */
        private boolean check;
        private CreateTimeBean createTime;
        /**
         * debtFee and writeOffFee are plain longs with no conversion here, and they default to 0
         * when absent.
         */
        private long debtFee;
        private String orderNo;
        private int path;
        private int type;
        private List<String> washingMarks;
        private long writeOffFee;

        public IdBean get_id() {
            return _id;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public CreateTimeBean getCreateTime() {
            return createTime;
        }

        public long getDebtFee() {
            return debtFee;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public int getPath() {
            return path;
        }

        public int getType() {
            return type;
        }

        public List<String> getWashingMarks() {
            return washingMarks;
        }

        public long getWriteOffFee() {
            return writeOffFee;
        }
    }
}
