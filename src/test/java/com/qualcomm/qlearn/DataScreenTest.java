/*
 * Signs in as the instructor ian, opens the data screen from the settings menu, and reads its
 * table row by row as text. It checks per-student totals of time spent, then switches the
 * data-type spinner and checks the data used.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A school-zone manager's data screen shows each student's time spent, then data used, per month up to today, from
 *  what the students' devices reported. */
@RunWith(RobolectricTestRunner.class)
public class DataScreenTest {

    @Test
    public void teacherSeesEachStudentsTimeAndDataThisMonth() {
        AppHost.start();
        Activity screen = AppHost.signedInAndSynced("ian", "ian-pass").getCurrentActivity();
        AppHost.settingsMenu(screen, 3);
        EPDataActivity data = AppHost.next(screen, EPDataActivity.class);
        TableLayout table = (TableLayout) data.findViewById(R.id.tableData);

        // Four rows: the students at 1 and 2 and Total at 3.
        AppHost.until("the time spent", () -> table.getChildCount() == 4);
        assertEquals("Sam Student 300.0 300.0", row(table, 1));
        assertEquals("Stella Student 0.0 0.0", row(table, 2));
        // the Total row's name and its values are no drill-down
        ((ViewGroup) table.getChildAt(3)).getChildAt(0).performClick();
        ((ViewGroup) table.getChildAt(3)).getChildAt(1).performClick();
        assertEquals("Total 300.0 300.0", row(table, 3));

        Spinner datatype = (Spinner) data.findViewById(R.id.datatype);
        // onItemSelected is called directly with position 1, the data-used entry, instead of going
        // through the spinner's own selection.
        data.onItemSelected(datatype, null, 1, 1);
        // The table refills asynchronously, so the wait looks for the " MB" suffix. Without it the
        // old time rows would pass.
        AppHost.until("the data used", () -> table.getChildCount() > 1 && row(table, 1).endsWith(" MB"));
        assertEquals("Sam Student 65.0 MB 65.0 MB", row(table, 1));
    }

    /**
     * Joins the cell texts with single spaces. A name cell and two value cells give, for example,
     * "Sam Student 300.0 300.0".
     */
    private static String row(TableLayout table, int index) {
        ViewGroup row = (ViewGroup) table.getChildAt(index);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) text.append(i > 0 ? " " : "").append(((TextView) row.getChildAt(i)).getText());
        return text.toString();
    }
}
