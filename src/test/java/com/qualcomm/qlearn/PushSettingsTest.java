/*
 * Opens the settings screen, goes to the push notification screen and unticks the reminders
 * checkbox. It waits until the backend's settings for person 1001 have notify_gcm_reminder false,
 * and checks that the other notification flags stay true. It then waits until the local settings
 * are no longer marked modified.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** A student turns off the reminder notifications in the push notification settings, and the server keeps the change. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    @Test
    public void reminderPushesTurnedOffReachTheServer() {
        Backend backend = AppHost.start();
        EPSettingsActivity settings = AppHost.settingsScreen("sam", "sam-pass");
        settings.findViewById(R.id.google_notifications).performClick();
        EPSettingsGoogleActivityForPhone push = AppHost.next(settings, EPSettingsGoogleActivityForPhone.class);
        CheckBox reminders = (CheckBox) push.findViewById(R.id.checkbox_gcm_reminders);
        // Reminders start checked, so the click below turns them off.
        assertTrue(reminders.isChecked());

        reminders.performClick();
        AppHost.until("the setting to reach the server", () -> !backend.find("settings", "personID", "1001").get("notify_gcm_reminder").getAsBoolean());
        JsonObject stored = backend.find("settings", "personID", "1001");
        // Only the reminder flag changes; the email reminder and grade flags keep their values.
        assertTrue(stored.get("notify_email_reminder").getAsBoolean() && stored.get("notify_gcm_grade").getAsBoolean());
        // The local modified flag clears only once the save has been acknowledged.
        AppHost.until("the change to be marked saved", () -> !EPApplication.dbHelper().getLoginUser().getSettings().modified);
    }
}
