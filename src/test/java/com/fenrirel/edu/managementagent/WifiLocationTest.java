/*
 * Tests the wifi trigger of an auto-switch rule. join stands in for the device joining a network:
 * it sets the shadow WifiManager's connection info and broadcasts the network state change. The
 * first test gets its rule from the backend through sign-in and sync, then toggles between the
 * school network and another one. The second builds the policy directly with a rule that has both
 * a wifi and a calendar trigger, and checks that each is needed.
 */
package com.fenrirel.edu.managementagent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fenrirel.edu.managementagent.data.TriggerEvent;
import com.fenrirel.edu.managementagent.knox.KnoxServiceImpl;
import com.fenrirel.edu.managementagent.policy.ForceSchoolModePolicy;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualcomm.qlearn.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import backend.Backend;

/** Joining a school wifi network named by an auto-switch rule switches school mode on; a rule with both a wifi and a
 *  calendar trigger needs both. */
@RunWith(RobolectricTestRunner.class)
public class WifiLocationTest {

    /**
     * JUnit makes a new test instance per test, so this is read again for each one.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void joiningTheSchoolWifiSwitchesSchoolMode() {
        Backend backend = AppHost.start();
        JsonObject event = backend.store.getAsJsonArray("personas").get(0).getAsJsonObject().getAsJsonArray("autoswitchevents").get(0).getAsJsonObject();
        // Replacing the whole triggers object leaves the rule with only the wifi trigger.
        event.add("triggers", JsonParser.parseString("{\"wifi\":{\"ssids\":[\"School-WiFi\"]}}"));
        AppHost.behindLicenceCheck();
        KnoxServiceImpl device = new KnoxServiceImpl(app);
        AppHost.signIn(AppHost.launcher(), "sam", "sam-pass");
        AppHost.policyUpdatesSubscribed(backend, "1001");
        AppHost.fireAlarm(AlarmService.SERVER_SYNC_ACTION);
        // The synced rule is stored in the "edu" preferences under KEY_TRIGGER_POLICY; the empty
        // default means it has not arrived yet.
        AppHost.until("the wifi rule to arrive", () -> app.getSharedPreferences("edu", 0).getString("KEY_TRIGGER_POLICY", "").contains("School-WiFi"));
        assertTrue(device.isMultiUserAllowed());

        join("School-WiFi");
        AppHost.until("school mode", () -> !device.isMultiUserAllowed());
        join("Home");
        AppHost.until("play mode", device::isMultiUserAllowed);
    }

    @Test
    public void aRuleWithWifiAndCalendarNeedsBoth() {
        AppHost.start();
        EduServiceFactory factory = EduServiceFactory.getInstance(app);
        ForceSchoolModePolicy policy = new ForceSchoolModePolicy(factory.getOemService(), factory.getAdminManager(), factory.getUserManager());
        // Started directly, as no sign-in happens in this test.
        WifiLocationService.getInstance(app).startService();
        TriggerEvent rule = new Gson().fromJson("{\"eventID\":\"both\",\"triggers\":{\"wifi\":{\"ssids\":[\"School-WiFi\"]}}}", TriggerEvent.class);
        // The calendar trigger comes from schoolDayAroundNow, so its window covers now but only
        // becomes active once its alarm fires.
        rule.getTriggerRule().setCalendar(SchoolHourTriggerTest.schoolDayAroundNow("both").getTriggerRule().getCalendar());
        policy.update(rule);

        join("School-WiFi");
        // Waiting until the service has seen the SSID makes the next assert test the rule's logic
        // rather than how fast the broadcast is handled.
        AppHost.until("the wifi check", () -> "School-WiFi".equals(WifiLocationService.getInstance(app).getCurrentSsid()));
        assertFalse("wifi alone", policy.isTriggerSchoolMode());
        AppHost.fireDueAlarms();
        // fireDueAlarms fires the calendar alarm that is already due; with both triggers met,
        // school mode is triggered.
        assertTrue("wifi and calendar", policy.isTriggerSchoolMode());
        join("Home");
        // Leaving the network turns the trigger off even though the calendar window still covers
        // now.
        AppHost.until("leaving the school wifi", () -> !policy.isTriggerSchoolMode());
    }

    /** The device connects to the network: the wifi manager reports it and broadcasts the network state change. */
    private void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The broadcast makes listeners read the connection info set just above.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }
}
