package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.qualcomm.qlearn.objectmodel.EPNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** An assignment's notes button opens its notes: visibility filters, the assignment-only switch and search. */
@RunWith(RobolectricTestRunner.class)
public class NotesDialogTest {

    @Test
    public void notesAreFilteredByVisibilityAssignmentAndSearch() {
        AppHost.start();
        EPReadVisitActivity read = openRead(AppHost.signedInAndSynced("sam", "sam-pass"));
        Button notesButton = (Button) read.findViewById(R.id.notesBtn);
        AppHost.until("the note count", () -> "3".equals(notesButton.getText().toString()));
        DialogFragment dialog = openNotes(read);
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.notesList);

        // this assignment's notes that sam may see, newest first under date headers (stella's private ones never)
        AppHost.until("the notes", () -> contents(read, list).size() == 3);
        assertEquals(List.of("Pair pupils before the plenary.", "The timing table on page 3 is useful.", "Start every plan from one objective."), contents(read, list));
        assertEquals("Dec 09, 2026", list.getAdapter().getItem(0));
        assertEquals("STELLA S. - Read: Lesson Planning Basics",
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.noteTitle)).getText().toString());
        // a date header bound to a recycled header row shows its own date
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Dec 06, 2026", list.getAdapter().getItem(2));
        assertEquals("Dec 06, 2026", ((TextView) list.getAdapter().getView(2, header, list)).getText().toString());

        ((Switch) dialog.getDialog().findViewById(R.id.assignmentOnlySwitch)).setChecked(false);
        AppHost.until("the course's notes", () -> contents(read, list).size() == 4);
        dialog.getDialog().findViewById(R.id.publicFilterBtn).performClick();
        AppHost.until("the public notes", () -> contents(read, list).equals(List.of("Ask one open question in every lesson.", "The timing table on page 3 is useful."))
                && dialog.getDialog().findViewById(R.id.publicFilterBtn).isSelected());
        List<Object> model = read.getAssignmentNotesController().getNotesModel();
        dialog.getDialog().findViewById(R.id.groupFilterBtn).performClick();
        // the worker has refilled the controller's list (a date and the group note), the screen not yet taken it up: the
        // list's adapter still holds the rows the list was told of
        for (long end = System.currentTimeMillis() + 20000; model.size() != 2 && System.currentTimeMillis() < end; ) Thread.yield();
        assertEquals("rows the list was told of", list.getCount(), list.getAdapter().getCount());
        AppHost.until("the group notes", () -> contents(read, list).equals(List.of("Pair pupils before the plenary.")));

        // a note made on the device has no title until its upload; the search finds it by its text
        dialog.getDialog().findViewById(R.id.addNote).performClick();
        AppHost.until("the note editor", () -> read.getFragmentManager().findFragmentByTag(read.getString(R.string.createNotes)) != null);
        Dialog add = ((DialogFragment) read.getFragmentManager().findFragmentByTag(read.getString(R.string.createNotes))).getDialog();
        ((EditText) add.findViewById(R.id.noteTxt)).setText("Keep a timing card at hand.");
        add.findViewById(R.id.postBtn).performClick();
        DialogFragment reopened = openNotes(read);
        ListView rows = (ListView) reopened.getDialog().findViewById(R.id.notesList);
        reopened.getDialog().findViewById(R.id.allFilterBtn).performClick();
        ((SearchView) reopened.getDialog().findViewById(R.id.noteDialogSrch)).setQuery("Timing", false);
        AppHost.until("the search", () -> contents(read, rows).size() == 2
                && contents(read, rows).containsAll(List.of("Keep a timing card at hand.", "The timing table on page 3 is useful.")));
    }

    /** The read assignment of week 1, opened from the Courses tab. */
    static EPReadVisitActivity openRead(TabEmpowerActivity tabs) {
        EPAssignmentListActivity course = AppHost.openCourse(tabs, 3, 0);
        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Read: Lesson Planning Basics");
        return AppHost.next(course, EPReadVisitActivity.class);
    }

    static DialogFragment openNotes(Activity assignment) {
        assignment.findViewById(R.id.notesBtn).performClick();
        AppHost.until("the notes dialog", () -> assignment.getFragmentManager().findFragmentByTag(assignment.getString(R.string.notes)) != null);
        return (DialogFragment) assignment.getFragmentManager().findFragmentByTag(assignment.getString(R.string.notes));
    }

    /** The note texts the dialog lists, in order (date headers left out), read under the lock of the controller's worker. */
    static List<String> contents(EPAssignmentBaseActivity screen, ListView list) {
        List<String> texts = new ArrayList<>();
        synchronized (screen.getAssignmentNotesController().getNotesModel()) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof EPNote) texts.add(((EPNote) list.getAdapter().getItem(i)).content);
            }
        }
        return texts;
    }
}
