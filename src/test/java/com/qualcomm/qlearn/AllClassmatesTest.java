/*
 * Tests the classmate cap on the Groups tab and the See All screen it opens. The test seeds extra
 * students into the backend store, opens the Groups tab as sam, follows See All, changes the
 * section filter, searches, and opens a profile. GroupsTabTest helpers read the list headers and
 * names.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SearchView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import backend.Backend;

/** With more than 20 classmates the Groups tab shows 20 and "See All", which lists every one (and me), with search. */
@RunWith(RobolectricTestRunner.class)
public class AllClassmatesTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void seeAllListsEveryClassmateAndSearches() {
        // twenty more students in Classroom Practice
        synchronized (backend.store) {
            // Twenty copies of user 1002 with person ids 1101 to 1120, each also added to section
            // 301's students; only student 7 is named Olga, so her id is 1107.
            for (int i = 1; i <= 20; i++) {
                JsonObject student = backend.user("1002").deepCopy();
                student.addProperty("personID", String.valueOf(1100 + i));
                student.addProperty("username", "student" + i);
                student.addProperty("firstName", i == 7 ? "Olga" : "Pupil");
                student.addProperty("lastName", "Number" + i);
                backend.array("users").add(student);
                backend.find("sections", "sectionID", "301").getAsJsonArray("students").add(String.valueOf(1100 + i));
            }
        }
        EPGroupsActivity groups = AppHost.groupsTab("sam", "sam-pass");
        ExpandableListView list = groups.findViewById(R.id.group_list);
        // The tab shows only 20 children in its first group, though more classmates exist.
        assertEquals(20, list.getExpandableListAdapter().getChildrenCount(0));
        View seeAll = list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.see_all_button);
        assertEquals(View.VISIBLE, seeAll.getVisibility());

        seeAll.performClick();
        EPAllClassmatesActivity all = AppHost.next(groups, EPAllClassmatesActivity.class);
        ExpandableListView everyone = all.findViewById(R.id.group_list);
        assertEquals(Arrays.asList("CLASSMATES"), GroupsTabTest.headers(everyone));
        // Twenty-two entries, more than the 20 the tab showed.
        assertEquals(22, everyone.getExpandableListAdapter().getChildrenCount(0));
        // Classroom Practice chosen: its students hold me already, and I am listed once
        all.menuSpinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 22 with the section chosen, so no one is listed twice.
        assertEquals(22, everyone.getExpandableListAdapter().getChildrenCount(0));

        ((SearchView) all.findViewById(R.id.groups_searchView)).setQuery("ol", false);
        // Moves the main looper's clock on 500 ms so that delayed filtering runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("Olga Number7"), GroupsTabTest.names(everyone, 0));

        everyone.performItemClick(null, everyone.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        EPUserProfileActivity profile = AppHost.next(all, EPUserProfileActivity.class);
        // 1107 is Olga's id, 1100 plus 7, the only match for "ol".
        assertEquals("1107", profile.getIntent().getStringExtra(EPGroupsActivity.EXTRA_PERSON));
    }
}
