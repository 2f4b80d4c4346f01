/*
 * Holds a list of MCardBean cards; getCards returns the list object itself, or null.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class MCardBeanList {
    private List<MCardBean> cards;

    public List<MCardBean> getCards() {
        return cards;
    }
}
