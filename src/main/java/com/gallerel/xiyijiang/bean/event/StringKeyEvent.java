/*
 * Holds one string key set in the constructor; no setter changes it afterwards.
 */
package com.gallerel.xiyijiang.bean.event;

public class StringKeyEvent {
    private String key;

    public StringKeyEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
