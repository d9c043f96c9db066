/*
 * Signs in the instructor, selects the locked week-3 module in the course's module spinner and
 * confirms the unlock dialog. It then checks both the screen and the backend's stored module. The
 * banner's state is read from the unlock view's layout height, above 0 while locked and 0 once
 * opened, and the module's entry in the menu icon list changes from LOCK to NO.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** The instructor sees the locked module with its banner, confirms the unlock, and the server opens the module. */
@RunWith(RobolectricTestRunner.class)
public class ModuleUnlockTest {

    @Test
    public void instructorUnlocksALockedModule() {
        Backend backend = AppHost.start();
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("ian", "ian-pass"), 2, 0);
        int week3 = course._menuTitleList.indexOf("WEEK 3: ASSESSMENT FOR LEARNING");
        assertEquals("LOCK", course._menuIconList.get(week3));
        course._menuListSpinner.setSelection(week3);
        // The module loads after the selection, so the wait polls for identifier 353, the ID the
        // backend row is looked up by below.
        AppHost.until("week 3", () -> course._currentModule.identifier == 353);
        assertEquals("LOCKED UNTIL: 12:00 AM 6/1/2027", ((TextView) course.findViewById(R.id.unlock_date)).getText().toString());
        assertTrue(course.findViewById(R.id.module_unlock_view).getLayoutParams().height > 0);

        course.findViewById(R.id.unlock_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock Module", shadowOf(confirm).getTitle().toString());
        // In this dialog the confirming action is on the negative button.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        AppHost.until("the module to open", () -> course.findViewById(R.id.module_unlock_view).getLayoutParams().height == 0);
        assertEquals("NO", course._menuIconList.get(week3));
        synchronized (backend.store) {
            // A JSON null unlock_at is how the stored module shows it is open; read under the
            // store's lock.
            assertTrue(backend.find("modules", "moduleID", "353").get("unlock_at").isJsonNull());
        }
    }
}
