/*
 * One log entry: a createTime string, an int type and a nested Worker with a name and a phone. All
 * fields are read-only, and getWorker returns null when no worker was set.
 */
package com.gallerel.xiyijiang.bean;

public class LogsBean {
    private String createTime;
    private int type;
    private Worker worker;

    public String getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public Worker getWorker() {
        return worker;
    }

    public static class Worker {
        private String workerName;
        private String workerPhone;

        public String getWorkerName() {
            return workerName;
        }

        public String getWorkerPhone() {
            return workerPhone;
        }
    }
}
