/*
 * Holds a list of titled items, each with a check flag that callers flip through setCheck.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class WashEffectBean implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Must be Serializable too, or writing a WashEffectBean out fails at its first item; getList
     * returns the bean's own list, so toggling an item changes the bean.
     */
    public static class ListBean implements Serializable {
        private boolean check;
        private String title;

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
