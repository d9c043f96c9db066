/*
 * A manager account opens the school-mode schedule from the settings menu's Tools dialog and waits
 * until the schedule list shows the persona's school year and weekly days. It sets Saturday to
 * 09:00 to 12:00 through the day dialog and two time pickers, then saves. The checks read the
 * backend's persona: its first calendar trigger holds the new Saturday entry, the device's default
 * time zone ID and the same eventID. Group 0 of the list holds the year's start and end buttons
 * and group 1 the day rows, read through the adapter's child views.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import backend.Backend;

/** A school-zone manager opens the school-mode schedule from Tools, sees the school year and days of the class's
 *  persona, adds Saturday morning and saves it to the server, in the school's (the device's) time zone. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleScreenTest {

    @Test
    public void teacherAddsSaturdayMorningToTheSchedule() {
        Backend backend = AppHost.start();
        Activity screen = AppHost.signedInAndSynced("ian", "ian-pass").getCurrentActivity();
        AppHost.settingsMenu(screen, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.schoolzone_schedule_button).performClick();
        EPSchoolModeScheduleActivity schedule = AppHost.next(screen, EPSchoolModeScheduleActivity.class);
        ExpandableListView list = (ExpandableListView) schedule.findViewById(R.id.expandable_list_view);

        // The schedule is filled after it has been fetched, so the test polls until the year's
        // start date appears on its button.
        AppHost.until("the schedule", () -> "2026-09-01".equals(((Button) child(list, 0).findViewById(R.id.start_button)).getText().toString()));
        assertEquals("2027-06-30", ((Button) child(list, 0).findViewById(R.id.end_button)).getText().toString());
        // Day rows start at Sunday, so index 1 is Monday and index 6 is Saturday.
        assertEquals("Monday 08:00:00 15:00:00", day(list, 1));
        // A day with no times shows "none" as its start and an empty end, which leaves the
        // trailing space.
        assertEquals("Saturday none ", day(list, 6));

        ((ViewGroup) child(list, 1)).getChildAt(6).performClick();
        // Tapping the Saturday row opens the day dialog, which becomes the latest dialog.
        Dialog saturday = ShadowDialog.getLatestDialog();
        pickTime(saturday, R.id.change_start_button, 9);
        pickTime(saturday, R.id.change_end_button, 12);
        saturday.findViewById(R.id.save_button).performClick();
        // The list shows the new times as soon as the day dialog is saved, before anything is sent
        // to the server.
        assertEquals("Saturday 09:00:00 12:00:00", day(list, 6));
        schedule.findViewById(R.id.button_save).performClick();

        // The wait below polls this live backend object, which changes once the save request
        // arrives.
        JsonObject persona = backend.store.getAsJsonArray("personas").get(0).getAsJsonObject();
        // The wait ends when the first calendar trigger holds six day entries; the new Saturday
        // entry is the last, at index 5.
        AppHost.until("the schedule to reach the server", () -> persona.getAsJsonArray("autoswitchevents").get(0).getAsJsonObject()
                .getAsJsonObject("triggers").getAsJsonArray("calendar").get(0).getAsJsonObject().getAsJsonArray("dow").size() == 6);
        JsonObject calendar = persona.getAsJsonArray("autoswitchevents").get(0).getAsJsonObject().getAsJsonObject("triggers")
                .getAsJsonArray("calendar").get(0).getAsJsonObject();
        // Days are sent as two-letter abbreviations with times including seconds.
        assertEquals("{\"day\":\"Sa\",\"fromTime\":\"09:00:00\",\"toTime\":\"12:00:00\"}", calendar.getAsJsonArray("dow").get(5).toString());
        // The calendar carries the device's default time zone ID, which is taken as the school's
        // zone.
        assertEquals(TimeZone.getDefault().getID(), calendar.get("timezoneID").getAsString());
        // The save keeps the existing event's ID.
        assertEquals("8701", persona.getAsJsonArray("autoswitchevents").get(0).getAsJsonObject().get("eventID").getAsString());
    }

    private static android.view.View child(ExpandableListView list, int group) {
        // Builds a fresh child view with no view to reuse, so each read reflects the adapter's
        // current data.
        return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
    }

    private static String day(ExpandableListView list, int index) {
        // Joins a day row's name, start and end labels with single spaces, as in "Monday 08:00:00
        // 15:00:00".
        ViewGroup entry = (ViewGroup) ((ViewGroup) child(list, 1)).getChildAt(index);
        return ((TextView) entry.findViewById(R.id.day_of_week)).getText() + " " + ((TextView) entry.findViewById(R.id.start_time)).getText()
                + " " + ((TextView) entry.findViewById(R.id.end_time)).getText();
    }

    /** Opens the time picker with the button and sets the hour (on the full hour). */
    private static void pickTime(Dialog day, int button, int hour) {
        day.findViewById(button).performClick();
        // The button opens a TimePickerDialog; the positive button applies the time set by
        // updateTime.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
