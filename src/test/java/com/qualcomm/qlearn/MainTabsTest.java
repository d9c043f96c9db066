/*
 * Signs in a student and an instructor and checks the tab count and which activity each tab index
 * hosts; the sets differ because the instructor has no Grades tab. For the student, reported
 * counts per category the viewed events the backend stored for person 1001. The test waits on
 * those counts because they reach the server after the tab change.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The main tabs (Grades only for a non-instructor with a graded section); a tab change is reported to /events/mobile. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void studentSeesFiveTabsAndTabChangesAreReported() {
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        TabHost host = tabs.getTabHost();

        // Five tabs for the student; with Grades at index 2, every later tab sits one index higher
        // than on the instructor's set.
        assertEquals(5, host.getTabWidget().getTabCount());
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof EPWhatsNextActivity);
        host.setCurrentTab(2);
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof EPGradesActivity);
        host.setCurrentTab(4);
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof EPGroupsActivity);
        // the Groups screen also reports its own view when it is created
        AppHost.until("the tab changes to reach the server", () -> reported("grades") == 1 && reported("groups") == 2);

        host.setCurrentTab(3);
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof EPCourseListActivity);
        host.setCurrentTab(4);
        // Returning to the Groups screen adds one report, from the tab change alone.
        AppHost.until("the return to Groups to be reported", () -> reported("courses") == 1 && reported("groups") == 3);
    }

    @Test
    public void instructorGetsNoGradesTab() {
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("ian", "ian-pass");
        TabHost host = tabs.getTabHost();

        // Four tabs; index 2 is the course list, which sits at index 3 for the student.
        assertEquals(4, host.getTabWidget().getTabCount());
        host.setCurrentTab(2);
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof EPCourseListActivity);
    }

    /** How many "viewed" events of the tab the server stored for sam. */
    private int reported(String tab) {
        int n = 0;
        // Held under the store's lock so the event array does not change while it is iterated.
        synchronized (backend.store) {
            for (JsonElement e : backend.array("events")) {
                JsonObject event = e.getAsJsonObject();
                // All three fields must match; an event lacking any of them would throw on
                // get(...).getAsString().
                if (tab.equals(event.get("category").getAsString()) && "viewed".equals(event.get("action").getAsString())
                        && "1001".equals(event.get("personID").getAsString())) n++;
            }
        }
        return n;
    }
}
