/*
 * Holds a list of ListBean entries, each with an id, a name, an int type and a check flag. Every
 * ListBean field has a setter, so entries can be toggled or edited after loading, while the list
 * field itself has none.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class FlawBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * ListBean is Serializable on its own while FlawBean is not, so a single entry can be
     * serialized apart from the list that holds it.
     */
    public static class ListBean implements Serializable {
        private boolean check;
        private String id;
        private String name;
        private int type;

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
