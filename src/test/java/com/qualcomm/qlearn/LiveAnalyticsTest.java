/*
 * Checks the instructor's read and time figures on the course list and the assignment list while
 * changes are posted to the backend as another student. setUp gives each test a fresh backend.
 * middleText reads a donut's centre label, and slices counts the non-transparent arcs a row's
 * donut paints on a test canvas. The waits poll until updates land. The read-detail dialog is
 * found by its fragment tag, and its rows are read from the adapter wrapped under the list's
 * headers.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.qualcomm.qlearn.view.DonutView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;

/** An instructor's course list shows the EEC read state and time spent, updated live over socket.io when a student
 *  reads and spends time, and the donut opens the read detail. */
@RunWith(RobolectricTestRunner.class)
public class LiveAnalyticsTest {

    /**
     * Set by setUp before each test; used to issue tokens, check subscriptions and edit the stored
     * fixtures.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void courseDonutFollowsWhatStudentsReadAndSpend() throws Exception {
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("ian", "ian-pass");
        // Index 2 is the course list on the instructor's tab set, which has no Grades tab.
        tabs.getTabHost().setCurrentTab(2);
        EPCourseListActivity courses = (EPCourseListActivity) tabs.getLocalActivityManager().getCurrentActivity();
        ListView list = courses.findViewById(R.id.courses_listView);
        // 0s is the centre label before any time is spent. backend.watched("301") makes sure
        // section 301 is subscribed before the events are posted, so the push is not missed.
        AppHost.until("the course figures and the subscription", () -> middleText(list).equals("0s") && backend.watched("301"));

        // stella, on her own device, reads an assignment of the course and spends 90 seconds on it
        String stella = backend.issueToken("1002");
        AppHost.send("POST", stella, "/api/assignments/4001/read", "{\"read\":true}");
        AppHost.send("POST", stella, "/api/events/mobile", "{\"category\":\"Assignment\",\"action\":\"timespent\",\"data\":"
                + "{\"duration\":\"90\",\"assignmentID\":\"4001\",\"sectionID\":\"301\"}}");
        // 90 seconds shows as 1.5m (90 / 60 = 1.5) once the pushed update reaches the list.
        AppHost.until("the pushed time spent", () -> middleText(list).equals("1.5m"));

        donut(list).performClick();
        AppHost.until("the read detail", () -> courses.getFragmentManager().findFragmentByTag("readdetail") != null);
        ListView details = ((DialogFragment) courses.getFragmentManager().findFragmentByTag("readdetail")).getView().findViewById(R.id.list);
        // The list wraps its adapter with header views, so the data rows come from the wrapped
        // adapter.
        ListAdapter rows = ((HeaderViewListAdapter) details.getAdapter()).getWrappedAdapter();
        assertEquals(3, rows.getCount());
        View total = rows.getView(0, null, details);
        assertEquals("1", ((TextView) total.findViewById(R.id.read)).getText().toString());
        // The totals row counts one reader, the student who posted the read above.
        assertEquals("21", ((TextView) total.findViewById(R.id.unread)).getText().toString());
    }

    @Test
    public void assignmentDetailShowsWhoRead() throws Exception {
        // stella has read an assignment of the course and reported no time on it
        AppHost.send("POST", backend.issueToken("1002"), "/api/assignments/4001/read", "{\"read\":true}");
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("ian", "ian-pass"), 2, 0);
        // _menuTitleList holds the module titles in upper case; the spinner is moved to week 1 by
        // that index.
        course._menuListSpinner.setSelection(course._menuTitleList.indexOf("WEEK 1: PLANNING A LESSON"));
        ListView list = course._assignmentListView;
        // the figures come in the order asked for, so the last row's average comes after the first row's detail
        AppHost.until("the figures of the module", () -> course._currentModule != null && "Week 1: Planning a Lesson".equals(course._currentModule.title)
                && list.getAdapter() != null && middleText(list.getAdapter().getView(4, null, list)).equals("0s"));

        // Row 0 is built off-screen and its donut clicked; the detail opens as a dialog fragment
        // tagged readdetail.
        list.getAdapter().getView(0, null, list).findViewById(R.id.donut_chart).performClick();
        AppHost.until("the read detail", () -> course.getFragmentManager().findFragmentByTag("readdetail") != null);
        ListView details = ((DialogFragment) course.getFragmentManager().findFragmentByTag("readdetail")).getView().findViewById(R.id.list);
        ListAdapter rows = ((HeaderViewListAdapter) details.getAdapter()).getWrappedAdapter();
        assertEquals(3, rows.getCount());
        // Row 0 is the totals row, so only rows from 1 on name a student.
        for (int i = 1; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, details);
            boolean stella = ((TextView) row.findViewById(R.id.studentName)).getText().toString().startsWith("Stella");
            // A green bullet marks the student who read and red marks the others. The drawable is
            // identified through its source resource id, read via the shadow.
            assertEquals(stella ? R.drawable.circle_green : R.drawable.circle_red,
                    shadowOf(row.findViewById(R.id.bullet).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void courseRowWithoutReadStateShowsNoSlicesOfAnotherCourse() {
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("ian", "ian-pass");
        // EEC gives no figures of the second course
        synchronized (backend.store) {
            // Done after sign-in but before the course tab opens, so the course list loads against
            // the changed fixture.
            backend.find("sections", "sectionID", "302").getAsJsonArray("instructors").remove(new JsonPrimitive("2001"));
        }
        tabs.getTabHost().setCurrentTab(2);
        EPCourseListActivity courses = (EPCourseListActivity) tabs.getLocalActivityManager().getCurrentActivity();
        ListView list = courses.findViewById(R.id.courses_listView);
        // slices above 0 proves the first row really drew coloured arcs, so the zero below comes
        // from rebinding and not from a donut that never draws.
        AppHost.until("the first course's figures", () -> middleText(list).equals("0s") && slices(list.getChildAt(0)) > 0);

        // the first row's view bound again for the second course
        View row = list.getAdapter().getView(1, list.getChildAt(0), list);
        // N/A is the centre label for a course with no figures.
        assertEquals("N/A", middleText(row));
        assertEquals(0, slices(row));
    }

    /** The coloured slices the row's donut draws once its animation has run. */
    private static int slices(View row) {
        // Advancing the main looper two seconds runs the donut's animation to its end, so the draw
        // does not catch the arcs partway.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The shadow canvas records the arcs drawn, so a small bitmap is enough to draw onto.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        row.findViewById(R.id.piegraph).draw(canvas);
        int coloured = 0;
        for (int i = 0; i < shadowOf(canvas).getArcPaintHistoryCount(); i++) {
            // Only arcs whose paint has alpha above 0 are counted; fully transparent arcs the view
            // draws are skipped.
            if (Color.alpha(shadowOf(canvas).getDrawnArc(i).paint.getColor()) > 0) coloured++;
        }
        return coloured;
    }

    private static DonutView donut(ListView list) {
        // Takes the first laid-out row only; the waits make sure rows exist before this is called.
        return (DonutView) list.getChildAt(0).findViewById(R.id.donut_chart);
    }

    private static String middleText(ListView list) {
        // Returns an empty string while the list has no rows yet, so the polling waits do not fail
        // before the first row appears.
        if (list.getChildCount() == 0) return "";
        return middleText(list.getChildAt(0));
    }

    private static String middleText(View row) {
        // The centre label is looked up inside the donut view rather than directly in the row.
        return ((TextView) row.findViewById(R.id.donut_chart).findViewById(R.id.middleTextTop)).getText().toString();
    }
}
