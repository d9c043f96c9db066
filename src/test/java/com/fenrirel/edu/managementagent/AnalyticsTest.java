package com.fenrirel.edu.managementagent;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qualcomm.qlearn.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import backend.Backend;

/** Screen time per mode is counted from sign-in, rolled into daily time-spent and data-usage events, and pushed to the
 *  server by the policy sync; the time counted before a push is reported with the rest of its day, and the time within the
 *  persona's school hours as in-school time. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screenTimeReachesTheServerWithNoPartOfTheDayLost() throws Exception {
        Backend backend = AppHost.start();
        JsonObject persona = backend.store.getAsJsonArray("personas").get(0).getAsJsonObject();
        persona.getAsJsonArray("autoswitchevents").get(0).getAsJsonObject().getAsJsonObject("triggers").add("calendar",
                Backend.GSON.toJsonTree(SchoolHourTriggerTest.schoolDayAroundNow("8701").getTriggerRule().getCalendar()));
        AppHost.behindLicenceCheck();
        // yesterday's count, saved when the device last stopped
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        RuntimeEnvironment.getApplication().getSharedPreferences("edu", 0).edit().putString("KEY_ANALYTICS_DATA",
                "{\"schoolMode\":{\"duration\":3600},\"playMode\":{\"duration\":600},\"startAt\":" + new Gson().toJson(yesterday) + "}").commit();
        AppHost.signIn(AppHost.launcher(), "sam", "sam-pass");
        AppHost.policyUpdatesSubscribed(backend, "1001");
        long signedIn = System.currentTimeMillis();
        Thread.sleep(3000);
        AppHost.fireAlarm(AlarmService.SERVER_SYNC_ACTION);
        String day = EduDateUtils.DATE_ONLY.format(yesterday);
        AppHost.until("yesterday's hour to reach the server", () -> schoolSeconds(backend, day, "data_usage", "wifi") == 0 && schoolSeconds(backend, day, "time_spent", "duration") == 3600);
        SchoolHourService schoolHours = EduServiceFactory.getInstance(RuntimeEnvironment.getApplication()).getSchoolHourService();
        AppHost.until("the persona's school hours", () -> { AppHost.fireDueAlarms(); return schoolHours.isSchoolHour(); });

        Thread.sleep(1000);
        AppHost.fireAlarm(AlarmService.ANALYTIC_EVENT_ACTION);
        long counted = (System.currentTimeMillis() - signedIn) / 1000;
        AppHost.fireAlarm(AlarmService.SERVER_SYNC_ACTION);
        String today = EduDateUtils.DATE_ONLY.format(new Date());
        AppHost.until("today's time to reach the server", () -> schoolSeconds(backend, today, "time_spent", "duration") > 0);
        // whole seconds are counted, so each count may drop a part of a second
        assertTrue(schoolSeconds(backend, today, "time_spent", "duration") + " s of " + counted, schoolSeconds(backend, today, "time_spent", "duration") >= counted - 2);
        assertTrue(schoolSeconds(backend, today, "time_spent", "inSchoolDuration") >= 1);
    }

    /** The school-mode seconds (or bytes) of the field that sam's device reported for the day, -1 when it reported none. */
    private static long schoolSeconds(Backend backend, String day, String action, String field) {
        long total = -1;
        for (JsonElement e : backend.array("events")) {
            JsonObject event = e.getAsJsonObject();
            if (!"1001".equals(event.get("personID").getAsString()) || !action.equals(event.get("action").getAsString())
                    || !event.get("eventdate").getAsString().startsWith(day)) continue;
            JsonObject school = event.getAsJsonObject("data").getAsJsonObject("schoolzone");
            total = Math.max(total, 0) + school.get(field).getAsLong();
        }
        return total;
    }
}
