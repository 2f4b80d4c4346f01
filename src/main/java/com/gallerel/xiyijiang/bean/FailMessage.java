/*
 * Holds a single int reason, 0 when never set; nothing here interprets its codes.
 */
package com.gallerel.xiyijiang.bean;

public class FailMessage {
    private int reason;

    public int getReason() {
        return reason;
    }
}
