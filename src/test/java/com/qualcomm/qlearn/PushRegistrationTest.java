package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualcomm.qlearn.helper.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import backend.Backend;

/** The tab screen registers the device for pushes and hands the registration id to the server; later starts send it again. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void tabsRegisterTheDeviceAndResendTheStoredId() {
        AppHost.signedInAndSynced("sam", "sam-pass");
        AppHost.until("the registration to reach the server", () -> backend.array("pushDevices").size() == 1);
        JsonObject device = backend.array("pushDevices").get(0).getAsJsonObject();
        assertEquals("1001", device.get("personID").getAsString());
        assertEquals(Utilities.getObjFrmShared("deviceId"), device.get("device_id").getAsString());
        String registrationId = device.get("registration_id").getAsString();
        assertTrue(registrationId.startsWith("com.qualcomm.qlearn:"));

        // The next start of the tabs (a later sign-in goes straight there) sends the stored id, not a new one.
        EPLoginActivity login = AppHost.launcher();
        AppHost.signIn(login, "sam", "sam-pass");
        AppHost.next(login, TabEmpowerActivity.class);
        AppHost.until("the stored id to be sent again",
                () -> Collections.frequency(backend.requests(), "POST /api/pushnotifications/register") == 2);
        JsonArray devices = backend.array("pushDevices");
        assertEquals(1, devices.size());
        assertEquals(registrationId, devices.get(0).getAsJsonObject().get("registration_id").getAsString());
    }
}
