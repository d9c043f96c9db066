/*
 * Calls the grades API with another person's token (1002) so the backend sees that person active.
 * It then signs in and waits for the app's availability POST and for Utilities to report 1002
 * online. Finally it switches to tab 4 and reads the online indicator of the named classmate from
 * the first group of the people list.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;

/** The presence ping marks the classmates who are using the app, and the people list shows them online. */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void classmateUsingTheAppShowsOnline() throws Exception {
        // stella's device asks the server for her grades
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.service.example/api/grades").openConnection();
        // The request carries only person 1002's token, making that person the one using the app.
        c.setRequestProperty("Cookie", "token=" + backend.issueToken("1002"));
        assertEquals(200, c.getResponseCode());

        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        AppHost.until("the presence ping", () -> backend.requests().contains("POST /api/persons/availability"));
        AppHost.until("stella online", () -> com.qualcomm.qlearn.helper.Utilities.isPersonWithIDOnline("1002"));
        tabs.getTabHost().setCurrentTab(4);
        ExpandableListView groups = tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.group_list);
        // The indicator must come from the online drawable resource.
        assertEquals(R.drawable.online_453, indicator(groups, "Stella Student"));
    }

    /** The online dot of a classmate (the first group of the people list). */
    private static int indicator(ExpandableListView list, String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Only group 0 is searched; a name missing there throws an AssertionError.
        for (int c = 0; c < adapter.getChildrenCount(0); c++) {
            View row = adapter.getChildView(0, c, false, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.name_label)).getText().toString())) {
                // getCreatedFromResId gives the resource id the drawable was loaded from, which
                // can be compared with an R.drawable id.
                return shadowOf(((ImageView) row.findViewById(R.id.online_indicator)).getDrawable()).getCreatedFromResId();
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
