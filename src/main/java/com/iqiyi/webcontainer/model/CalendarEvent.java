/*
 * Describes one calendar entry: an all-day flag kept as a string, start, end and alert times as
 * longs, a title and a description. The fields are private and have no setters, so an event cannot
 * change after it is built. Instances come from the six-argument constructor or from the nested
 * Builder, and CalendarUtils reads them through the getters when writing to the system calendar.
 */
package com.iqiyi.webcontainer.model;

public class CalendarEvent {
    /**
     * 活动是否为全天
     * 0表示否，1表示是
     */
    private String mAllDay;
    /**
     * 活动开始时间
     */
    private long mStartTime;
    /**
     * 活动结束时间
     */
    private long mEndTime;
    /**
     * 活动提醒时间
     */
    private long mAlertTime;
    /**
     * 活动标题
     */
    private String mTitle;
    /**
     * 活动描述
     */
    private String mDescription;

    /**
     * Stores the arguments exactly as given, with no checks; a null allDay passes through here but
     * makes CalendarUtils.addCalendarEvent throw when it compares the flag with "0".
     */
    public CalendarEvent(String allDay,
                          long startTime,
                          long endTime,
                          long alertTime,
                          String title,
                          String description) {
        mAllDay = allDay;
        mStartTime = startTime;
        mEndTime = endTime;
        mAlertTime = alertTime;
        mTitle = title;
        mDescription = description;
    }

    public String getAllDay() {
        return mAllDay;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getAlertTime() {
        return mAlertTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        // Puts every field into one readable line, for example for debug output.
        return "allDay：" + mAllDay
                + "，title：" + mTitle
                + "，description：" + mDescription
                + "，startTime：" + mStartTime
                + "，endTime：" + mEndTime
                + "，alertTime：" + mAlertTime;
    }

    /**
     * Fluent builder: each setter returns this same builder so calls can chain. A field that is
     * never set keeps its default, so an event built with no setters has allDay "", which
     * CalendarUtils writes without any ALL_DAY value, and start, end and alert times of 0.
     */
    public static class Builder {
        private String allDay = "";
        private long startTime = 0;
        private long endTime = 0;
        private long alertTime = 0;
        private String title = "";
        private String description = "";

        public Builder setAllDay(String allDay) {
            this.allDay = allDay;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setAlertTime(long alertTime) {
            this.alertTime = alertTime;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * May be called more than once; each call makes a separate event from the builder's
         * current values.
         */
        public CalendarEvent createCalendarEvent() {
            return new CalendarEvent(allDay, startTime, endTime, alertTime, title, description);
        }
    }
}
