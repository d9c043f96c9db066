/*
 * Adds a submission by the signed-in student (person 1001) to the backend store before sign-in. It
 * then opens the write-and-review assignment and inspects the peer review activity's expandable
 * list, where group 0 holds the rubric and the later groups hold submissions. The test finds the
 * classmate's submission by its text, posts a review through the popup window, and checks both the
 * list's review count and the review stored in the backend. group and text read rows by building
 * group views straight from the adapter.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** After submitting, a student sees the assignment with its rubric and the submissions; he reviews a classmate's
 *  submission with one field per rubric criterion and an overall comment, and the review is posted. */
@RunWith(RobolectricTestRunner.class)
public class PeerReviewTest {

    @Test
    public void studentReviewsAClassmatesSubmission() {
        Backend backend = AppHost.start();
        synchronized (backend.store) {
            // sam submitted his plan yesterday
            JsonObject mine = backend.find("submissions", "escSubmissionID", "5004").deepCopy();
            // The deep copy of submission 5004 keeps its shape without sharing JSON objects with
            // the original, and gets its own id 5005 and owner 1001.
            mine.addProperty("escSubmissionID", "5005");
            mine.addProperty("personID", "1001");
            mine.addProperty("content", "<div class=\"Empowered_Rich_Text_1\"><p>Start with a picture and ask what the pupils notice.</p></div>");
            // The new submission starts with no reviews.
            mine.add("peer_reviews", new JsonArray());
            backend.array("submissions").add(mine);
        }
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0);
        AppHost.tapAssignment(course, "WEEK 2: QUESTIONING AND GROUP WORK", "Write and Review: Questioning Plan");
        EPPeerReviewActivity review = AppHost.next(course, EPPeerReviewActivity.class);
        ExpandableListView list = review.findViewById(R.id.peerreviewExpandableListView);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        // Three groups means the rubric row plus the two submissions.
        AppHost.until("both submissions", () -> rows.getGroupCount() == 3);
        assertTrue(text(rows.getGroupView(0, false, null, list), R.id.lbl_message).contains("Clarity"));

        // The classmate's row is found by a fragment of its text, so the order of the two
        // submissions is not assumed.
        int stella = group(rows, list, "I will open with");
        View stellaRow = rows.getGroupView(stella, false, null, list);
        assertEquals("1 REVIEW", text(stellaRow, R.id.lbl_numberofcomments));
        // With submissions in groups 1 and 2, 3 minus one index gives the other (1 gives 2); the
        // reply button is hidden on the student's own submission.
        assertEquals(View.INVISIBLE, rows.getGroupView(3 - stella, false, null, list).findViewById(R.id.button_comment_reply).getVisibility());
        stellaRow.findViewById(R.id.button_comment_reply).performClick();

        PopupWindow compose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the rubric's criteria, each a label and a field: Clarity, then Range
        android.widget.LinearLayout criteria = compose.getContentView().findViewById(R.id.layout_rubric_container);
        // The rubric container alternates a label and a field per criterion, so child 0 is the
        // Clarity label and child 1 its field.
        assertEquals("Clarity", ((TextView) criteria.getChildAt(0)).getText().toString());
        ((EditText) criteria.getChildAt(1)).setText("Clear and short questions.");
        ((EditText) compose.getContentView().findViewById(R.id.edittext_comment)).setText("Add one open question.");
        compose.getContentView().findViewById(R.id.button_submit).performClick();
        // The popup must close and the same row must then read "2 REVIEWS"; the row is looked up
        // again because rebuilding the list can move it.
        AppHost.until("the review to be posted and listed", () -> !compose.isShowing()
                && text(rows.getGroupView(group(rows, list, "I will open with"), false, null, list), R.id.lbl_numberofcomments).equals("2 REVIEWS"));

        synchronized (backend.store) {
            JsonArray reviews = backend.find("submissions", "escSubmissionID", "5004").getAsJsonArray("peer_reviews");
            // Index 1 is the review just posted, appended after the one the submission already
            // had.
            JsonObject posted = reviews.get(1).getAsJsonObject();
            assertEquals("1001", posted.get("reviewerID").getAsString());
            // The Range field was left empty and is stored as "None"; the overall comment sits
            // under its own key after the criteria.
            assertEquals("{\"Clarity\":\"Clear and short questions.\",\"Range\":\"None\",\"Overall Comment\":\"Add one open question.\"}",
                    posted.get("review_content").toString());
        }
        // After reviewing, the reply button on that submission is hidden as well.
        assertEquals(View.INVISIBLE, rows.getGroupView(group(rows, list, "I will open with"), false, null, list)
                .findViewById(R.id.button_comment_reply).getVisibility());
    }

    /** The group whose submission text has the given part. */
    private static int group(ExpandableListAdapter rows, ExpandableListView list, String part) {
        // The search starts at 1 to skip the rubric group, and throws an AssertionError when no
        // submission contains the text.
        for (int g = 1; g < rows.getGroupCount(); g++) {
            if (text(rows.getGroupView(g, false, null, list), R.id.lbl_message).contains(part)) return g;
        }
        throw new AssertionError("no submission with " + part);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
