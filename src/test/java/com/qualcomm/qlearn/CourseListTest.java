package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The Courses tab lists the sections with instructor, start date, a progress sparkline or, once done, a completion
 *  mark, and the time of the last sync. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {

    @Test
    public void coursesTabShowsEachSectionWithItsProgress() {
        Backend backend = AppHost.start();
        // sam has already read both assignments of Reflective Writing (on another device)
        for (int assignmentID : new int[] {4011, 4012}) {
            JsonObject read = new JsonObject();
            read.addProperty("personID", "1001");
            read.addProperty("assignmentID", assignmentID);
            read.addProperty("read", true);
            backend.array("reads").add(read);
        }
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        tabs.getTabHost().setCurrentTab(3);
        EPCourseListActivity courses = (EPCourseListActivity) tabs.getCurrentActivity();

        ListView list = courses.findViewById(R.id.courses_listView);
        assertEquals(2, list.getAdapter().getCount());
        View practice = list.getAdapter().getView(0, null, list);
        assertEquals("Classroom Practice - CP-101", text(practice, R.id.textview_title));
        assertEquals("IAN INSTRUCTOR", text(practice, R.id.textview_instructor));
        assertEquals("Sep 01", text(practice, R.id.textView_startdate));
        // one bar for each of the two open weeks, no mark
        assertEquals(2, ((LinearLayout) practice.findViewById(R.id.SparkLineLayout)).getChildCount());
        assertEquals(View.INVISIBLE, practice.findViewById(R.id.imageview_checkmark).getVisibility());
        View writing = list.getAdapter().getView(1, null, list);
        assertEquals("Reflective Writing - RW-102", text(writing, R.id.textview_title));
        assertEquals(View.VISIBLE, writing.findViewById(R.id.imageview_checkmark).getVisibility());
        assertEquals(View.INVISIBLE, writing.findViewById(R.id.SparkLineLayout).getVisibility());

        // the sync just ended: "a few seconds ago", or a few seconds counted on a busy machine
        String lastSync = text(courses.getWindow().getDecorView(), R.id.courseLastSync_tv);
        assertTrue(lastSync, lastSync.matches("Last synced: (a few seconds ago|\\d seconds? ago)"));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
