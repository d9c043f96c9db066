/*
 * Opens the phone layout of the miscellaneous settings and fills in the folder and address fields.
 * It then flips the visibility box, turns on calendar sync, picks an alert hour from a dialog
 * fragment and waits for the backend's copy of the student's record to carry the new account
 * details. A calendar content provider from CalendarSyncTest is registered under the calendar
 * authority first, so calendar access from these settings has a provider to reach.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** A student sets the Drive folder, the Gmail address and its visibility, turns on calendar sync and picks the
 *  calendar alert hour; Done sends the Google account details to the server. */
@RunWith(RobolectricTestRunner.class)
public class MiscSettingsTest {

    @Test
    public void driveGmailAndCalendarSettings() {
        Backend backend = AppHost.start();
        // Registered before the settings screen opens.
        Robolectric.setupContentProvider(CalendarSyncTest.HostCalendar.class, "com.android.calendar");
        EPSettingsActivity settings = AppHost.settingsScreen("sam", "sam-pass");
        settings.findViewById(R.id.miscellaneous).performClick();
        EPSettingsMiscellaneousActivityForPhone misc = AppHost.next(settings, EPSettingsMiscellaneousActivityForPhone.class);
        Button alertTime = (Button) misc.findViewById(R.id.button_calendar_alert_time);
        assertFalse("the alert hour waits for calendar sync", alertTime.isEnabled());

        ((EditText) misc.findViewById(R.id.edittext_gdrive_folder)).setText("Lesson Plans");
        ((EditText) misc.findViewById(R.id.edittext_gmail_address)).setText("sam.student@gmail.example");
        CheckBox visible = (CheckBox) misc.findViewById(R.id.checkbox_gmail_visible);
        // Flipped from whatever state it starts in, and the result kept, so the check below holds
        // for either default.
        visible.setChecked(!visible.isChecked());
        boolean gmailVisible = visible.isChecked();
        CheckBox calendar = (CheckBox) misc.findViewById(R.id.checkbox_calendar_events);
        // performClick rather than setChecked, so the click handler runs and enables the
        // alert-hour button.
        calendar.performClick();
        assertTrue(calendar.isChecked());

        assertTrue(alertTime.isEnabled());
        // 9AM is the alert hour shown before any choice.
        assertEquals("9AM", alertTime.getText().toString());
        alertTime.performClick();
        // Running the pending work lets the dialog fragment be added, so it can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog hours = (AlertDialog) ((DialogFragment) misc.getFragmentManager().findFragmentByTag("EPCalendarAlertTimeDialogFragment")).getDialog();
        shadowOf(hours).clickOnItem(6);
        // The choice takes effect only when the positive button confirms it.
        hours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7AM", alertTime.getText().toString());

        misc.findViewById(R.id.button_done).performClick();
        // The whole record's text is polled for the space-free folder name as the sign that Done's
        // request was stored.
        AppHost.until("the Google account details to reach the server", () -> backend.user("1001").toString().contains("LessonPlans"));
        JsonObject google = backend.user("1001").getAsJsonObject("google_account_info");
        assertEquals("sam.student@gmail.example", google.get("username").getAsString());
        assertEquals("the folder name loses its spaces", "LessonPlans", google.get("drive_folder").getAsString());
        // Compared with the value the box ended on rather than a constant, to match the toggle
        // above.
        assertEquals(gmailVisible, google.get("gmailVisible").getAsBoolean());
    }
}
