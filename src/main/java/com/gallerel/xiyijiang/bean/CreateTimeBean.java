package com.gallerel.xiyijiang.bean;

import java.io.Serializable;

/**
 * A time in milliseconds under the key $date.
 */
public class CreateTimeBean implements Serializable {
    private long $date;

    public long get$date() {
        return $date;
    }

    public void set$date(long $date) {
        this.$date = $date;
    }
}
