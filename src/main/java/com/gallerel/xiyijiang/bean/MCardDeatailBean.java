/*
 * Same shape as MCCardBean: one MCardBean under card, null when never set.
 */
package com.gallerel.xiyijiang.bean;

public class MCardDeatailBean {
    private MCardBean card;

    public MCardBean getCard() {
        return card;
    }
}
