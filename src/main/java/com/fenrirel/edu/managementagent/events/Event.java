package com.fenrirel.edu.managementagent.events;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.fenrirel.edu.managementagent.EduDateUtils;

import java.util.Date;

/**
 * An event for POST /events/mobile: {"category":..,"action":..,"eventdate":..}. The date uses
 * EduDateUtils' "yyyy-MM-dd'T'HH:mm:ssZ" format. toString() gives the JSON body.
 */
public class Event {

    @SerializedName("category")
    private String category;

    @SerializedName("action")
    private String action;

    @SerializedName("eventdate")
    private String eventDate;

    /**
     * Dated now.
     */
    public Event() {
        this(new Date());
    }

    /**
     * Dated at the given time, for events that report an earlier period.
     */
    protected Event(Date eventDate) {
        this.eventDate = EduDateUtils.toString(eventDate);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Serializes the event, including the fields of a subclass, as JSON. Null fields are left out.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
