/*
 * Serializable, read-only record of a transaction id value val, with int status and type codes.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

public class TransactionIdBean implements Serializable {
    private int status;
    private int type;
    private String val;

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getVal() {
        return val;
    }
}
