/*
 * Holds two boolean flags, defaultX and on, read through isDefaultX and isOn.
 */
package com.gallerel.xiyijiang.bean;

public class ShopBeanSwitch {
    private boolean defaultX;
    private boolean on;

    public boolean isDefaultX() {
        return defaultX;
    }

    public boolean isOn() {
        return on;
    }
}
