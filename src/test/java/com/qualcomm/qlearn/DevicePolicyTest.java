/*
 * Runs the device-management agent behind the licence check. It reads back what the agent applied
 * through KnoxServiceImpl, the knox_device shared preferences and the DevicePolicyManager for the
 * EduAdmin component. The first test checks the settings applied before any persona, then the
 * persona policy fetched after sign-in and a server sync alarm. The second test gets that policy,
 * removes sam from the persona on the backend, pushes a persona_updated event, and checks that
 * each setting goes back. The agent works asynchronously, so each check first polls through
 * AppHost.until.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.SharedPreferences;

import com.fenrirel.edu.managementagent.EduAdmin;
import com.fenrirel.edu.managementagent.knox.KnoxServiceImpl;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import backend.Backend;

/** Behind the licence check, EduService applies the device policies, and the persona policy that the sync started at
 *  sign-in fetches from the server sets bluetooth, the allowed wifi networks and the restrictions on the device; a
 *  persona taken away on the server resets each policy. */
@RunWith(RobolectricTestRunner.class)
public class DevicePolicyTest {

    @Test
    public void personaPolicyFromTheServerIsAppliedToTheDevice() {
        Backend backend = AppHost.start();
        AppHost.behindLicenceCheck();
        Application app = RuntimeEnvironment.getApplication();
        KnoxServiceImpl device = new KnoxServiceImpl(app);
        SharedPreferences settings = app.getSharedPreferences("knox_device", 0);
        // multi_user_allowed appearing is taken as the sign that the policies have been written.
        // The checks below then read the other keys.
        AppHost.until("EduService to apply the policies", () -> settings.contains("multi_user_allowed"));
        assertTrue("camera off until a policy allows it", AppHost.devicePolicyManager().getCameraDisabled(new ComponentName(app, EduAdmin.class)));
        assertFalse(device.isBlueToothChangeAllowed());
        // Each default passed to getBoolean is the opposite of the expected value, so a key that
        // was never written fails the check.
        assertFalse(settings.getBoolean("usb_storage_allowed", true));
        assertFalse(settings.getBoolean("developer_mode_allowed", true));
        assertFalse(settings.getBoolean("unknown_source_allowed", true));
        assertTrue(settings.getBoolean("browser_proxy_enabled", false));

        AppHost.signIn(AppHost.launcher(), "sam", "sam-pass");
        AppHost.policyUpdatesSubscribed(backend, "1001");
        // Firing the sync alarm by its action makes the agent fetch the persona policy now instead
        // of waiting for the schedule.
        AppHost.fireAlarm("com.fenrirel.edu.ACTION.SERVER_SYNC");

        AppHost.until("the persona policy to reach the device", device::isBlueToothChangeAllowed);
        AppHost.until("the wifi allow list", () -> settings.getBoolean("wifi_filter_enabled", false));
        // The expected networks are compared as a HashSet, since set order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("School-WiFi", "Library")), settings.getStringSet("wifi_allow_list", null));
        assertTrue(settings.getBoolean("mobile_data_enabled", false));
        assertTrue(settings.getBoolean("application_enabled_com.lightspeedsystems.androidbrowser", false));
    }

    @Test
    public void aPersonaTakenAwayOnTheServerResetsEachPolicy() throws Exception {
        Backend backend = AppHost.start();
        AppHost.behindLicenceCheck();
        Application app = RuntimeEnvironment.getApplication();
        KnoxServiceImpl device = new KnoxServiceImpl(app);
        SharedPreferences settings = app.getSharedPreferences("knox_device", 0);
        AppHost.signIn(AppHost.launcher(), "sam", "sam-pass");
        AppHost.policyUpdatesSubscribed(backend, "1001");
        AppHost.fireAlarm("com.fenrirel.edu.ACTION.SERVER_SYNC");
        AppHost.until("the persona policy", () -> settings.getBoolean("wifi_filter_enabled", false) && device.isBlueToothChangeAllowed());

        // a second later the school takes sam out of the persona and tells the device
        Thread.sleep(1100);
        // Removing sam's ID from the first persona's member list means the server no longer gives
        // him that persona.
        backend.store.getAsJsonArray("personas").get(0).getAsJsonObject().getAsJsonArray("personIDs").remove(new JsonPrimitive("1001"));
        backend.push("1001", "{\"event\":\"persona_updated\",\"persona\":\"schoolzone\",\"event_created\":\"" + Backend.date(System.currentTimeMillis()) + "\"}");

        SharedPreferences agent = app.getSharedPreferences("edu", 0);
        // The agent's KEY_TRIGGER_POLICY value losing its eventID is taken as the sign that the
        // reset has finished.
        AppHost.until("each policy to be reset", () -> !agent.getString("KEY_TRIGGER_POLICY", "").contains("eventID"));
        assertFalse(settings.getBoolean("wifi_filter_enabled", true) || device.isBlueToothChangeAllowed());
        // The reset leaves an empty allow list in place of the key, so the null default would fail
        // here.
        assertTrue(settings.getStringSet("wifi_allow_list", null).isEmpty());
        assertTrue(AppHost.devicePolicyManager().getCameraDisabled(new ComponentName(app, EduAdmin.class)));
        // Password quality goes back to PASSWORD_QUALITY_UNSPECIFIED along with the camera being
        // disabled again.
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, AppHost.devicePolicyManager().getPasswordQuality(new ComponentName(app, EduAdmin.class)));
    }
}
