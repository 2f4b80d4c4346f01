package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

/**
 * The time an order was received (cReceivedTime), in milliseconds under the key $date.
 */
public class CReceivedTimeBean implements Serializable {
    private long $date;

    public long get$date() {
        return $date;
    }
}
