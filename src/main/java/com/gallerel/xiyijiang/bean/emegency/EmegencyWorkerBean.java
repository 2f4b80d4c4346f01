/*
 * Records one worker's action on a garment: the update time, status code, worker name and phone,
 * all set together through the single constructor. getLabelByStatus turns a status code into the
 * label printed before that time.
 */
package com.gallerel.xiyijiang.bean.emegency;

import java.io.Serializable;

public class EmegencyWorkerBean implements Serializable {

    /**
     * No no-argument constructor is declared, so every instance must be given all four values.
     */
    public EmegencyWorkerBean(long updateTime, int status, String workerName, String workerPhone) {
        this.updateTime = updateTime;
        this.status = status;
        this.workerName = workerName;
        this.workerPhone = workerPhone;
    }

    public String getWorkerPhone() {
        return workerPhone;
    }

    public void setWorkerPhone(String workerPhone) {
        this.workerPhone = workerPhone;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * The fields are package-private, so code in this package can read and write them without the
     * setters.
     */
    long updateTime;
    int status;
    String workerName;
    String workerPhone;
    public static final int jiesuanFlag = 100;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getWorkerName() {
        return workerName;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    /**
     * Codes 4, 10 and 11 each get their own label, and 13 and 16 share one; every label ends in a
     * full-width colon. Any other code, including jiesuanFlag, returns an empty string rather than
     * null.
     */
    public static String getLabelByStatus(int status) {
        String label = "";
        switch (status) {
            case 4:
                label = "钉码时间：";
                break;
            case 13:
            case 16:
                label = "签收时间：";
                break;
            case 10:
                label = "挂牌时间：";
                break;
            case 11:
                label = "上架时间：";
                break;
            default:
                break;
        }
        return label;
    }

    @Override
    public String toString() {
        return "WorkerBean{" +
                "updateTime=" + updateTime +
                ", status=" + status +
                ", workerName='" + workerName + '\'' +
                ", workerPhone='" + workerPhone + '\'' +
                '}';
    }
}
