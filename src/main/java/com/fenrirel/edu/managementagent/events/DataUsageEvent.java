package com.fenrirel.edu.managementagent.events;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Bytes sent and received per mode over one day, for example
 * {"category":"persona_schoolzone","action":"data_usage","eventdate":..,
 * "data":{"schoolzone":{"wifi":1024,"cellular":0},"play":{"wifi":0,"cellular":512}}}.
 * The event date is the start of the period.
 */
public class DataUsageEvent extends Event {

    @SerializedName("data")
    private Usage data = new Usage();

    public DataUsageEvent(long schoolWifi, long schoolLte, long playWifi, long playLte, Date startAt) {
        super(startAt);
        setCategory("persona_schoolzone");
        setAction("data_usage");
        data.schoolMode.wifi = schoolWifi;
        data.schoolMode.cellular = schoolLte;
        data.playMode.wifi = playWifi;
        data.playMode.cellular = playLte;
    }

    static class Usage {
        @SerializedName("schoolzone")
        Bytes schoolMode = new Bytes();
        @SerializedName("play")
        Bytes playMode = new Bytes();
    }

    static class Bytes {
        @SerializedName("wifi")
        long wifi;
        @SerializedName("cellular")
        long cellular;
    }
}
