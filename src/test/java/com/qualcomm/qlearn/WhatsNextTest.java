package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qualcomm.qlearn.adapter.WhatsNextListAdapter_compact;
import com.qualcomm.qlearn.objectmodel.EPAssignment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The What's Next tab lists what is still to do, by module; the filter drops a type and turns the view compact, and
 *  is saved to the settings on the server; a row opens its assignment. */
@RunWith(RobolectricTestRunner.class)
public class WhatsNextTest {

    @Test
    public void toDoListFilterAndOpen() {
        Backend backend = AppHost.start();
        EPWhatsNextActivity next = (EPWhatsNextActivity) AppHost.signedInAndSynced("sam", "sam-pass").getCurrentActivity();
        ExpandableListView list = next.findViewById(R.id.whatsnext_expandableListView);
        // by the week of the module, both courses; the first lesson plan is submitted, so it is done; the locked week 3 is
        // left out; the blog stays until its posts are loaded
        assertEquals(List.of("WEEK1/Read: Lesson Planning Basics", "WEEK1/Visit: Classroom Observation Guide", "WEEK1/Watch: Questioning Techniques",
                "WEEK1/Listen: Feedback That Works", "WEEK1/Read: Reflective Practice (PDF)", "WEEK1/Write: Journal Entry One",
                "WEEK2/Group Project: Unit Design", "WEEK2/Discuss: When Do You Ask Questions?", "WEEK2/Quiz: Questioning Basics",
                "WEEK2/Blog: My Teaching Week", "WEEK2/Write and Review: Questioning Plan"), rows(next));
        // the list opens at its first week, expanded
        AppHost.until("the list to be laid out", () -> list.getChildCount() > 0);
        assertTrue(list.isGroupExpanded(0));
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals("ALL", ((TextView) next.findViewById(R.id.dropdown_textView)).getText().toString());

        next.findViewById(R.id.dropdown_textView).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ExpandableListView filter = dialog.findViewById(R.id.whatsnext_filter_expandableListView);
        ExpandableListAdapter options = filter.getExpandableListAdapter();
        options.getChildView(0, 2, false, null, filter).performClick(); // QUIZ
        options.getChildView(2, 1, false, null, filter).performClick(); // compact view
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.until("the filter to reach the server", () -> {
            synchronized (backend.store) {
                JsonObject saved = backend.find("settings", "personID", "1001").getAsJsonObject("whatsnext_filters");
                return saved.get("compactView").getAsBoolean() && saved.get("selectedTypeMenuTitles").getAsJsonArray().size() == 8
                        && !saved.get("selectedTypeMenuTitles").toString().contains("QUIZ");
            }
        });
        assertEquals("Filtered", ((TextView) next.findViewById(R.id.dropdown_textView)).getText().toString());
        assertTrue(list.getExpandableListAdapter() instanceof WhatsNextListAdapter_compact);
        assertEquals(10, rows(next).size());
        assertFalse(rows(next).contains("WEEK2/Quiz: Questioning Basics"));

        // a row opens its assignment, and the tap is reported
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        assertEquals(4001, shadowOf(next).peekNextStartedActivity().getIntExtra("assignmentid", 0));
        AppHost.next(next, EPReadVisitActivity.class);
        AppHost.until("the tap to be reported", () -> {
            synchronized (backend.store) {
                for (JsonElement e : backend.array("events")) {
                    if ("whatsnext_assignment".equals(e.getAsJsonObject().get("category").getAsString())) return true;
                }
                return false;
            }
        });
    }

    /** Stella submitted the group project and her questioning plan for review, answered the discussion and took the
     *  quiz; her first lesson plan is still to write. */
    @Test
    public void whatIsDoneLeavesTheList() {
        AppHost.start();
        EPWhatsNextActivity next = (EPWhatsNextActivity) AppHost.signedInAndSynced("stella", "stella-pass").getCurrentActivity();
        assertEquals(List.of("WEEK1/Read: Lesson Planning Basics", "WEEK1/Visit: Classroom Observation Guide", "WEEK1/Watch: Questioning Techniques",
                "WEEK1/Listen: Feedback That Works", "WEEK1/Write: Your First Lesson Plan", "WEEK1/Read: Reflective Practice (PDF)",
                "WEEK1/Write: Journal Entry One", "WEEK2/Blog: My Teaching Week"), rows(next));
    }

    /** Bin and title of each row, in order. */
    private static List<String> rows(EPWhatsNextActivity next) {
        List<String> titles = new ArrayList<>();
        for (String bin : next._binsTitle) {
            for (EPAssignment a : next._binsData.get(bin)) titles.add(bin + "/" + a.title);
        }
        return titles;
    }
}
