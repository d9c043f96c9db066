/*
 * Opens the comments screen for one grade row and checks the single instructor comment it lists.
 * It then posts a reply and checks it twice: as a second row, and as the second comment stored
 * under the first grade in the backend's grades data. Rows are read by asking the adapter for
 * views directly.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** A grade's comments button lists the instructor's comments; a reply reaches the server and the list. */
@RunWith(RobolectricTestRunner.class)
public class GradeCommentTest {

    @Test
    public void commentsAreReadAndAReplyIsPosted() {
        Backend backend = AppHost.start();
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        QuizOpenTest.gradeRow(tabs, backend, "Write: Your First Lesson Plan").findViewById(R.id.button_assignment_comments).performClick();
        // The intent is read from the application's record of started activities, and the comments
        // screen is built from it with setup().
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EPGradeCommentActivity screen = Robolectric.buildActivity(EPGradeCommentActivity.class, intent).setup().get();

        ListView list = (ListView) screen.findViewById(R.id.gradecomments_listView);
        // Before the reply, the list holds exactly one comment.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Instructor:Ian Instructor", row(list, 0, R.id.lbl_person_name));
        assertEquals("Clear objective and timing. Add a plan for pupils who finish early.", row(list, 0, R.id.lbl_comment));

        ((EditText) screen.findViewById(R.id.editText_comment)).setText("Thanks, I will add an extension task.");
        screen.findViewById(R.id.button_reply).performClick();
        // The reply is sent and listed in the background, so a count of two is awaited rather than
        // checked at once.
        AppHost.until("the reply to be listed", () -> list.getAdapter().getCount() == 2);
        assertEquals("Student:Sam Student", row(list, 1, R.id.lbl_person_name));
        assertEquals("Thanks, I will add an extension task.", row(list, 1, R.id.lbl_comment));
        // Path into the store: the first grades entry, its grades list, the first grade, then
        // comment index 1, which is the reply after the instructor's comment.
        JsonObject stored = backend.array("grades").get(0).getAsJsonObject().getAsJsonArray("grades").get(0).getAsJsonObject()
                .getAsJsonArray("comments").get(1).getAsJsonObject();
        assertEquals("Thanks, I will add an extension task.", stored.get("comment").getAsString());
        // personID 1001 is the signed-in account, so the reply is credited to the student.
        assertEquals("1001", stored.get("personID").getAsString());
    }

    private static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter build a new row for the position, and the label's
        // text is read from that row.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
