/*
 * Wraps a single MCardBean under the key card, read through getCard.
 */
package com.gallerel.xiyijiang.bean;

public class CardListBean {
    private MCardBean card;

    public MCardBean getCard() {
        return card;
    }
}
