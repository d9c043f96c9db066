package com.qualcomm.qlearn;

import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** F11: a student turns off the grade e-mails in the e-mail notification settings, and the server keeps the change. */
@RunWith(RobolectricTestRunner.class)
public class EmailSettingsTest {

    @Test
    public void gradeEmailsTurnedOffReachTheServer() {
        Backend backend = AppHost.start();
        EPSettingsActivity settings = AppHost.settingsScreen("sam", "sam-pass");
        settings.findViewById(R.id.email_notifications).performClick();
        EPSettingsEmailActivityForPhone email = AppHost.next(settings, EPSettingsEmailActivityForPhone.class);
        CheckBox grades = (CheckBox) email.findViewById(R.id.checkbox_email_grades);
        assertTrue(grades.isChecked());

        grades.performClick();
        AppHost.until("the setting to reach the server", () -> !backend.find("settings", "personID", "1001").get("notify_email_grade").getAsBoolean());
        JsonObject stored = backend.find("settings", "personID", "1001");
        assertTrue(stored.get("notify_email_grade_comment").getAsBoolean() && stored.get("notify_gcm_grade").getAsBoolean());
        AppHost.until("the change to be marked saved", () -> !EPApplication.dbHelper().getLoginUser().getSettings().modified);
    }
}
