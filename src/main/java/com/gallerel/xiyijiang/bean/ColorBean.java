/*
 * A list of colors, each with an id and a color name.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class ColorBean {
    private List<ColorBean.Color> colorList;

    public List<ColorBean.Color> getColorList() {
        return colorList;
    }

    public static class Color {
        private IdBean _id;
        private String color;

        /**
         * Builds an entry with no id, so get_id returns null for a color made here.
         */
        public Color(String color) {
            this.color = color;
        }

        public IdBean get_id() {
            return _id;
        }

        public String getColor() {
            return color;
        }
    }
}
