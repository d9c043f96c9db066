/*
 * Robolectric tests of the settings screen reached through AppHost.settingsScreen. One test checks
 * the shape of the version, build and cache labels, then clicks each settings row and expects its
 * own screen class. The other turns tenant flags off in the backend store before the screen is
 * built and checks which rows are hidden.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The settings screen opens the email, push, storage and misc settings, shows version, build and cache, and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Backend backend;

    @Before
    public void setUp() {
        // Kept so a test can edit the tenant's app config before the settings screen is created.
        backend = AppHost.start();
    }

    @Test
    public void settingsScreenLeadsToEachSettingsPageAndShowsTheBuild() {
        EPSettingsActivity settings = AppHost.settingsScreen("sam", "sam-pass");

        // Only the shape is checked: the version is any non-empty text, the build is digits, and
        // the cache has one decimal place, such as "Offline cache: 12.5 MB".
        assertTrue(((TextView) settings.findViewById(R.id.settings_version)).getText().toString().matches("Version: .+"));
        assertTrue(((TextView) settings.findViewById(R.id.settings_build)).getText().toString().matches("Build: \\d+"));
        assertTrue(((TextView) settings.findViewById(R.id.settings_cache)).getText().toString().matches("Offline cache: \\d+\\.\\d MB"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_logout).getVisibility());

        // Each click is followed by AppHost.next for the expected class, so each row's target is
        // checked before the next row is clicked.
        settings.findViewById(R.id.email_notifications).performClick();
        AppHost.next(settings, EPSettingsEmailActivityForPhone.class);
        settings.findViewById(R.id.google_notifications).performClick();
        AppHost.next(settings, EPSettingsGoogleActivityForPhone.class);
        settings.findViewById(R.id.storage_settings).performClick();
        AppHost.next(settings, EPStorageSettingsActivity.class);
        settings.findViewById(R.id.miscellaneous).performClick();
        AppHost.next(settings, EPSettingsMiscellaneousActivityForPhone.class);
    }

    @Test
    public void rowsTheTenantTurnsOffAreHidden() {
        // The flags are written into the backend store before settingsScreen runs, so the screen
        // can only see them if it reads the config after this point.
        JsonObject config = backend.store.getAsJsonObject("tenant").getAsJsonObject("app_config").getAsJsonObject("settings");
        config.addProperty("notification_email", false);
        config.addProperty("signout", false);
        EPSettingsActivity settings = AppHost.settingsScreen("sam", "sam-pass");

        // A false flag hides its row as GONE, which keeps no space. A row whose flag is left
        // alone, like push notifications, stays VISIBLE.
        assertEquals(View.GONE, settings.findViewById(R.id.email_notifications).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.button_logout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.google_notifications).getVisibility());
    }
}
