/*
 * Turns off the grade and blog e-mail checkboxes before either request is sent, then runs the two
 * queued requests one at a time. After each request it checks the server's settings row. After the
 * first it also checks that the local database still has the blog change, and at the end it checks
 * that the local copy is no longer marked modified.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** A student turns off the grade and blog e-mails in the e-mail notification settings, and the server keeps the changes. */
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

        // the blog e-mails are turned off too before the first change's reply: that reply leaves both in the database
        List<Runnable> requests = new ArrayList<>();
        // Queues AsyncTask bodies instead of running them, so both clicks are made before any
        // reply arrives.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        grades.performClick();
        email.findViewById(R.id.checkbox_email_blogs).performClick();
        // Resets the executor so that later tasks run normally; the two queued requests are then
        // run by hand in order.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Only the first request runs, so its reply arrives while the blog change is still unsent.
        requests.get(0).run();
        AppHost.until("the setting to reach the server", () -> !backend.find("settings", "personID", "1001").get("notify_email_grade").getAsBoolean());
        assertFalse("blog e-mails on again in the database", EPApplication.dbHelper().getLoginUser().getSettings().notifyEmailBlogs);
        requests.get(1).run();
        AppHost.until("the second to reach the server", () -> !backend.find("settings", "personID", "1001").get("notify_email_blog").getAsBoolean());
        JsonObject stored = backend.find("settings", "personID", "1001");
        // Settings the test did not touch stay on at the server.
        assertTrue(stored.get("notify_email_grade_comment").getAsBoolean() && stored.get("notify_gcm_grade").getAsBoolean());
        AppHost.until("the change to be marked saved", () -> !EPApplication.dbHelper().getLoginUser().getSettings().modified);
    }
}
