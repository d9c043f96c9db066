/*
 * Checks the due-date label and its popup on What's Next and on the course's assignment list. Each
 * test first changes the default time zone or locale, and some also set due dates in the local
 * backend's store before signing in, so the sync brings them to the device. Rows are bound
 * directly through the list adapters rather than scrolled into view. The due-date label is then
 * clicked, and the popup's lines are read back from the application's latest popup window. The
 * default zone and locale are restored after every test.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import backend.Backend;

/** On a large screen the due date of a What's Next row, given in Pacific time, opens a popup with the device's time
 *  zone, the due date in local time and whether it has passed, each row with its own date. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class DueDatePopupTest {

    /**
     * JUnit makes a new instance for each test method, so this holds the default zone as it was
     * before that test changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    /**
     * Runs after each test, even a failing one, so a Berlin zone or a Japanese locale does not
     * carry over to later tests in the same JVM.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void dueDateInLocalTimeAndPassed() {
        // Berlin is UTC+1 in winter, which gives the local times expected below: 20:05 UTC becomes
        // 09:05 PM and 17:00 UTC becomes 06:00 PM.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Backend backend = AppHost.start();
        // The store is edited while holding its monitor, as the other tests do around store
        // access.
        synchronized (backend.store) {
            // 20:05 UTC is 12:05PM in Pacific standard time (UTC-8), which is the label asserted
            // for this row.
            backend.find("assignments", "assignmentID", "4006").addProperty("due_at", "2026-12-08T20:05:00+0000");
            backend.find("assignments", "assignmentID", "4007").addProperty("due_at", "2099-01-09T17:00:00+0000");
            // An explicit JSON null is stored rather than the property being removed, so this
            // assignment arrives with no due date.
            backend.find("assignments", "assignmentID", "4008").add("due_at", JsonNull.INSTANCE);
        }
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        // Signing in lands on What's Next, so the tab host's current activity is cast to it
        // directly.
        EPWhatsNextActivity next = (EPWhatsNextActivity) tabs.getCurrentActivity();
        ExpandableListView list = next.findViewById(R.id.whatsnext_expandableListView);
        // the group project is bound first, then the discussion
        View group = row(next, list, "Group Project: Unit Design");
        View discussion = row(next, list, "Discuss: When Do You Ask Questions?");
        TextView groupDue = group.findViewById(R.id.duedate_textView);
        // The label stays in Pacific time even though the device zone is Berlin; only the popup
        // converts to local time.
        assertEquals("DUE Dec 08 12:05PM PST", groupDue.getText().toString());

        assertEquals(List.of("Your local time zone : Central European Standard Time", "Due date in local time : 09:05 PM Dec 08,2026",
                "Remaining time : The due date has passed"), popup(groupDue));
        assertEquals(List.of("Your local time zone : Central European Standard Time", "Due date in local time : 06:00 PM Jan 09,2099",
                "Remaining time : The due date has not passed"), popup(discussion.findViewById(R.id.duedate_textView)));

        // in the course, a row view bound again for an assignment without a due date (the quiz) shows no due date
        EPAssignmentListActivity course = AppHost.openCourse(tabs, 3, 0);
        String week2 = "WEEK 2: QUESTIONING AND GROUP WORK";
        // The spinner entry is chosen by its title's index; the wait covers the module loading and
        // the adapter being set.
        course._menuListSpinner.setSelection(course._menuTitleList.indexOf(week2));
        AppHost.until("the module to be listed", () -> course._currentModule != null && week2.equalsIgnoreCase(course._currentModule.title)
                && course._assignmentListView.getAdapter() != null);
        // Each getView call gets the previous call's view as convertView. The adapter therefore
        // reuses one row, and a row with a null dueDate must hide a label that an earlier row made
        // visible. The assertion message is the title, so a failure names the row.
        View recycled = null;
        for (int i = 0; i < course._currentAssignments.size(); i++) {
            recycled = course._assignmentListView.getAdapter().getView(i, recycled, course._assignmentListView);
            assertEquals(course._currentAssignments.get(i).title, course._currentAssignments.get(i).dueDate != null,
                    recycled.findViewById(R.id.duedate_textView).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void aDueTimeLaterTodayHasNotPassed() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Backend backend = AppHost.start();
        // Writes times the way the due_at values above are written: UTC with a numeric offset such
        // as +0000.
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        synchronized (backend.store) {
            // The due time is 30 * 60 * 1000 = 1,800,000 ms after now, so it is still in the
            // future while the test runs.
            backend.find("assignments", "assignmentID", "4006").addProperty("due_at", server.format(new Date(System.currentTimeMillis() + 30 * 60 * 1000)));
        }
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        EPWhatsNextActivity next = (EPWhatsNextActivity) tabs.getCurrentActivity();
        View group = row(next, next.findViewById(R.id.whatsnext_expandableListView), "Group Project: Unit Design");
        // Index 2 is the third popup line, the remaining-time line.
        assertEquals("Remaining time : The due date has not passed", popup(group.findViewById(R.id.duedate_textView)).get(2));
        // and in the course's assignment list
        group = courseRow(AppHost.openCourse(tabs, 3, 0), "Group Project: Unit Design");
        assertEquals("Remaining time : The due date has not passed", popup(group.findViewById(R.id.duedate_textView)).get(2));
    }

    @Test
    public void aCourseRowDueDateInAJapaneseLocaleOpensNoPopupAndDoesNotCrash() {
        // the label's "AM"/"PM" is not what the Japanese locale reads back
        Locale.setDefault(Locale.JAPAN);
        AppHost.start();
        // The course row's label is clicked while the Japanese locale is the default.
        View group = courseRow(AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0), "Group Project: Unit Design");
        group.findViewById(R.id.duedate_textView).performClick();
        // Passes only if the click created no popup window and threw nothing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /**
     * Selects week 2, waits for its assignments, then binds a fresh row for the first assignment
     * with the given title. The loop has no bound, so a title that is not listed ends in an
     * IndexOutOfBoundsException from get.
     */
    private static View courseRow(EPAssignmentListActivity course, String title) {
        String week2 = "WEEK 2: QUESTIONING AND GROUP WORK";
        course._menuListSpinner.setSelection(course._menuTitleList.indexOf(week2));
        AppHost.until("the module to be listed", () -> course._currentModule != null && week2.equalsIgnoreCase(course._currentModule.title)
                && course._assignmentListView.getAdapter() != null);
        for (int i = 0; ; i++) {
            if (course._currentAssignments.get(i).title.equals(title)) return course._assignmentListView.getAdapter().getView(i, null, course._assignmentListView);
        }
    }

    /**
     * The group position is the index of "WEEK2" in _binsTitle, and the child position is the
     * index of the title in that bin's list. The child view is bound with no convertView, so it is
     * a fresh view.
     */
    private static View row(EPWhatsNextActivity next, ExpandableListView list, String title) {
        int week2 = next._binsTitle.indexOf("WEEK2");
        for (int i = 0; ; i++) {
            if (next._binsData.get("WEEK2").get(i).title.equals(title)) return list.getExpandableListAdapter().getChildView(week2, i, false, null, list);
        }
    }

    /**
     * Each adapter line becomes its left text and right text joined by ": ". The result is
     * compared with strings such as "Your local time zone : ...".
     */
    private static List<String> popup(View dueDate) {
        dueDate.performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView lines = content.findViewById(R.id.downarrow_listView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            View line = lines.getAdapter().getView(i, null, lines);
            shown.add(((TextView) line.findViewById(R.id.left_textView)).getText() + ": " + ((TextView) line.findViewById(R.id.right_textView)).getText());
        }
        return shown;
    }
}
