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

/** F6: screen time per mode is counted from sign-in, rolled into daily time-spent and data-usage events, and pushed to the
 *  server by the policy sync; the time counted before a push is reported with the rest of its day. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screenTimeReachesTheServerWithNoPartOfTheDayLost() throws Exception {
        Backend backend = AppHost.start();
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
        AppHost.until("yesterday's hour to reach the server", () -> schoolSeconds(backend, day, "data_usage") == 0 && schoolSeconds(backend, day, "time_spent") == 3600);

        Thread.sleep(1000);
        AppHost.fireAlarm(AlarmService.ANALYTIC_EVENT_ACTION);
        long counted = (System.currentTimeMillis() - signedIn) / 1000;
        AppHost.fireAlarm(AlarmService.SERVER_SYNC_ACTION);
        String today = EduDateUtils.DATE_ONLY.format(new Date());
        AppHost.until("today's time to reach the server", () -> schoolSeconds(backend, today, "time_spent") > 0);
        // whole seconds are counted, so each count may drop a part of a second
        assertTrue(schoolSeconds(backend, today, "time_spent") + " s of " + counted, schoolSeconds(backend, today, "time_spent") >= counted - 2);
    }

    /** The school-mode seconds (or bytes) that sam's device reported for the day, -1 when it reported none. */
    private static long schoolSeconds(Backend backend, String day, String action) {
        long total = -1;
        for (JsonElement e : backend.array("events")) {
            JsonObject event = e.getAsJsonObject();
            if (!"1001".equals(event.get("personID").getAsString()) || !action.equals(event.get("action").getAsString())
                    || !event.get("eventdate").getAsString().startsWith(day)) continue;
            JsonObject school = event.getAsJsonObject("data").getAsJsonObject("schoolzone");
            total = Math.max(total, 0) + (action.equals("time_spent") ? school.get("duration").getAsLong() : school.get("wifi").getAsLong());
        }
        return total;
    }
}
