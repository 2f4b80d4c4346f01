/*
 * Holds a serializable list of washing marks. Each mark pairs a mark string with a clothes IdBean.
 * Both levels override toString: printing the outer bean calls List.toString, which in turn calls
 * WashingMark.toString for each entry, and each entry prints clothesId through IdBean's own
 * toString.
 */
package com.gallerel.xiyijiang.bean;

import java.io.Serializable;
import java.util.List;

public class WashingMarkBean implements Serializable {
    /**
     * This is null until setWashingMarks is called, so toString then prints washingMarks=null.
     */
    private List<WashingMark> washingMarks;

    public List<WashingMark> getWashingMarks() {
        return washingMarks;
    }

    public void setWashingMarks(List<WashingMark> washingMarks) {
        this.washingMarks = washingMarks;
    }

    @Override
    public String toString() {
        return "WashingMarkBean{" +
                "washingMarks=" + washingMarks +
                '}';
    }

    /**
     * Static and Serializable, so entries can be built without an outer instance and can be
     * serialized along with the outer list.
     */
    public static class WashingMark implements Serializable{
        private String washingMark;
        private IdBean clothesId;

        public String getWashingMark() {
            return washingMark;
        }

        public void setWashingMark(String washingMark) {
            this.washingMark = washingMark;
        }

        public IdBean getClothesId() {
            return clothesId;
        }

        public void setClothesId(IdBean clothesId) {
            this.clothesId = clothesId;
        }

        @Override
        public String toString() {
            // The mark string is printed without quotes, so a null mark and the text "null" print
            // the same way.
            return "WashingMark{" +
                    "washingMark=" + washingMark +
                    ", clothesId=" + clothesId +
                    '}';
        }
    }
}
