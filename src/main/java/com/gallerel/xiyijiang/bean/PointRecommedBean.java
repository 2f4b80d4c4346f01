/*
 * Wraps a list of recommended points. Each point gives its point value with a regionId, a
 * regionName and a type, and all four are plain strings with getters only.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class PointRecommedBean {
    private List<PointsBean> points;

    public List<PointsBean> getPoints() {
        return points;
    }

    public static class PointsBean {
        /**
         * point is kept as raw text, and nothing here parses or checks it.
         */
        private String point;
        private String regionId;
        private String regionName;
        private String type;

        public String getPoint() {
            return point;
        }

        public String getRegionId() {
            return regionId;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getType() {
            return type;
        }
    }
}
