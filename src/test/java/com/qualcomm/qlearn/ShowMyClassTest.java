/*
 * Robolectric tests that opening the first section of the courses tab starts show my class on its
 * own. After 500 ms of main-looper time, a phone gets the classmates activity and an xlarge
 * landscape screen gets a PopupWindow with a people list and a detail list. People rows hold up to
 * four avatars. Each test reads names and badges from row 0, clicks the third avatar, and checks
 * either the profile intent or the refreshed details.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Show my class opens by itself on a first visit: a screen of its own on a phone, a popup on a large screen; it shows
 *  the class (without oneself) with the unread notifications each person sent, and a person's details. */
@RunWith(RobolectricTestRunner.class)
public class ShowMyClassTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void phoneOpensTheClassScreenOnTheFirstVisit() {
        // openCourse uses tab 3 and row 0. idleFor moves the main looper clock 500 ms, so tasks
        // posted with a delay up to that time run.
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        EPShowMyClassClassmatesPhone myClass = AppHost.next(course, EPShowMyClassClassmatesPhone.class);
        // Besides the classmates screen, the course screen also starts the help layer activity.
        assertEquals(EPHelpLayerActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());

        ListView rows = myClass.findViewById(R.id.classmates_listview);
        View row = rows.getAdapter().getView(0, null, rows);
        // Row 0 lists Ian, Tara and Stella, and sam, who is signed in, is not among them.
        assertEquals("Ian Instructor", text(row.findViewById(R.id.avatar_view_1), R.id.person_name));
        // The badge shows Ian's count of unread notifications, 7.
        assertEquals("7", text(row.findViewById(R.id.avatar_view_1), R.id.badge_number));
        assertEquals("Tara Assistant", text(row.findViewById(R.id.avatar_view_2), R.id.person_name));
        assertEquals("Stella Student", text(row.findViewById(R.id.avatar_view_3), R.id.person_name));
        // With three people in the row, the fourth slot is INVISIBLE, keeping its space rather
        // than collapsing.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.avatar_view_4).getVisibility());

        row.findViewById(R.id.avatar_view_3).performClick();
        Intent profile = shadowOf(myClass).getNextStartedActivity();
        assertEquals(EPUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the person id under EPGroupsActivity.EXTRA_PERSON, and
        // Stella's is 1002.
        assertEquals("1002", profile.getStringExtra(EPGroupsActivity.EXTRA_PERSON));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenShowsTheClassInAPopup() {
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView people = popup.getContentView().findViewById(R.id.classmates_listview);
        ListView details = popup.getContentView().findViewById(R.id.person_detail_listview);
        // the first person with unread notifications is shown: name, interests, then one row per notification type
        assertEquals("Ian Instructor", text(details.getAdapter().getView(0, null, details), R.id.name_textView));
        assertEquals("Pedagogy", text(details.getAdapter().getView(1, null, details), R.id.interests_textView));
        // Two fixed rows, name and interests, plus one row per notification type: 2 + 8 = 10 for
        // Ian.
        assertEquals(2 + 8, details.getAdapter().getCount());

        people.getAdapter().getView(0, null, people).findViewById(R.id.avatar_view_3).performClick();
        assertEquals("Stella Student", text(details.getAdapter().getView(0, null, details), R.id.name_textView));
        // After the third avatar is clicked, the same detail list shows Stella with 2 + 5 = 7
        // rows.
        assertEquals(2 + 5, details.getAdapter().getCount());
    }

    /**
     * Reads the text of the view with the id somewhere under parent, which must be a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
