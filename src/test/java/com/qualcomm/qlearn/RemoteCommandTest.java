/*
 * Sends remote commands to the policy service in the form the server pushes them and checks their
 * effects on the device. It reads those effects through the device-policy shadow, the device
 * settings preferences and the device service wrapper. A single test first signs in and waits
 * until the policies have been applied. It then feeds each command to
 * EduPolicyService.handleMessage and idles the main looper so the effects land before the next
 * assertion. Command times are offsets in seconds from the test start, which lets the force
 * commands show that an older command is passed over. A UDP socket on port 10001 collects the
 * notices sent to the support app.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;

import com.fenrirel.edu.managementagent.AlarmService;
import com.fenrirel.edu.managementagent.EduAdmin;
import com.fenrirel.edu.managementagent.EduDateUtils;
import com.fenrirel.edu.managementagent.knox.KnoxServiceImpl;
import com.qualcomm.qlearn.service.EduPolicyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Backend;

/** What each pushed remote command does to the device, and when a forced mode is not taken (an expiry less
 *  than two minutes away, or a command older than the last one); the support app is told of school mode and of revoke_ALL. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The base time for every command's creation time and expiry.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void eachRemoteCommandActsOnTheDevice() throws Exception {
        // Bound before the host starts so no notice is sent to a closed port; the 10-second
        // timeout makes receive fail instead of hanging.
        DatagramSocket supportApp = new DatagramSocket(10001);
        supportApp.setSoTimeout(10000);
        Backend backend = AppHost.start();
        AppHost.behindLicenceCheck();
        KnoxServiceImpl device = new KnoxServiceImpl(app);
        SharedPreferences settings = app.getSharedPreferences("knox_device", 0);
        AppHost.signIn(AppHost.launcher(), "sam", "sam-pass");
        AppHost.policyUpdatesSubscribed(backend, "1001");
        // The multi_user_allowed key is used as the sign that the first policy set has been
        // applied.
        AppHost.until("EduService to apply the policies", () -> settings.contains("multi_user_allowed"));

        command("passwordreset", "{\"password\":\"1357\"}", 0);
        // A password reset sets the device password and flags a password change as enforced.
        assertEquals("1357", shadowOf(AppHost.devicePolicyManager()).getLastSetPassword());
        assertTrue(settings.getBoolean("password_change_enforced", false));
        command("erase", null, 0);
        // Erase asks the device-policy manager for a wipe, counted once.
        assertEquals(1, shadowOf(AppHost.devicePolicyManager()).getWipeCalledTimes());
        command("enable_upgrade", null, 0);
        assertTrue(settings.getBoolean("unknown_source_allowed", false));
        command("disable_upgrade", null, 0);
        assertFalse(settings.getBoolean("unknown_source_allowed", true));
        command("enable_playstore", null, 0);
        assertTrue(settings.getBoolean("android_market_enabled", false));
        command("disable_playstore", null, 0);
        assertFalse(settings.getBoolean("android_market_enabled", true));

        // Sent at second 1 with an expiry 60 s away; that is under two minutes, so multi-user
        // stays allowed.
        command("force", expires(60000L), 1);
        assertTrue("an expiry within two minutes forces nothing", device.isMultiUserAllowed());
        // Sent at second 2 with 30 minutes left, so school mode is forced and multi-user is
        // disallowed.
        command("force", expires(30 * 60000L), 2);
        assertFalse(device.isMultiUserAllowed());
        // Created at second 1, earlier than the second-2 command already taken, so it is ignored.
        command("force_revoke", expires(30 * 60000L), 1);
        assertFalse("an older command is passed over", device.isMultiUserAllowed());
        // Created at second 3, newer than the last command, so the revoke is taken and multi-user
        // is allowed again.
        command("force_revoke", expires(30 * 60000L), 3);
        assertTrue(device.isMultiUserAllowed());

        // The analytics alarm is fired first; the wait below ends only once the backend has logged
        // the events POST.
        AppHost.fireAlarm(AlarmService.ANALYTIC_EVENT_ACTION);
        command("analytics", null, 0);
        AppHost.until("the analytics to be pushed", () -> backend.requests().contains("POST /api/events/mobile"));

        command("revoke", null, 0);
        // Revoke lifts developer mode, Bluetooth, USB storage, the Wi-Fi filter and the camera
        // block, but leaves the support app's admin non-removable.
        assertTrue(settings.getBoolean("developer_mode_allowed", false) && device.isBlueToothChangeAllowed() && settings.getBoolean("usb_storage_allowed", false));
        assertFalse(settings.getBoolean("wifi_filter_enabled", true) || AppHost.devicePolicyManager().getCameraDisabled(new ComponentName(app, EduAdmin.class)));
        assertFalse(settings.getBoolean("admin_removable_com.fenrirel.edu.support", false));
        command("revoke_ALL", null, 0);
        // Only revoke_ALL also makes the support app's device admin removable.
        assertTrue(settings.getBoolean("admin_removable_com.fenrirel.edu.support", false));
        List<String> notices = new ArrayList<>();
        // Collects datagrams until REVOKE:true arrives; each receive is bounded by the socket
        // timeout, and payloads longer than 64 bytes are cut off.
        while (!notices.contains("REVOKE:true")) {
            DatagramPacket notice = new DatagramPacket(new byte[64], 64);
            supportApp.receive(notice);
            notices.add(new String(notice.getData(), 0, notice.getLength(), "UTF-8"));
        }
        supportApp.close();
        // The school-mode notices from the force commands arrive before the revoke notice, so both
        // states must be among those collected.
        assertTrue(notices.toString(), notices.contains("SCHOOLMODE:true") && notices.contains("SCHOOLMODE:false"));
    }

    private String expires(long in) {
        // Builds the expiry as JSON in EduDateUtils' date format, `in` milliseconds after the test
        // start.
        return "{\"expires\":\"" + EduDateUtils.toString(new Date(now + in)) + "\"}";
    }

    /** The command as the server pushes it, created the given number of seconds after the test began. */
    private void command(String command, String data, int second) {
        // The inner data field is left out when data is null. Example: second 3 gives an
        // event_created of now + 3000 ms.
        String message = "{\"event\":\"persona_remotecommand\",\"event_created\":\"" + Backend.date(now + second * 1000L)
                + "\",\"data\":{\"command\":\"" + command + "\"" + (data == null ? "" : ",\"data\":" + data) + "}}";
        // handleMessage must accept the message; a false return fails the test at once.
        assertTrue(EduPolicyService.getInstance().handleMessage(message));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
