/*
 * Holds three tallies, atShop, onVisit and other, as strings rather than numbers, so callers must
 * parse them before doing arithmetic. The sample shows the values 1 and 0.
 */
package com.gallerel.xiyijiang.bean;

public class DeliveryStatusNumberBean {

    /**
     * atShop : 1
     * onVisit : 0
     * other : 0
     */

    private String atShop;
    private String onVisit;
    private String other;

    public String getAtShop() {
        return atShop;
    }

    public void setAtShop(String atShop) {
        this.atShop = atShop;
    }

    public String getOnVisit() {
        return onVisit;
    }

    public void setOnVisit(String onVisit) {
        this.onVisit = onVisit;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
