package com.gallerel.xiyijiang.bean;

/**
 * A count for the badge of a home tile.
 */
public class NumberBean {
    private int count;
    private String keyName;

    /**
     * The unread or pending count for the home tile of the screen named keyName.
     */
    public NumberBean(String keyName, int count) {
        this.keyName = keyName;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getKeyName() {
        return keyName;
    }
}
