/*
 * A list of regions for a picker: each entry has an id, a name, a note, a point count and a
 * forHangPoint flag. ListBean implements the picker library's IPickerViewData, so an entry can be
 * handed to the picker directly and is shown through getPickerViewText.
 */
package com.gallerel.xiyijiang.bean;

import com.bigkoo.pickerview.model.IPickerViewData;
import java.util.List;

public class AreaBean {
    private List<AreaBean.ListBean> list;

    public List<AreaBean.ListBean> getList() {
        return list;
    }

    public static class ListBean implements IPickerViewData {
        private IdBean _id;
        private boolean forHangPoint;
        private String name;
        private String note;
        private int pointCount;

        /**
         * The picker and the region list show the region's name.
         */
        @Override
        public String getPickerViewText() {
            return name;
        }

        public IdBean get_id() {
            return _id;
        }

        public void set_id(IdBean _id) {
            this._id = _id;
        }

        public boolean isForHangPoint() {
            return forHangPoint;
        }

        public String getName() {
            return name;
        }

        /**
         * Changing the name also changes the text the picker shows, since getPickerViewText
         * returns this field.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getNote() {
            return note;
        }

        public int getPointCount() {
            return pointCount;
        }
    }
}
