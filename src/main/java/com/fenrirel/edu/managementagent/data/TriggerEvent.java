package com.fenrirel.edu.managementagent.data;

import com.google.gson.annotations.SerializedName;
import com.fenrirel.edu.managementagent.EduUtils;

import java.util.List;

/**
 * Gson model of an auto-switch event: an id and the triggers that switch school mode on, for
 * example {"eventID":"..","triggers":{"calendar":[..],"wifi":{"ssids":["SSID"]}}}.
 */
public class TriggerEvent {

    @SerializedName("eventID")
    private String eventId;

    /**
     * Stays null when the JSON has no "triggers" key.
     */
    @SerializedName("triggers")
    private TriggerRule triggerRule;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public TriggerRule getTriggerRule() {
        return triggerRule;
    }

    /**
     * Replaces any rule this event had with a new empty one and returns it.
     */
    public TriggerRule newTriggerRule() {
        this.triggerRule = new TriggerRule();
        return this.triggerRule;
    }

    /**
     * Field-by-field equality, used to detect an unchanged rule list.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TriggerEvent) {
            TriggerEvent that = (TriggerEvent) o;
            return EduUtils.isEqual(this.eventId, that.eventId) &&
                    EduUtils.isEqual(this.triggerRule, that.triggerRule);
        }
        return false;
    }

    /**
     * The triggers of one event. A trigger missing from the JSON stays null.
     */
    public static class TriggerRule {

        @SerializedName("calendar")
        private List<CalendarRule> calendar;

        @SerializedName("wifi")
        private WifiRule wifi;

        public List<CalendarRule> getCalendar() {
            return calendar;
        }

        public void setCalendar(List<CalendarRule> calendar) {
            this.calendar = calendar;
        }

        public WifiRule getWifi() {
            return wifi;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof TriggerRule) {
                TriggerRule that = (TriggerRule) o;
                return EduUtils.compareList(this.calendar, that.calendar) &&
                        EduUtils.isEqual(this.wifi, that.wifi);
            }
            return false;
        }
    }

    /**
     * Matches while the device is connected to one of these SSIDs.
     */
    public static class WifiRule {

        @SerializedName("ssids")
        private List<String> ssids;

        public List<String> getSsids() {
            return ssids;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof WifiRule) {
                WifiRule that = (WifiRule) o;
                return EduUtils.compareList(this.ssids, that.ssids);
            }
            return false;
        }
    }
}
