/*
 * Opens the discussion assignment from a course and checks the thread through the expandable list
 * adapter. Group 0 is the question, the later groups are answers, and an answer's children are its
 * comments. Posting goes through AppHost.write, and each result is checked both in the list and in
 * the backend's discussions and drafts. The first-post tests set a flag on the stored discussion
 * before signing in, so the sync brings it down. text is also used by BlogPostTest.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** An assignment discussion: the question, answers and comments; an answer and a comment posted through the editor. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void discussionShowsTheThreadAndTakesAnAnswerAndAComment() {
        EPDiscussionActivity discussion = open(AppHost.signedInAndSynced("sam", "sam-pass"), 3);
        ExpandableListView thread = discussion.findViewById(R.id.discussionExpandableListView);
        // The adapter is set only after loading, so null is checked first. The two groups are the
        // question and one answer.
        AppHost.until("the thread to show", () -> thread.getExpandableListAdapter() != null && thread.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter rows = thread.getExpandableListAdapter();
        // The question row shows the number of answers.
        assertEquals("1 Answers", text(rows.getGroupView(0, false, null, thread), R.id.lbl_numberofcomments));
        assertEquals("I asked 'Why do you think that?' after a wrong answer. Two more pupils joined in.", text(rows.getGroupView(1, false, null, thread), R.id.lbl_message));
        // Child 0 of group 1 is the one comment under the first answer.
        assertEquals("Good follow-up. Did you wait before taking answers?", text(rows.getChildView(1, 0, true, null, thread), R.id.lbl_message));

        // Reply on the question posts an answer. Reply on an answer posts a comment.
        rows.getGroupView(0, false, null, thread).findViewById(R.id.button_comment_reply).performClick();
        AppHost.write(discussion, "I asked who agreed and why.");
        AppHost.until("the answer to show", () -> thread.getExpandableListAdapter().getGroupCount() == 3);
        // The new answer is second in the stored array, after the existing one.
        JsonArray answers = backend.find("discussions", "discussionID", "6001").getAsJsonArray("answers");
        assertEquals("1001", answers.get(1).getAsJsonObject().get("personID").getAsString());

        thread.getExpandableListAdapter().getGroupView(1, false, null, thread).findViewById(R.id.button_comment_reply).performClick();
        AppHost.write(discussion, "Yes, about five seconds.");
        // The wait reads the array fetched earlier, so it relies on the comment being added to
        // that stored array. The first answer's comments go from one to two.
        AppHost.until("the comment to reach the server", () -> answers.get(0).getAsJsonObject().getAsJsonArray("comments").size() == 2);
        AppHost.until("the comment to show", () -> thread.getExpandableListAdapter().getChildrenCount(1) == 2);

        // a draft: Save & Close keeps it on the device and the server, and the question offers Resume
        thread.getExpandableListAdapter().getGroupView(0, false, null, thread).findViewById(R.id.button_comment_reply).performClick();
        AppHost.until("the editor to open", () -> discussion.findViewById(R.id.EPRichTextEdit) != null);
        ((EditText) discussion.findViewById(R.id.EPRichTextEdit)).setText("Half a thought");
        discussion.findViewById(R.id.btnSaveAndClose).performClick();
        // The positive button of the Save & Close dialog keeps the text as a draft.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.until("the draft to reach the server", () -> backend.find("drafts", "type", "discussion") != null);
        assertTrue(backend.find("drafts", "type", "discussion").get("data").toString().contains("Half a thought"));
        View question = thread.getExpandableListAdapter().getGroupView(0, false, null, thread);
        // Once a draft exists, the question row shows draft_container, which holds the Resume
        // button.
        assertEquals(View.VISIBLE, question.findViewById(R.id.draft_container).getVisibility());
        question.findViewById(R.id.button_resume).performClick();
        AppHost.until("the draft back in the editor", () -> discussion.findViewById(R.id.EPRichTextEdit) != null
                && ((EditText) discussion.findViewById(R.id.EPRichTextEdit)).getText().toString().contains("Half a thought"));
    }

    @Test
    public void aRequiredFirstPostHidesTheAnswersFromAStudentUntilTheyPost() {
        // Set before sign-in, so the synced discussion already requires a first post.
        requireFirstPost();
        EPDiscussionActivity asSam = open(AppHost.signedInAndSynced("sam", "sam-pass"), 3);
        ExpandableListView samSees = asSam.findViewById(R.id.discussionExpandableListView);
        AppHost.until("the question to show", () -> samSees.getExpandableListAdapter() != null);
        // The count still says one answer, but the answer rows are hidden: only the question group
        // is listed.
        assertEquals("1 Answers", text(samSees.getExpandableListAdapter().getGroupView(0, false, null, samSees), R.id.lbl_numberofcomments));
        assertEquals(1, samSees.getExpandableListAdapter().getGroupCount());
        samSees.getExpandableListAdapter().getGroupView(0, false, null, samSees).findViewById(R.id.button_comment_reply).performClick();
        AppHost.write(asSam, "I asked who agreed and why.");
        // After sam's own post there are three groups: the question, the earlier answer and his.
        AppHost.until("every answer to show", () -> samSees.getExpandableListAdapter().getGroupCount() == 3);
    }

    @Test
    public void theInstructorSeesTheAnswersOfADiscussionThatRequiresAFirstPost() {
        requireFirstPost();
        // ian's course is on tab 2, not tab 3 as it is for sam.
        EPDiscussionActivity asIan = open(AppHost.signedInAndSynced("ian", "ian-pass"), 2);
        ExpandableListView ianSees = asIan.findViewById(R.id.discussionExpandableListView);
        // The instructor sees the question and the answer without posting anything.
        AppHost.until("the answers to show", () -> ianSees.getExpandableListAdapter() != null && ianSees.getExpandableListAdapter().getGroupCount() == 2);
    }

    private void requireFirstPost() {
        // Holds the store's monitor while changing the discussion, so the change does not
        // interleave with other code that synchronizes on the store.
        synchronized (backend.store) {
            backend.find("discussions", "discussionID", "6001").addProperty("require_initial_post", true);
        }
    }

    /**
     * The tab index differs by user. Section 0 is the first course listed.
     */
    private static EPDiscussionActivity open(TabEmpowerActivity tabs, int coursesTab) {
        EPAssignmentListActivity course = AppHost.openCourse(tabs, coursesTab, 0);
        AppHost.tapAssignment(course, "WEEK 2: QUESTIONING AND GROUP WORK", "Discuss: When Do You Ask Questions?");
        return AppHost.next(course, EPDiscussionActivity.class);
    }

    /**
     * Trims the cell text, so surrounding whitespace does not affect comparisons.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }
}
