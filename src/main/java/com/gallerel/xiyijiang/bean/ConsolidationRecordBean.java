/*
 * Consolidation records by day. Each entry holds a day string, an id, a garment count and the
 * workers involved, each worker with an employee id and a name.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class ConsolidationRecordBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int clothesCount;
        private String day;
        private String id;
        /**
         * Null when not filled, not an empty list.
         */
        private List<ConsolidationRecordBean.ListBean.WorkerListBean> workerList;

        public int getClothesCount() {
            return clothesCount;
        }

        public String getDay() {
            return day;
        }

        public String getId() {
            return id;
        }

        public List<ConsolidationRecordBean.ListBean.WorkerListBean> getWorkerList() {
            return workerList;
        }

        /**
         * Only the worker entries implement Serializable and have setters; the day entries and the
         * outer list hold their fields read-only.
         */
        public static class WorkerListBean implements Serializable {
            private String employeeId;
            private String name;

            public String getEmployeeId() {
                return employeeId;
            }

            public void setEmployeeId(String employeeId) {
                this.employeeId = employeeId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
