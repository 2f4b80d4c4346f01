/*
 * Wraps a list of WorkerBean entries as an order log. The list stays null until setLogList is
 * called or deserialization fills it.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class OrderLogListBean implements Serializable {
    private List<WorkerBean> logList;

    public List<WorkerBean> getLogList() {
        return logList;
    }

    public void setLogList(List<WorkerBean> logList) {
        this.logList = logList;
    }
}
