/*
 * Drives the login screen on a device flagged as school-zone through its device-admin request and
 * its licence request, then checks that sign-in still proceeds. AppHost sets up the backend and
 * the device state. The activity controller's pause/resume cycle moves the screen from the admin
 * step to the licence step. Idling the main looper lets the licence reply land and close the
 * loading dialog. The checks read back the started intents, services and preferences that the
 * refused licence leaves behind.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fenrirel.edu.managementagent.EduAdmin;
import com.fenrirel.edu.managementagent.EduServiceFactory;
import com.qualcomm.qlearn.service.EduAuthenticationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** On a school-zone device the login screen asks for device admin, then for the Knox licence, which the licence
 *  server refuses; the licence stays unaccepted, no agent service starts, and login still works. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @Test
    public void deviceAdminThenRefusedLicenceAndLoginGoesOn() {
        Backend backend = AppHost.start();
        // The admin request has already been started when setup returns, so the school-zone flag
        // must be set before the activity is built.
        AppHost.schoolZoneDevice();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<EPLoginActivity> screen = Robolectric.buildActivity(EPLoginActivity.class).setup();
        EPLoginActivity login = screen.get();
        assertTrue(EduServiceFactory.getInstance(app).isSchoolZoneDevice());

        // getNextStartedActivityForResult takes the request that the screen started for a result
        // during setup.
        Intent admin = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        ComponentName eduAdmin = admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(EduAdmin.class.getName(), eduAdmin.getClassName());

        // the user activates the admin and comes back to the login screen, which now asks for the licence
        shadowOf(AppHost.devicePolicyManager()).setActiveAdmin(eduAdmin);
        // Pausing and resuming replays the return from the admin screen; on resume the screen sees
        // the active admin and asks for the licence behind a loading dialog.
        screen.pause().resume();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading...", shadowOf(loading).getMessage());
        // Running the queued main-thread work lets the licence reply arrive, which is what
        // dismisses the dialog checked next.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(loading.isShowing());
        assertFalse(EduServiceFactory.getInstance(app).getUserManager().isKnoxLicenseAccepted());
        // peekNextStartedService is null only when the application recorded no service start at
        // all.
        assertNull("no agent service starts without a licence", shadowOf(app).peekNextStartedService());
        assertFalse("no home-screen shortcut", app.getSharedPreferences("knox_device", 0).contains("home_screen_shortcuts"));

        // Sign-in runs on the same screen instance after the refusal. The policy-update call for
        // person 1001 comes before the auth service type and the next screen are checked.
        AppHost.signIn(login, "sam", "sam-pass");
        AppHost.policyUpdatesSubscribed(backend, "1001");
        assertTrue(EPApplication.authService() instanceof EduAuthenticationService);
        AppHost.next(login, EPLoginProgressActivity.class);
        // Checked after the next screen opened, so the login request has already been recorded by
        // the backend.
        assertTrue(backend.requests().contains("POST /api/auth/login"));
    }
}
