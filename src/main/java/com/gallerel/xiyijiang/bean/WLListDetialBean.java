/*
 * Read-only remark, time, title and int type, set only by reflection; time stays a String and is
 * not parsed.
 */
package com.gallerel.xiyijiang.bean;

public class WLListDetialBean {
    private String remark;
    private String time;
    private String title;
    private int type;

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
