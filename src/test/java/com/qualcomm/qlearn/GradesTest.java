/*
 * Checks the Grades tab against the backend's grade data. It covers a row's points and comment
 * count, a grade added to the store after sync that the tab must fetch itself, the course groups
 * with title, instructor and score, and the disclaimer shown when the score is tapped. A second
 * test adds a course whose ids, joined as text, match an existing course and module. It expects
 * the original assignment's grade to stay intact.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** The Grades tab lists each course with its score, its modules and their graded assignments with score and comments. */
@RunWith(RobolectricTestRunner.class)
public class GradesTest {

    @Test
    public void eachCourseShowsItsScoreAndItsGradedAssignments() {
        Backend backend = AppHost.start();
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        // the instructor grades the quiz after sam's sync: the tab fetches the grades when it opens
        synchronized (backend.store) {
            JsonObject quizGrade = new JsonObject();
            quizGrade.addProperty("assignmentID", 4008);
            quizGrade.addProperty("score", 6);
            quizGrade.add("comments", new com.google.gson.JsonArray());
            // The quiz grade is appended to the grade list inside the first entry of the store's
            // grades array.
            backend.array("grades").get(0).getAsJsonObject().getAsJsonArray("grades").add(quizGrade);
        }

        View write = QuizOpenTest.gradeRow(tabs, backend, "Write: Your First Lesson Plan");
        // Points show as score over ten; the lesson plan's synced grade is 8.
        assertEquals("8/10", text(write, R.id.lbl_assignment_points));
        // The content description joins the comment count and the word "Comments" with no space,
        // so one comment reads "1Comments".
        assertEquals("1Comments", write.findViewById(R.id.button_assignment_comments).getContentDescription());
        // the sync fetched the grades too, so the tab's own answer is awaited in the row
        AppHost.until("the quiz's new grade", () -> "6/10".equals(text(QuizOpenTest.gradeRow(tabs, backend, "Quiz: Questioning Basics"), R.id.lbl_assignment_points)));

        ExpandableListView list = (ExpandableListView) tabs.getCurrentActivity().findViewById(R.id.gradesExpandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        View course = adapter.getGroupView(0, false, null, list);
        assertEquals("Classroom Practice", text(course, R.id.lbl_course_title));
        assertEquals("IAN I.", text(course, R.id.lbl_instructor_name));
        assertEquals("Current Score", text(course, R.id.lbl_finalgrade));
        assertEquals("70%", text(course, R.id.lbl_final_grade));
        // Child 1 of course 0 is the week 2 module, so the modules appear as children in their
        // order.
        assertEquals("Week 2: Questioning and Group Work", text(adapter.getChildView(0, 1, false, null, list), R.id.lblModuleTitle));

        // Tapping the score label opens a dialog whose message must begin with the notice that the
        // grade is not official.
        course.findViewById(R.id.lbl_final_grade).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("This is not an official grade."));
    }

    @Test
    public void courseWhoseIdsJoinLikeAnothersKeepsEachModulesAssignments() {
        Backend backend = AppHost.start();
        // The extra course is added before sign-in, so the first sync already stores it.
        courseJoiningLikeWeekOne(backend);
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        View write = QuizOpenTest.gradeRow(tabs, backend, "Write: Your First Lesson Plan");
        assertEquals("8/10", text(write, R.id.lbl_assignment_points));
        assertEquals("1Comments", write.findViewById(R.id.button_assignment_comments).getContentDescription());
    }

    /** A second graded course, 3013, begun earlier, with a module 51: its ids run together read as course 301 and
     *  its week 1, module 351. */
    static void courseJoiningLikeWeekOne(Backend backend) {
        synchronized (backend.store) {
            // deepCopy makes the new course independent of section 301, so changing its fields
            // leaves 301 untouched.
            JsonObject course = backend.find("sections", "sectionID", "301").deepCopy();
            course.addProperty("sectionID", 3013);
            course.addProperty("sectionTitle", "Classroom Practice II");
            course.addProperty("startDate", "2026-08-01T00:00:00+0000");
            backend.array("sections").add(course);
            // Program 501's section list gains 3013 alongside its existing sections.
            backend.find("programs", "programID", "501").getAsJsonArray("sections").add(3013);
            JsonObject module = backend.find("modules", "moduleID", "352").deepCopy();
            // Joined without a separator, "3013" and "51" give "301351", exactly as "301" and
            // "351" do.
            module.addProperty("moduleID", 51);
            module.addProperty("sectionID", 3013);
            backend.array("modules").add(module);
        }
    }

    /**
     * Reads the text of the TextView with the given id inside a row view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
