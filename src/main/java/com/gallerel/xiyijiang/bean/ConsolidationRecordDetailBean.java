/*
 * The garments consolidated under a record. Each entry holds a composite id, a cid, the garment's
 * hanger code and type, name, region, status and washing mark, a cloth count, creation time,
 * getCode, order id, remarks, rid and worker name. No class here has setters or implements
 * Serializable.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class ConsolidationRecordDetailBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * _id is a RecordId that pairs workerId with cid, so two entries with the same cid but
         * different workers have different ids.
         */
        private RecordId _id;
        /**
         * The entry's own cid sits beside the one inside _id, and nothing here checks that they
         * agree.
         */
        private String cid;
        private ConsolidationRecordDetailBean.ListBean.ClothInfoBean clothInfo;
        /**
         * An int, unlike the String clothNums in ConsolidationClothes.
         */
        private int clothNums;
        /**
         * createTime is a plain long, not a $date wrapper.
         */
        private long createTime;
        private String getCode;
        private String orderId;
        /**
         * remarks is null when not filled, not an empty list.
         */
        private List<String> remarks;
        private String rid;
        private String workerName;

        public RecordId get_id() {
            return _id;
        }

        public String getCid() {
            return cid;
        }

        public ConsolidationRecordDetailBean.ListBean.ClothInfoBean getClothInfo() {
            return clothInfo;
        }

        public int getClothNums() {
            return clothNums;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getGetCode() {
            return getCode;
        }

        public String getOrderId() {
            return orderId;
        }

        public List<String> getRemarks() {
            return remarks;
        }

        public String getRid() {
            return rid;
        }

        public String getWorkerName() {
            return workerName;
        }

        public static class ClothInfoBean {
            private String hangerCode;
            private int hangerType;
            private String name;
            private String region;
            private int status;
            private String washingMark;

            public String getHangerCode() {
                return hangerCode;
            }

            public int getHangerType() {
                return hangerType;
            }

            public String getName() {
                return name;
            }

            public String getRegion() {
                return region;
            }

            public int getStatus() {
                return status;
            }

            public String getWashingMark() {
                return washingMark;
            }
        }

        public static class RecordId {
            private String workerId;
            private String cid;

            public String getWorkerId() {
                return workerId;
            }

            public String getCid() {
                return cid;
            }
        }
    }
}
