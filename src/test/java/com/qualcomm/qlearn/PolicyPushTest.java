/*
 * Signs a student in behind the licence check, subscribes person 1001 to policy updates, and
 * checks three changes as they reach the device. A teacher's wifi restriction sent with a PUT
 * lands in the device's preferences. A force command expiring half an hour ahead turns multi-user
 * off. A lock event pushed straight to the person locks the keyguard and sets its password on the
 * device policy manager. Each step is awaited with AppHost.until, since the changes arrive after
 * the requests return.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenrirel.edu.managementagent.EduDateUtils;
import com.fenrirel.edu.managementagent.knox.KnoxServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

import backend.Backend;

/** Policy updates and remote commands pushed over socket.io are applied: the teacher's new wifi list, the teacher's
 *  force into school mode, and a lock sent from the school's console. */
@RunWith(RobolectricTestRunner.class)
public class PolicyPushTest {

    @Test
    public void pushedWifiListSchoolModeAndLockReachTheDevice() throws Exception {
        Backend backend = AppHost.start();
        AppHost.behindLicenceCheck();
        Application app = RuntimeEnvironment.getApplication();
        KnoxServiceImpl device = new KnoxServiceImpl(app);
        SharedPreferences settings = app.getSharedPreferences("knox_device", 0);
        AppHost.signIn(AppHost.launcher(), "sam", "sam-pass");
        AppHost.policyUpdatesSubscribed(backend, "1001");
        // Multi-user is allowed before any push, which is the baseline for the force command
        // below.
        assertTrue(device.isMultiUserAllowed());

        // Token for person 2001, who sends the restriction and the command.
        String ian = backend.issueToken("2001");
        AppHost.send("PUT", ian, "/api/personas/schoolzone/modes/default/restrictions/wifi", "{\"enabled\":true,\"allowed_wifis\":[\"Gym\"]}");
        AppHost.until("the teacher's wifi list", () -> Collections.singleton("Gym").equals(settings.getStringSet("wifi_allow_list", null)));

        // 30 * 60000L is 1,800,000 ms, so the expiry lies half an hour after now.
        String inHalfAnHour = EduDateUtils.toString(new Date(System.currentTimeMillis() + 30 * 60000L));
        AppHost.send("POST", ian, "/api/personas/schoolzone/remotecommand", "{\"command\":\"force\",\"data\":{\"expires\":\"" + inHalfAnHour + "\"},\"personID\":\"1001\"}");
        AppHost.until("school mode", () -> !device.isMultiUserAllowed());

        // The lock is pushed straight to person 1001 with a creation time of now, not sent through
        // an API route.
        backend.push("1001", "{\"event\":\"persona_remotecommand\",\"event_created\":\"" + Backend.date(System.currentTimeMillis())
                + "\",\"data\":{\"command\":\"lock\",\"data\":{\"password\":\"2468\"}}}");
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        AppHost.until("the lock", keyguard::isKeyguardLocked);
        // The password from the pushed data must be the one set on the device policy manager.
        assertEquals("2468", shadowOf(AppHost.devicePolicyManager()).getLastSetPassword());
    }
}
