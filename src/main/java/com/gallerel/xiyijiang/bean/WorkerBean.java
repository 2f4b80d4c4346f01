/*
 * Records one worker action. updateTime is typed as CreateTimeBean, alongside a status code and
 * the worker's name and phone. The fields are package-private, so classes in the same package can
 * read them directly as well as through the accessors. The class declares only a four-argument
 * constructor, so Java supplies no no-argument constructor, and every instance starts fully
 * populated. The static getLabelByStatus maps a status code to the display label shown before a
 * time value.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class WorkerBean implements Serializable {
    public static final int jiesuanFlag=100;

    /**
     * Typed as CreateTimeBean, not the UpdateTimeBean that the rule beans use for their updateTime
     * field.
     */
    CreateTimeBean updateTime;

    String workerPhone;

    public String getWorkerPhone() {
        return workerPhone;
    }

    public void setWorkerPhone(String workerPhone) {
        this.workerPhone = workerPhone;
    }

    public CreateTimeBean getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(CreateTimeBean updateTime) {
        this.updateTime = updateTime;
    }

    int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    String workerName;

    public String getWorkerName() {
        return workerName;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    /**
     * Static, so it can be called without an instance. Each label ends in a full-width colon so
     * the time text can be appended after it. Any code not listed falls to default and returns ""
     * rather than null. For example, getLabelByStatus(11) returns the 上架 label, while
     * getLabelByStatus(5) returns "".
     */
    public static String getLabelByStatus(int status){
        String label="";
        switch (status){
            case 4 :
                label="钉码时间：";
                break;
            case 11:
                label="上架时间：";
                break;
            case 16:
            // Case 16 has no break and falls through to 13, so both codes return the same 签收
            // label.
            case 13:
                label="签收时间：";
                break;
            case 10 :
                label="挂牌时间：";
                break;
            case 31:
                label="出厂时间：";
                break;
            case 30:
                label="入厂时间：";
                break;
            default:
                break;
        }
        return label;
    }

    /**
     * Assigns all four fields. Declaring this constructor removes Java's default no-argument
     * constructor.
     */
    public WorkerBean(CreateTimeBean updateTime, int status, String workerName, String workerPhone) {
        this.updateTime = updateTime;
        this.status = status;
        this.workerName = workerName;
        this.workerPhone = workerPhone;
    }

    @Override
    public String toString() {
        // workerName and workerPhone are wrapped in single quotes, so a null value prints as
        // 'null'. updateTime is printed through its own toString.
        return "WorkerBean{" +
                "updateTime=" + updateTime +
                ", status=" + status +
                ", workerName='" + workerName + '\'' +
                ", workerPhone='" + workerPhone + '\'' +
                '}';
    }
}
