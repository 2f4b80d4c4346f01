/*
 * Holds one int count, 0 when never set.
 */
package com.gallerel.xiyijiang.bean;

public class MessageBean {
    private int count;

    public int getCount() {
        return count;
    }
}
