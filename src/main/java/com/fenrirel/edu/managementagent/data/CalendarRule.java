/*
 * Gson-mapped calendar rule: a date range, a time zone id and per-weekday time windows, with
 * field-by-field equality and a validity check. SchoolCalendar turns a rule into concrete start
 * and end times.
 */
package com.fenrirel.edu.managementagent.data;

import com.google.gson.annotations.SerializedName;
import com.fenrirel.edu.managementagent.EduUtils;

import java.util.ArrayList;
import java.util.List;

public class CalendarRule {

    @SerializedName("timezoneID")
    public String timeZoneId;

    @SerializedName("fromDate")
    public String fromDate;

    @SerializedName("toDate")
    public String toDate;

    @SerializedName("dow")
    public List<Weekday> weekdays = new ArrayList<>();

    /**
     * Appends a window without checking it; validation is left to isValid.
     */
    public void addWeekDay(String fromTime, String toTime, String dayOfWeek) {
        Weekday weekday = new Weekday();
        weekday.fromTime = fromTime;
        weekday.toTime = toTime;
        weekday.dayOfWeek = dayOfWeek;

        weekdays.add(weekday);

    }

    /**
     * Equal when dates, time zone and weekday lists all match, each compared through EduUtils.
     */
    public boolean equals(Object o) {
        if (o instanceof CalendarRule) {
            CalendarRule that = (CalendarRule) o;
            return EduUtils.isEqual(this.fromDate, that.fromDate) &&
                    EduUtils.isEqual(this.toDate, that.toDate) &&
                    EduUtils.compareList(this.weekdays, that.weekdays) &&
                    EduUtils.isEqual(this.timeZoneId, that.timeZoneId);
        }
        return false;
    }

    public class Weekday {
        @SerializedName("fromTime")
        public String fromTime;
        @SerializedName("toTime")
        public String toTime;
        @SerializedName("day")
        public String dayOfWeek;

        public boolean equals(Object o) {
            if (o instanceof Weekday) {
                Weekday that = (Weekday) o;
                return EduUtils.isEqual(this.fromTime, that.fromTime) &&
                        EduUtils.isEqual(this.toTime, that.toTime) &&
                        EduUtils.isEqual(this.dayOfWeek, that.dayOfWeek);
            }
            return false;
        }

        /**
         * A window is usable only when its start, end and day are all non-empty.
         */
        boolean isValid() {
            return (!EduUtils.isEmpty(fromTime) &&
                    !EduUtils.isEmpty(toTime) &&
                    !EduUtils.isEmpty(dayOfWeek)
            );
        }
    }


    /**
     * Valid only with at least one weekday, every weekday valid, and a non-empty from date, to
     * date and time zone id; a single bad weekday rejects the whole rule.
     */
    public boolean isValid() {

        if (weekdays == null || weekdays.size() == 0) {
            return false;
        }

        for (Weekday weekday : weekdays) {
            if (!weekday.isValid()) {
                return false;
            }
        }

        if (EduUtils.isEmpty(fromDate) ||
                EduUtils.isEmpty(toDate) ||
                EduUtils.isEmpty(timeZoneId)) {
            return false;
        }

        return true;

    }
}
