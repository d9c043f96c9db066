/*
 * Robolectric test of a study group's discussion screen. It opens the group with
 * StudyGroupTest.open and clicks child 1 of the discussions section. It then builds
 * EPDiscussionActivity from the intent the group started. A comment is added under the first
 * answer, and after the activity is recreated an answer is added. Each write is checked both in
 * the backend's answers array and in the list's counts.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/** A study group's discussion, opened from the study group: the thread, an answer and a comment, also after the
 *  screen is turned. */
@RunWith(RobolectricTestRunner.class)
public class StudyGroupDiscussionTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void studyGroupDiscussionTakesAnswersAndCommentsAlsoAfterTurning() {
        EPStudyGroupActivity group = StudyGroupTest.open(AppHost.groupsTab("sam", "sam-pass"));
        LinearLayout discussions = group.findViewById(R.id.discussions_section);
        // Waits for three children. Child 1 opens discussion 6101, as the intent's discussionId
        // shows.
        AppHost.until("the discussions to load", () -> discussions.getChildCount() == 3);
        discussions.getChildAt(1).performClick();
        Intent opened = shadowOf(group).getNextStartedActivity();
        assertEquals("6101", opened.getStringExtra("discussionId"));
        // Robolectric records the started intent without launching it, so the test builds the
        // activity from that intent; setup drives it through create, start and resume.
        ActivityController<EPDiscussionActivity> screen = Robolectric.buildActivity(EPDiscussionActivity.class, opened).setup();

        ExpandableListView thread = screen.get().findViewById(R.id.discussionExpandableListView);
        // Group 0 is the opening post and group i is answers[i-1]. Replying under group 1 adds a
        // comment to answers[0], and replying under group 0 adds answers[1].
        AppHost.until("the thread to show", () -> thread.getExpandableListAdapter() != null && thread.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("Yes. I will take lesson two.", DiscussionTest.text(thread.getExpandableListAdapter().getGroupView(1, false, null, thread), R.id.lbl_message));
        thread.getExpandableListAdapter().getGroupView(1, false, null, thread).findViewById(R.id.button_comment_reply).performClick();
        AppHost.write(screen.get(), "Then I take lesson one.");
        // The answers array is fetched once, so the waits below expect the backend to add to this
        // same array.
        JsonArray answers = backend.find("discussions", "discussionID", "6101").getAsJsonArray("answers");
        AppHost.until("the comment to reach the group's discussion", () -> answers.get(0).getAsJsonObject().getAsJsonArray("comments").size() == 1);
        AppHost.until("the comment to show", () -> thread.getExpandableListAdapter().getChildrenCount(1) == 1);

        // recreate destroys and rebuilds the activity as a configuration change does, so the list
        // is looked up again from the new instance.
        screen.recreate();
        ExpandableListView turned = screen.get().findViewById(R.id.discussionExpandableListView);
        AppHost.until("the thread to show again", () -> turned.getExpandableListAdapter() != null && turned.getExpandableListAdapter().getGroupCount() == 2);
        turned.getExpandableListAdapter().getGroupView(0, false, null, turned).findViewById(R.id.button_comment_reply).performClick();
        AppHost.write(screen.get(), "Lesson three together on Friday?");
        // A third group means the new answer now shows after the opening post and the first
        // answer.
        AppHost.until("the answer to show", () -> turned.getExpandableListAdapter().getGroupCount() == 3);
        // 1001 is the person id sam signs in with, so the answer is posted as the signed-in user.
        assertEquals("1001", answers.get(1).getAsJsonObject().get("personID").getAsString());
    }
}
