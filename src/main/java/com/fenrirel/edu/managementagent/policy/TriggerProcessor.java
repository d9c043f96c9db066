/*
 * Decides whether the device is in "school mode" from two optional triggers: a list of school
 * SSIDs and a school calendar. update rebuilds the matchRule bitmask from a TriggerEvent,
 * registers with WifiLocationService and SchoolCalendarService for the triggers present, and
 * unregisters from those that are absent. The Wi-Fi callback and the calendar callback both lead
 * to apply, which combines the cached flags and calls the listener only when the result changes.
 * stop releases both registrations.
 */
package com.fenrirel.edu.managementagent.policy;

import android.content.Context;
import android.util.Log;

import com.fenrirel.edu.managementagent.SchoolCalendarService;
import com.fenrirel.edu.managementagent.SchoolModeListner;
import com.fenrirel.edu.managementagent.WifiLocationService;
import com.fenrirel.edu.managementagent.data.CalendarRule;
import com.fenrirel.edu.managementagent.data.SchoolCalendar;
import com.fenrirel.edu.managementagent.data.TriggerEvent;

import java.util.ArrayList;
import java.util.List;

public class TriggerProcessor implements SchoolModeListner {
    private static final String TAG = "EduTriggerProcessor";
    private PolicyTriggerListner listner;
    private List<String> wifiTrigger;
    private List<SchoolCalendar> calendarTrigger;
    private WifiLocationService wifiLocationService;
    private SchoolCalendarService calendarService;
    private SchoolCalendarService.Reminder reminder;
    /**
     * Bit flags ORed into matchRule; 0 means no trigger, so apply never reports a match.
     */
    private static int WIFI = 0x01;
    private static int CALENDAR = 0x02;
    private int matchRule;
    private boolean isInSchoolGeoFence;
    private boolean isInSchoolCalendar;
    /**
     * Holds the last reported result; it starts false, so the listener is first called only when a
     * match appears.
     */
    private boolean isMatch;

    public TriggerProcessor(Context context, TriggerEvent triggerRule, PolicyTriggerListner listner) {
        wifiTrigger = new ArrayList<>();
        calendarTrigger = new ArrayList<>();
        this.listner = listner;

        wifiLocationService = WifiLocationService.getInstance(context);
        calendarService = SchoolCalendarService.getInstance(context);
        update(triggerRule);
    }

    public synchronized void update(TriggerEvent triggerRule) {
        // The mask is cleared on every update so that a removed trigger drops its bit.
        matchRule = 0x00;

        List<String> schoolWifi = new ArrayList<>();
        // triggerRule itself is dereferenced and must not be null; only its nested rule and Wi-Fi
        // parts may be missing.
        if(triggerRule.getTriggerRule() != null && triggerRule.getTriggerRule().getWifi() != null) {
            schoolWifi = triggerRule.getTriggerRule().getWifi().getSsids();
        }
        updateWifi(schoolWifi);

        List<CalendarRule> schoolCalendar = new ArrayList<>();
        if(triggerRule.getTriggerRule() != null) {
            schoolCalendar = triggerRule.getTriggerRule().getCalendar();
        }
        updateCalendar(schoolCalendar);

        Log.d(TAG, "match rule "+matchRule);

        apply();
    }

    private void updateWifi(List<String> schoolWifi) {
        if(schoolWifi != null && !schoolWifi.isEmpty()) {
            // When the new list is empty, the old wifiTrigger is kept but not used, because the
            // WIFI bit stays off and apply ignores the geofence flag.
            wifiTrigger = schoolWifi;
            wifiLocationService.registerListner(this);
            matchRule |= WIFI;
        } else {
            wifiLocationService.unregisterListner(this);
        }
    }

    private void updateCalendar(List<CalendarRule> schoolCalendar) {
        calendarTrigger = SchoolCalendar.covertToSchoolCalendar(schoolCalendar);
        if(!calendarTrigger.isEmpty()) {
            matchRule |= CALENDAR;
            // A single reminder is scheduled once and then updated in place, so repeated updates
            // do not stack reminders.
            if (reminder == null) {
                reminder = calendarService.scheduleReminder(calendarTrigger, this);
            } else {
                calendarService.updateReminder(reminder, calendarTrigger);
            }
        } else if(reminder != null){
            calendarService.unregisterReminder(reminder);
            reminder  = null;
        }
    }

    public void apply() {
        boolean inSchoolMode = false;

        Log.d(TAG, "check status");
        syncWifiLocationFlag();

        // Cases: a mask of 3 needs both the calendar and the SSID, a mask of 1 needs only the
        // SSID, and a mask of 2 needs only the calendar.
        if (matchRule == (WIFI | CALENDAR) &&
                    isInSchoolCalendar &&
                    isInSchoolGeoFence) {
            inSchoolMode = true;
        } else if(matchRule == WIFI &&
                  isInSchoolGeoFence) {
            inSchoolMode = true;
        } else if(matchRule == CALENDAR &&
                   isInSchoolCalendar) {
            inSchoolMode = true;
        }

        // The listener hears only transitions, so an unchanged result produces no callback.
        if(inSchoolMode != isMatch) {
            isMatch = inSchoolMode;
            listner.notifyRuleMatched(isMatch);
        }
    }

    @Override
    public void wifiConnectionChanged() {
        // The result is compared with the cached flag; apply refreshes that flag. For example, if
        // the device was outside and joins a listed SSID, true differs from false and apply runs.
        boolean isInGeoFence = wifiTrigger.contains(wifiLocationService.getCurrentSsid());
        if(isInGeoFence != isInSchoolGeoFence) {
            apply();
        }
    }

    @Override
    public void enterSchoolCalendar(boolean insideCalendar) {
        if(isInSchoolCalendar != insideCalendar) {
            // The calendar flag is set only here; apply never recomputes it.
            isInSchoolCalendar = insideCalendar;
            apply();
        }
    }

    public boolean isMatched() {
        return isMatch;
    }

    /**
     * isMatch is kept and the listener is not notified, so isMatched returns the last result after
     * stop.
     */
    public void stop() {
        wifiLocationService.unregisterListner(this);
        if (reminder != null) {
            calendarService.unregisterReminder(reminder);
            reminder  = null;
        }
    }

    private void syncWifiLocationFlag() {
        // If the current SSID is not in the list, including when no Wi-Fi is connected, the flag
        // becomes false.
        isInSchoolGeoFence = wifiTrigger.contains(wifiLocationService.getCurrentSsid());
    }
 }
