package com.fenrirel.edu.managementagent.events;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Screen time in seconds per mode over one day: the whole duration and its idle part, and the
 * same two counted only during school hours. For example
 * {"category":"persona_schoolzone","action":"time_spent","eventdate":..,
 * "data":{"schoolzone":{"duration":3600,"idle":600,"inSchoolDuration":1800,"inSchoolIdle":300},
 * "play":{..}}}. The event date is the start of the period.
 */
public class TimeSpentEvent extends Event {

    @SerializedName("data")
    private Usage data = new Usage();

    public TimeSpentEvent(long schoolDuration, long schoolIdle, long schoolInSchoolDuration, long schoolInSchoolIdle,
                          long playDuration, long playIdle, long playInSchoolDuration, long playInSchoolIdle,
                          Date startAt) {
        super(startAt);
        setCategory("persona_schoolzone");
        setAction("time_spent");
        data.schoolMode.duration = schoolDuration;
        data.schoolMode.idle = schoolIdle;
        data.schoolMode.inSchoolDuration = schoolInSchoolDuration;
        data.schoolMode.inSchoolIdle = schoolInSchoolIdle;
        data.playMode.duration = playDuration;
        data.playMode.idle = playIdle;
        data.playMode.inSchoolDuration = playInSchoolDuration;
        data.playMode.inSchoolIdle = playInSchoolIdle;
    }

    static class Usage {
        @SerializedName("schoolzone")
        Seconds schoolMode = new Seconds();
        @SerializedName("play")
        Seconds playMode = new Seconds();
    }

    static class Seconds {
        @SerializedName("duration")
        long duration;
        @SerializedName("idle")
        long idle;
        @SerializedName("inSchoolDuration")
        long inSchoolDuration;
        @SerializedName("inSchoolIdle")
        long inSchoolIdle;
    }
}
