/*
 * Signs a user in, switches the tab host to the notes tab, and checks the count and filter labels
 * as the course and type boxes in the filter dialog are toggled. Saving the dialog must write the
 * chosen types and section ids into the user's settings record on the backend. The test then
 * widens the types again and searches; the search changes the count only after the main looper is
 * idled past the search delay.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** The Notes tab lists the user's own notes, filters them by course and type, searches them, and keeps the filter. */
@RunWith(RobolectricTestRunner.class)
public class NotesTabTest {

    @Test
    public void ownNotesAreListedFilteredSearchedAndTheFilterKept() {
        Backend backend = AppHost.start();
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        // Tab index 1 must be the notes activity, or the cast below fails.
        tabs.getTabHost().setCurrentTab(1);
        EPNotesActivity notes = (EPNotesActivity) tabs.getCurrentActivity();
        ListView list = (ListView) notes.findViewById(R.id.note_listView);
        TextView count = (TextView) notes.findViewById(R.id.notescount_textView);
        TextView shown = (TextView) notes.findViewById(R.id.dropdown_textView);
        // a new user's filter holds no choices yet: every course and type is shown (sam's three notes, not stella's)
        assertEquals("3 notes", count.getText().toString());
        assertEquals("ALL", shown.getText().toString());

        notes.findViewById(R.id.dropdown_linearlayout).performClick();
        android.app.AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ListView courses = (ListView) filter.findViewById(R.id.courseList);
        // There are two course rows, and the second is unticked next.
        assertEquals(2, courses.getAdapter().getCount());
        // Reflective Writing off: its group note goes
        courses.getAdapter().getView(1, null, courses).findViewById(R.id.course_chcek).performClick();
        assertEquals("2 notes", count.getText().toString());
        assertEquals("FILTERED", shown.getText().toString());
        filter.findViewById(R.id.private_checkBox).performClick();
        // Three notes minus one for the course minus one for the private type leaves one.
        assertEquals("1 note", count.getText().toString());
        assertEquals("Ask one open question in every lesson.",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.noteContent_textview)).getText().toString());
        filter.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.until("the filter to reach the server", () -> {
            synchronized (backend.store) {
                JsonObject saved = backend.find("settings", "personID", "1001").getAsJsonObject("notes_filters");
                // This is an exact string compare, so the field order and the type values must
                // match exactly what the app writes.
                return saved.toString().equals("{\"selectedType\":[\"public\",\"group\"],\"selectedSectionIDs\":[\"301\"]}");
            }
        });

        filter.findViewById(R.id.alltypes_checkBox).performClick();
        ((SearchView) notes.findViewById(R.id.notes_searchView)).setQuery("objective", false);
        // The count is still 2 right after setQuery, because the query is not applied until the
        // pause below.
        assertEquals("2 notes", count.getText().toString());
        // the search applies once typing has paused for half a second
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals("1 note", count.getText().toString());
        assertEquals("Start every plan from one objective.",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.noteContent_textview)).getText().toString());
    }
}
