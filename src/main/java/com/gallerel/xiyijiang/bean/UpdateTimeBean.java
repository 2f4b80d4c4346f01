package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

/**
 * Update time of a rule or an app version, in milliseconds under the key $date.
 */
public class UpdateTimeBean implements Serializable {
    private long $date;

    public long get$date() {
        return $date;
    }
}
