/*
 * Groups time slots under a day string. timeList holds the slots, and each slot has a startTime,
 * an endTime and a timeRange text. Every field has a getter and a setter.
 */
package com.gallerel.xiyijiang.bean;

import java.util.List;

public class TimeRange {
    private String day;
    private List<TimeListBean> timeList;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public List<TimeListBean> getTimeList() {
        return timeList;
    }

    /**
     * The list is stored as passed, with no copy made, so later changes the caller makes to it
     * show up here too.
     */
    public void setTimeList(List<TimeListBean> timeList) {
        this.timeList = timeList;
    }

    public static class TimeListBean {
        private String endTime;
        private String startTime;
        /**
         * timeRange is stored separately from startTime and endTime, and nothing keeps it
         * consistent with them.
         */
        private String timeRange;

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getTimeRange() {
            return timeRange;
        }

        public void setTimeRange(String timeRange) {
            this.timeRange = timeRange;
        }
    }
}
