/*
 * Holds a list of HangBean entries and an IdBean id. Each HangBean compares and hashes by its type
 * alone, so lists and sets treat two entries with the same type as one entry, whatever their def
 * flag or name.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class HangBeanList {
    private List<HangBeanList.HangBean> hangerMode;
    private IdBean id;

    public List<HangBeanList.HangBean> getHangerMode() {
        return hangerMode;
    }

    public IdBean getId() {
        return id;
    }

    public static class HangBean {
        private boolean def;
        private String name;
        private int type;

        public boolean isDef() {
            return def;
        }

        public void setDef(boolean def) {
            this.def = def;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        /** A hang-tag method is its type: EditAllotSignActivity finds the store's methods among all by contains. */
        @Override
        public boolean equals(Object o) {
            // Returns false for null, because instanceof is false for a null reference.
            return o instanceof HangBean && ((HangBean) o).type == type;
        }

        @Override
        public int hashCode() {
            // Hashes by type to stay consistent with equals; def can change but takes part in
            // neither, so setDef keeps an entry findable in a hash set.
            return type;
        }
    }
}
