/*
 * Turns a CalendarRule into a schedule and computes the next school session from the current time.
 * The constructor converts the date range to epoch millis at midnight in the rule's time zone and
 * parses each weekday window into hour, minute and second, keeping the days sorted by day of week.
 * getNextEvent tries today's window first and otherwise walks forward day by day for up to a week.
 * It returns an Event with start and end calendars, or null when the range is over or no window is
 * found.
 */
package com.fenrirel.edu.managementagent.data;

import android.util.Log;

import com.fenrirel.edu.managementagent.EduDateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SchoolCalendar {
    private long fromDate;
    private long toDate;
    private TimeZone timeZone;
    private static String TAG = "EduSchoolCalendar";

    /**
     * One parsed weekday window; dayOfWeek is compared against Calendar.DAY_OF_WEEK values, where
     * Sunday is 1 and Saturday is 7.
     */
    class SchoolDay implements Comparable {
        Integer dayOfWeek;
        int[] fromTime;
        int[] toTime;

        @Override
        public int compareTo(Object another) {
            if (another instanceof SchoolCalendar) return 0;
            SchoolDay that = (SchoolDay) another;
            return (this.dayOfWeek > that.dayOfWeek) ? 1 : -1;
        }

        /**
         * Both times must have exactly three parts, because buildCalendar reads them as hour,
         * minute and second; a null day also rejects the window.
         */
        boolean isValid() {
            return (dayOfWeek != null &&
                    toTime.length == 3 &&
                    fromTime.length == 3);
        }
    }

    private List<SchoolDay> schoolDays = new ArrayList<>();
    private CalendarRule rule;

    public TimeZone getTimezone() {
        return this.timeZone;
    }

    public SchoolCalendar(CalendarRule rule) throws Exception {
        // The time zone is set first because getEffectiveDate reads it through getTimezone.
        this.timeZone = TimeZone.getTimeZone(rule.timeZoneId);
        this.fromDate = getEffectiveDate(rule.fromDate);
        this.toDate = getEffectiveDate(rule.toDate);
        this.schoolDays = new ArrayList<>();
        // Weekdays that fail either check are skipped silently instead of failing the whole
        // calendar.
        for (CalendarRule.Weekday weekday : rule.weekdays) {
            if (weekday.isValid()) {
                SchoolDay schoolDay = new SchoolDay();
                schoolDay.fromTime = EduDateUtils.convertStringToIntArray(weekday.fromTime, ":");
                schoolDay.toTime = EduDateUtils.convertStringToIntArray(weekday.toTime, ":");
                schoolDay.dayOfWeek = EduDateUtils.getCalendarDay(weekday.dayOfWeek);
                if (schoolDay.isValid()) {
                    this.schoolDays.add(schoolDay);
                }
            }
        }
        this.rule = rule;
        // Sorted ascending by day of week; getSchoolDay returns the first window for a day.
        Collections.sort(schoolDays);

    }

    public Event getNextEvent() {
        Calendar currentCalendar = Calendar.getInstance(this.getTimezone());
        Event eventCandidate = null;

        // Returns nothing once the end bound has passed; before the start bound, the search begins
        // from the start date instead of now.
        if (toDate <= currentCalendar.getTimeInMillis()) {
            return null;
        }

        if (fromDate > currentCalendar.getTimeInMillis()) {
            currentCalendar.setTimeInMillis(fromDate);
        }
        SchoolDay nextDay = getSchoolDay(currentCalendar.get(Calendar.DAY_OF_WEEK));
        // Today's window, or the start date's, is kept while it has not ended, so a session in
        // progress is returned with a start in the past.
        eventCandidate = buildEvent(currentCalendar, nextDay);
        // Example: on Wednesday at 15:00, with a Wednesday window ending at 14:10 and a Thursday
        // window from 08:45 to 15:10, today's event has ended, so findNextCandidate returns
        // Thursday 08:45 to 15:10.
        if (eventCandidate == null || eventCandidate.getEndAt() <= Calendar.getInstance(this.getTimezone()).getTimeInMillis()) {
            eventCandidate = findNextCandidate(currentCalendar);
            // toDate is midnight at the start of the last date, so a session on that date starts
            // after it and is rejected.
            if (eventCandidate != null && eventCandidate.getStartAt() <= toDate) {
                return eventCandidate;
            } else {
                return null;
            }

        }
        return eventCandidate;
    }

    private Event buildEvent(Calendar currentCalendar, SchoolDay nextDay) {
        Event nextEvent = null;
        if (nextDay != null) {
            Calendar fromCalendar = buildCalendar(currentCalendar.getTimeInMillis(), nextDay.fromTime, this.getTimezone());
            Calendar toCalendar = buildCalendar(currentCalendar.getTimeInMillis(), nextDay.toTime, this.getTimezone());
            nextEvent = new Event(fromCalendar, toCalendar);
        }
        return nextEvent;
    }

    private SchoolDay getSchoolDay(Integer dayOfWeek) {
        for (SchoolDay schoolDay : schoolDays) {
            if (schoolDay.dayOfWeek == dayOfWeek) {
                return schoolDay;
            }
        }
        return null;
    }

    /**
     * Advances the given calendar by the number of days found, so the caller's calendar is
     * changed. Example: Friday (6) with a Monday-to-Friday rule checks 7, then 8, which wraps to
     * 1, then 2, and finds Monday after 3 days. The seventh step lands on the same weekday one
     * week later.
     */
    private Event findNextCandidate(Calendar currentCalendar) {
        int nextDayOfWeek = currentCalendar.get(Calendar.DAY_OF_WEEK);
        SchoolDay day = null;
        int daysInterval = 0;
        // Walk forward up to a full week, wrapping Saturday back to Sunday
        while (daysInterval < 7) {
            daysInterval++;
            nextDayOfWeek += 1;
            if (nextDayOfWeek > 7) {
                nextDayOfWeek = nextDayOfWeek % 7;
            }
            day = getSchoolDay(nextDayOfWeek);
            if (day != null) {
                break;
            }
        }
        if (day != null) {
            currentCalendar.add(Calendar.DAY_OF_MONTH, daysInterval);
            Event nextEvent = buildEvent(currentCalendar, day);
            return nextEvent;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof SchoolCalendar) {
            SchoolCalendar that = (SchoolCalendar) o;
            if(this.rule == null && that.rule != null) {
                return false;
            }
            return this.rule.equals(that.rule);
        }
        return false;
    }

    /**
     * Reads year, month and day of the parsed date in the default time zone and rebuilds midnight
     * of that date in the rule's time zone, so the calendar date is kept even when the zones
     * differ; clear also resets the milliseconds.
     */
    private long getEffectiveDate(String day) {
        Calendar date = Calendar.getInstance();
        date.setTime(EduDateUtils.parseDate(day));
        Calendar calendar = Calendar.getInstance(this.getTimezone());
        calendar.clear();
        calendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Keeps the date of currentTime as seen in the given zone and replaces only the hour, minute
     * and second.
     */
    private Calendar buildCalendar(long currentTime, int[] time, TimeZone timezone) {
        Calendar expectedCalendar = Calendar.getInstance(timezone);
        expectedCalendar.setTimeInMillis(currentTime);
        expectedCalendar.set(Calendar.HOUR_OF_DAY, time[0]);
        expectedCalendar.set(Calendar.MINUTE, time[1]);
        expectedCalendar.set(Calendar.SECOND, time[2]);
        return expectedCalendar;
    }


    public class Event {
        Calendar startAt;
        Calendar endAt;

        public Event(Calendar startAt, Calendar endAt) {
            this.startAt = startAt;
            this.endAt = endAt;
        }

        /**
         * Shifts start and end by the same number of days, so the window length is kept.
         */
        void roll(int numberOfDays) {
            this.startAt.add(Calendar.DAY_OF_MONTH, numberOfDays);
            this.endAt.add(Calendar.DAY_OF_MONTH, numberOfDays);
        }

        public long getStartAt() {
            return this.startAt.getTimeInMillis();
        }

        public long getEndAt() {
            return this.endAt.getTimeInMillis();
        }

        public String toString() {
            return new Date(getStartAt()) + "  " + new Date(getEndAt());
        }
    }

    /**
     * Builds one calendar per rule; a rule whose constructor throws is logged and skipped, and a
     * null or empty list gives an empty result.
     */
    public static List<SchoolCalendar> covertToSchoolCalendar(List<CalendarRule> rules) {

        List<SchoolCalendar> schoolCalendarList = new ArrayList<>();
        if (rules != null && !rules.isEmpty()) {
            for (CalendarRule rule : rules) {
                try {
                    SchoolCalendar calendar = new SchoolCalendar(rule);
                    schoolCalendarList.add(calendar);

                } catch (Exception exception) {
                    Log.d(TAG, "Invalid policy");
                }
            }

        }
        return schoolCalendarList;
    }
}
