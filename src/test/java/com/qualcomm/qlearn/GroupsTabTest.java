/*
 * Checks the Groups tab for one signed-in account: its four section headers and their rows, and
 * the online indicator for a classmate marked active in the backend's availability map. It also
 * checks the course filter spinner, the search box and opening a classmate's profile. The helpers
 * read headers and rows by asking the adapter for views. A row's text is taken from its
 * study-group label when that view is visible, and from its name label otherwise.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The Groups tab lists classmates (online dots), study groups, instructors/TAs and support; filter and search narrow it. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTabTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void groupsListFiltersSearchesAndOpensAPerson() {
        // Stella was active a moment ago
        synchronized (backend.store) {
            // Availability maps a person id to a time in milliseconds; the current time marks
            // person 1002 as just active, and it is set before the tab opens so the first load
            // sees it.
            backend.store.getAsJsonObject("availability").addProperty("1002", System.currentTimeMillis());
        }
        EPGroupsActivity groups = AppHost.groupsTab("sam", "sam-pass");
        ExpandableListView list = groups.findViewById(R.id.group_list);

        assertEquals(Arrays.asList("CLASSMATES", "STUDY GROUPS", "INSTRUCTORS", "STUDENT SUPPORT"), headers(list));
        assertEquals(Arrays.asList("Stella Student"), names(list, 0));
        assertEquals(Arrays.asList("Group Project: Unit Design"), names(list, 1));
        assertEquals(Arrays.asList("Ian Instructor", "Tara Assistant"), names(list, 2));
        assertEquals(Arrays.asList("Sue Support"), names(list, 3));
        // The dot is compared by drawable resource id and awaited, since it may change after the
        // rows first appear.
        AppHost.until("Stella's online dot", () -> shadowOf(((ImageView) child(list, 0, 0).findViewById(R.id.online_indicator))
                .getDrawable()).getCreatedFromResId() == R.drawable.online_453);

        // a course with no TA
        Spinner filter = groups.findViewById(R.id.menu_spinner);
        // Filter entry 3 is a course with no TA, so after it is selected the instructors group
        // holds only the instructor.
        assertEquals("Reflective Writing", filter.getAdapter().getItem(3));
        filter.setSelection(3);
        // idle runs the main looper's pending tasks, so the selection has been handled before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Ian Instructor"), names(list, 2));
        // The filter choice is also reported as an event with category groups_filter, which is
        // awaited in the backend store.
        AppHost.until("the filter event", () -> backend.find("events", "category", "groups_filter") != null);

        SearchView search = groups.findViewById(R.id.groups_searchView);
        search.setQuery("stu", false);
        // idleFor moves the main looper clock 500 ms ahead and runs whatever falls due, so a
        // search posted with a delay of up to 500 ms has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("Stella Student"), names(list, 0));
        // The query "stu" leaves the instructors group empty, since neither instructor name
        // contains it.
        assertEquals(new ArrayList<String>(), names(list, 2));

        // performItemClick takes a flat list position, so the packed position for group 0, child 0
        // is converted to that row's index among the visible rows.
        list.performItemClick(child(list, 0, 0), list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        EPUserProfileActivity profile = AppHost.next(groups, EPUserProfileActivity.class);
        // The profile labels a classmate "Classmate" and shows the name in upper case.
        assertEquals("Classmate", ((TextView) profile.findViewById(R.id.mytext)).getText().toString());
        assertEquals("STELLA STUDENT", ((TextView) profile.findViewById(R.id.user_name_label)).getText().toString());
    }

    /**
     * Collects each group header's text in adapter order, building every header view as expanded.
     */
    static List<String> headers(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> headers = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            headers.add(((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.header_textView)).getText().toString());
        }
        return headers;
    }

    /** The names (or study-group titles) the rows of a group show. */
    static List<String> names(ExpandableListView list, int group) {
        List<String> names = new ArrayList<>();
        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(group); c++) {
            View row = child(list, group, c);
            // Study-group rows show their title in a separate view, and that view's visibility
            // decides which label is read.
            TextView label = row.findViewById(row.findViewById(R.id.studygroup_view).getVisibility() == View.VISIBLE ? R.id.studygroup_label : R.id.name_label);
            names.add(label.getText().toString());
        }
        return names;
    }

    /**
     * Child views are built with no convertView, so each row reflects the adapter's current,
     * filtered data.
     */
    static View child(ExpandableListView list, int group, int child) {
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }
}
