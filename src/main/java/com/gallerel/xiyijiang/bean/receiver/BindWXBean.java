/*
 * Mutable holder of a single int type, which is 0 until setType or a converter sets it.
 */
package com.gallerel.xiyijiang.bean.receiver;

public class BindWXBean {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
