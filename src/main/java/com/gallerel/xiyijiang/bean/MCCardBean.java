/*
 * Wraps one MCardBean under card, null when never set.
 */
package com.gallerel.xiyijiang.bean;

public class MCCardBean {
    private MCardBean card;

    public MCardBean getCard() {
        return card;
    }
}
