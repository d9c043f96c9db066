/*
 * Signs in through AppHost against a freshly started backend replacement, opens a course from the
 * Courses tab and taps assignments one at a time. It then checks which activity each tap started
 * from the intent it recorded. The first test walks every assignment type as the student sam and
 * waits for the server's read records. The second edits the store before sign-in and checks
 * stella's peer review, her quiz menu and a write assignment with no text entry. The third checks
 * that the instructor ian reaches the peer reviews directly.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import backend.Backend;

/** A tapped assignment opens the screen of its type (handlers/) and is marked read on the server; a write with peer
 *  review, a quiz already taken and a write without text entry are routed by the person's role and state. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentRoutingTest {

    @Test
    public void eachTypeOpensItsScreenAndIsMarkedRead() {
        Backend backend = AppHost.start();
        // Tab 3 is the Courses tab for a student, and row 0 is the course that holds both weeks
        // below.
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0);
        // Each row gives the module title as the spinner shows it, the assignment title, and the
        // simple name of the activity the tap must start.
        String[][] expected = {
            {"WEEK 1: PLANNING A LESSON", "Read: Lesson Planning Basics", "EPReadVisitActivity"},
            {"WEEK 1: PLANNING A LESSON", "Visit: Classroom Observation Guide", "EPReadVisitActivity"},
            {"WEEK 1: PLANNING A LESSON", "Watch: Questioning Techniques", "EPWatchActivity"},
            {"WEEK 1: PLANNING A LESSON", "Listen: Feedback That Works", "EPListenActivity"},
            {"WEEK 1: PLANNING A LESSON", "Write: Your First Lesson Plan", "EPWriteActivity"},
            {"WEEK 2: QUESTIONING AND GROUP WORK", "Group Project: Unit Design", "EPWriteActivity"},
            {"WEEK 2: QUESTIONING AND GROUP WORK", "Discuss: When Do You Ask Questions?", "EPDiscussionActivity"},
            // sam has not taken the quiz, nor submitted the plan that the peer review needs
            {"WEEK 2: QUESTIONING AND GROUP WORK", "Quiz: Questioning Basics", "EPQuizActivity"},
            {"WEEK 2: QUESTIONING AND GROUP WORK", "Blog: My Teaching Week", "EPBlogListActivity"},
            {"WEEK 2: QUESTIONING AND GROUP WORK", "Write and Review: Questioning Plan", "EPWriteActivity"},
        };
        for (String[] row : expected) {
            AppHost.tapAssignment(course, row[0], row[1]);
            // tapAssignment first drains any activities already started, so this intent is the one
            // that this row's tap started.
            Intent started = shadowOf(course).getNextStartedActivity();
            assertEquals(row[1], "com.qualcomm.qlearn." + row[2], started.getComponent().getClassName());
            // The assignmentid extra, looked up in the local database, must name the tapped
            // assignment, so the screen opened is tied to the right row.
            assertEquals(row[1], EPApplication.dbHelper().getAssignmentForIdentifier(String.valueOf(started.getIntExtra("assignmentid", -1))).title);
        }
        // Reads reach the server in the background, so this polls. The set keeps distinct
        // assignment IDs, so all 10 rows must have marked 10 different assignments read for person
        // 1001.
        AppHost.until("every opened assignment to be read on the server", () -> read(backend, "1001").size() == expected.length);
    }

    @Test
    public void rolesAndStateChooseTheScreen() throws Exception {
        Backend backend = AppHost.start();
        // The store is locked while it is edited, as every other access in these tests does, so
        // the change is complete before sign-in syncs it.
        synchronized (backend.store) {
            backend.find("assignments", "assignmentID", "4012").addProperty("allow_textentry", false);
        }
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("stella", "stella-pass");
        EPAssignmentListActivity course = AppHost.openCourse(tabs, 3, 0);
        // stella has submitted her plan: the peer review opens
        AppHost.tapAssignment(course, "WEEK 2: QUESTIONING AND GROUP WORK", "Write and Review: Questioning Plan");
        assertEquals(EPPeerReviewActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
        // she took the quiz once and may take it twice: a menu offers a retake or the first result
        AppHost.tapAssignment(course, "WEEK 2: QUESTIONING AND GROUP WORK", "Quiz: Questioning Basics");
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Three items: the retake and the single earlier result checked here, plus one more that
        // is not checked.
        assertEquals(3, menu.getMenu().size());
        assertEquals("Retake the Quiz", menu.getMenu().getItem(0).getTitle());
        MenuItem result = menu.getMenu().getItem(1);
        assertEquals("View Quiz Result #1", result.getTitle());
        // The listener is called directly with the item, as a tap on the shown menu would call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(result);
        Intent quizResult = shadowOf(course).getNextStartedActivity();
        assertEquals(EPQuizResultActivity.class.getName(), quizResult.getComponent().getClassName());
        assertNotNull(quizResult.getStringExtra("quizAnswer"));
        // Finishing the first course lets the second course be opened from the same tabs; row 1
        // holds the journaling week.
        course.finish();

        // a write assignment that takes no text is shown to read
        EPAssignmentListActivity writing = AppHost.openCourse(tabs, 3, 1);
        AppHost.tapAssignment(writing, "WEEK 1: KEEPING A TEACHING JOURNAL", "Write: Journal Entry One");
        EPReadVisitActivity create = AppHost.next(writing, EPReadVisitActivity.class);
        // The web view loads asynchronously, so this waits until it has recorded a URL.
        AppHost.until("the page to load", () -> shadowOf(create._webView).getLastLoadedUrl() != null);
        // Fetching that URL again checks that the page carries the assignment's instructions text
        // rather than an editor.
        try (InputStream in = new URL(shadowOf(create._webView).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Write your first journal entry"));
        }
    }

    @Test
    public void instructorGoesStraightToThePeerReviews() {
        // The returned backend is not needed here; starting it still clears the statics left by
        // earlier tests.
        AppHost.start();
        // For an instructor the Courses tab is tab 2.
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("ian", "ian-pass"), 2, 0);
        AppHost.tapAssignment(course, "WEEK 2: QUESTIONING AND GROUP WORK", "Write and Review: Questioning Plan");
        assertEquals(EPPeerReviewActivity.class.getName(), shadowOf(course).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Collects the assignment IDs that the server records as read for the person. Entries whose
     * read flag is false are left out, so an assignment marked unread again does not count. The
     * store is locked because this is polled from the test thread.
     */
    private static Set<String> read(Backend backend, String personID) {
        Set<String> read = new HashSet<>();
        synchronized (backend.store) {
            for (JsonElement e : backend.array("reads")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("personID").getAsString().equals(personID) && r.get("read").getAsBoolean()) read.add(r.get("assignmentID").getAsString());
            }
        }
        return read;
    }
}
