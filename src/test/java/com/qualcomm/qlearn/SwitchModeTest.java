/*
 * Checks the class-wide and the per-student mode switches a teacher can send. The test opens the
 * courses tab and finds the course row whose school-zone controls are visible. It confirms the
 * duration dialog, then reads the remote commands the backend received and compares their type,
 * target and expiry. It then opens the student grid from the same row, selects the first student
 * and sends that student a play-mode command. Both sends are asynchronous, so the size of the
 * command array is polled.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrirel.edu.managementagent.EduDateUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** A teacher switches a class to school mode from its course row, and picks students from the class's grid, which
 *  shows the mode each student's device reported, to let them into play mode. */
@RunWith(RobolectricTestRunner.class)
public class SwitchModeTest {

    @Test
    public void teacherSwitchesTheClassAndThenSingleStudents() {
        Backend backend = AppHost.start();
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("ian", "ian-pass");
        // Tab index 2 is the courses tab; the activity inside the tab host is reached through its
        // local activity manager.
        tabs.getTabHost().setCurrentTab(2);
        Activity courses = tabs.getLocalActivityManager().getCurrentActivity();
        View row = managedRow((ListView) courses.findViewById(R.id.courses_listView));

        row.findViewById(R.id.schoolmode_clickarea).performClick();
        // 45 minutes are typed, so the command's expiry should fall about 45 × 60000 = 2,700,000
        // ms after now.
        confirm(courses, "45");
        JsonArray commands = backend.array("remoteCommands");
        AppHost.until("the class's command to reach the server", () -> commands.size() == 1);
        JsonObject command = commands.get(0).getAsJsonObject();
        assertEquals("force", command.get("command").getAsString());
        assertEquals(301, command.get("sectionID").getAsInt());
        long expires = EduDateUtils.parseDateTime(command.getAsJsonObject("data").get("expires").getAsString()).getTime();
        // One minute of slack covers the time between the app building the command and this check
        // running.
        assertTrue(Math.abs(expires - System.currentTimeMillis() - 45 * 60000L) < 60000L);

        row.findViewById(R.id.schoolmode_student_clickarea).performClick();
        // The student grid opens from the same row, so it lists the class that the class-wide
        // command targeted.
        SchoolZoneManageStudentsActivity students = AppHost.next(courses, SchoolZoneManageStudentsActivity.class);
        GridView grid = (GridView) students.findViewById(R.id.gridView);
        AppHost.until("the class's students", () -> grid.getAdapter().getCount() == 2);
        // modes() renders each cell as name: mode, in adapter order, joined by a comma and a
        // space.
        assertEquals("Sam Student: Personal Mode, Stella Student: School Mode", modes(grid));

        // Clicking position 0 selects the first student before the play-mode button acts, so the
        // resulting command names a person rather than the section.
        grid.performItemClick(null, 0, 0);
        students.findViewById(R.id.playModeButton).performClick();
        confirm(students, "20");
        AppHost.until("sam's command to reach the server", () -> commands.size() == 2);
        command = commands.get(1).getAsJsonObject();
        assertEquals("force_revoke", command.get("command").getAsString());
        assertEquals("1001", command.get("personID").getAsString());
    }

    /** The row of the one course that ian manages the school zone of (section 301): the only one showing the controls. */
    private static View managedRow(ListView list) {
        // Each row is built fresh from the adapter rather than read from the laid-out children, so
        // rows that are off screen are checked too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.layout_schoolzone).getVisibility() == View.VISIBLE) return row;
        }
        // Fails the test when no row shows the controls, rather than returning null.
        throw new AssertionError("no course row with school-zone controls");
    }

    /** Types the duration (minutes) into the switch dialog that the screen shows and taps OK. */
    private static void confirm(Activity screen, String minutes) {
        // Drains queued main-looper work so that the dialog fragment shown by the click is
        // attached and can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag("SwitchModeDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.editText_duration)).setText(minutes);
        // Pressing the positive button is what sends the command, with the typed minutes as its
        // duration.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String modes(GridView grid) {
        StringBuilder modes = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Builds every cell from the adapter, so the result does not depend on which cells are
            // laid out.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (i > 0) modes.append(", ");
            modes.append(((TextView) cell.findViewById(R.id.name)).getText()).append(": ").append(((TextView) cell.findViewById(R.id.mode)).getText());
        }
        return modes.toString();
    }
}
