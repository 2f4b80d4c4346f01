package com.gallerel.xiyijiang.bean;

/**
 * Number of orders waiting for photos, with the kind of change (type).
 */
public class PhotoStatisticBean {
    private int count;
    private int type;

    public PhotoStatisticBean(int count, int type) {
        this.count = count;
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public int getType() {
        return type;
    }
}
