/*
 * Checks the device-policy side of the update check. After the licence check, the device
 * preferences first record unknown sources as disallowed. Once a student signs in and policy
 * updates are subscribed, an app lookup request reaches the backend, unknown sources become
 * allowed, and an update dialog is shown.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** On a school-zone device the first screen asks HockeySDK for a newer published version; one is found, so the
 *  device policy allows installing it (unknown sources) and the update is offered. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void newerVersionAllowsTheUpgrade() {
        Backend backend = AppHost.start();
        AppHost.behindLicenceCheck();
        Application app = RuntimeEnvironment.getApplication();
        // The device's policy flags live in this preferences file; mode 0 is private mode.
        SharedPreferences device = app.getSharedPreferences("knox_device", 0);
        // Waits for a key that the policy step writes, so the next assertion reads an applied
        // policy and not the default for a missing key.
        AppHost.until("EduService to apply the policies", () -> device.contains("multi_user_allowed"));
        // With a default of true, an absent key makes this assertion fail.
        assertFalse(device.getBoolean("unknown_source_allowed", true));

        AppHost.signedInAndSynced("sam", "sam-pass");
        AppHost.policyUpdatesSubscribed(backend, "1001");
        // With a default of false, the wait ends only once the flag is actually written as true.
        AppHost.until("the update check", () -> device.getBoolean("unknown_source_allowed", false));
        assertTrue(backend.requests().contains("GET /api/2/apps/5c4b0e9d1a2f4e8b9c7d6a5b4c3d2e1f"));
        AppHost.until("the update to be offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Update Available".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }
}
