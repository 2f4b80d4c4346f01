/*
 * Holds a single boolean exists, false when never set.
 */
package com.gallerel.xiyijiang.bean;

public class ExistsBean {
    private boolean exists;

    public boolean isExists() {
        return exists;
    }
}
