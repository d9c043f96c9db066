/*
 * Drives a note through its life on an assignment's read screen. One test adds a note with group
 * visibility, edits it and deletes it, and after each step forces a sync pass and waits until the
 * backend's notes store shows the change. The other test opens a note by another author and checks
 * that the dialog is read-only. setUp waits for the first sync pass to reach its last request, so
 * the pass counts taken later start from a settled state. openNote lists the notes, checks the
 * text is unique and taps it; synced waits for the editor to close, restarts the sync timer and
 * polls the store under its lock.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.qualcomm.qlearn.helper.EPDataSync;
import com.qualcomm.qlearn.objectmodel.EPNote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** A note is added, edited and deleted from an assignment's notes, and each change reaches the server's journal. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditTest {

    private Backend backend;
    private EPReadVisitActivity read;

    @Before
    public void setUp() {
        backend = AppHost.start();
        read = NotesDialogTest.openRead(AppHost.signedInAndSynced("sam", "sam-pass"));
        // passes() counts this same request, so this wait makes sure the first pass has ended
        // before any upload starts.
        AppHost.until("the first sync pass to end", () -> backend.requests().contains("GET /api/assignments/1001/submissions"));
    }

    @Test
    public void addedNoteIsEditedAndDeletedOnTheServerToo() {
        NotesDialogTest.openNotes(read).getDialog().findViewById(R.id.addNote).performClick();
        Dialog add = editor();
        ((EditText) add.findViewById(R.id.noteTxt)).setText("Try think-pair-share.");
        add.findViewById(R.id.visibilityBtn).performClick();
        // Index 2 of the visibility chooser is the choice the server stores as group privacy, as
        // the assertion below checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        add.findViewById(R.id.postBtn).performClick();
        JsonObject stored = synced("the new note", () -> backend.find("notes", "content", "Try think-pair-share."));
        assertEquals("group", stored.get("privacy").getAsString());
        assertEquals(4001, stored.get("assetID").getAsInt());

        Dialog edit = openNote("Try think-pair-share.");
        ((EditText) edit.findViewById(R.id.noteTxt)).setText("Try think-pair-share first.");
        edit.findViewById(R.id.postBtn).performClick();
        stored = synced("the edit", () -> backend.find("notes", "content", "Try think-pair-share first."));
        assertEquals("group", stored.get("privacy").getAsString());

        Dialog delete = openNote("Try think-pair-share first.");
        delete.findViewById(R.id.deleteBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The id comes from the edited record, so the deletion check looks the note up by
        // documentID rather than by content.
        String id = stored.get("documentID").getAsString();
        // A missing note is turned into a non-null marker object, because synced treats a null
        // result as not done yet.
        synced("the deletion", () -> backend.find("notes", "documentID", id) == null ? new JsonObject() : null);
        ListView list = (ListView) NotesDialogTest.openNotes(read).getDialog().findViewById(R.id.notesList);
        // After the deletion the list goes back to the three seeded notes of this assignment.
        AppHost.until("the assignment's three notes of the seed", () -> NotesDialogTest.contents(read, list).size() == 3
                && !NotesDialogTest.contents(read, list).contains("Try think-pair-share first."));
    }

    @Test
    public void anotherUsersNoteOnlyOpensToRead() {
        // The dialog opens under the same editor tag, but for this note its post and delete
        // buttons are hidden and the text cannot be edited.
        Dialog view = openNote("The timing table on page 3 is useful.");
        assertEquals(View.INVISIBLE, view.findViewById(R.id.postBtn).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.deleteBtn).getVisibility());
        assertFalse(view.findViewById(R.id.noteTxt).isEnabled());
        assertEquals("Done", ((Button) view.findViewById(R.id.cancelBtn)).getText().toString());
    }

    /** The add or edit dialog, once shown. */
    private Dialog editor() {
        AppHost.until("the note editor", () -> read.getFragmentManager().findFragmentByTag(read.getString(R.string.createNotes)) != null);
        return ((DialogFragment) read.getFragmentManager().findFragmentByTag(read.getString(R.string.createNotes))).getDialog();
    }

    /** Opens the notes and taps the note with this text. */
    private Dialog openNote(String content) {
        DialogFragment notes = NotesDialogTest.openNotes(read);
        ListView list = (ListView) notes.getDialog().findViewById(R.id.notesList);
        AppHost.until("the note to be listed", () -> NotesDialogTest.contents(read, list).contains(content));
        // A duplicate would make the loop below click more than one row, so the text must be
        // unique first.
        assertEquals(1, java.util.Collections.frequency(NotesDialogTest.contents(read, list), content));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only EPNote items are compared, so date header rows are skipped.
            if (item instanceof EPNote && ((EPNote) item).content.equals(content)) list.performItemClick(null, i, i);
        }
        return editor();
    }

    /** Runs a sync pass (the app's own restart of its sync timer) until it has ended, the reply to a new note's upload has
     *  been handled, and the server's store shows the change. */
    private JsonObject synced(String what, java.util.function.Supplier<JsonObject> found) {
        // The post or delete closes the editor first. Waiting for that means the pass counted
        // below starts after the change was made.
        AppHost.until("the dialog to close", () -> read.getFragmentManager().findFragmentByTag(read.getString(R.string.createNotes)) == null);
        // This is the baseline, so any pass that ends after this point raises the count.
        int passes = passes();
        EPDataSync.restartCoreDataSyncTimer();
        JsonObject[] result = new JsonObject[1];
        AppHost.until(what + " to reach the server", () -> {
            // The store is read under its lock, the same lock every test here takes when touching
            // backend.store.
            synchronized (backend.store) {
                result[0] = found.get();
            }
            // All three must hold: the change is on the server, at least one new pass has ended,
            // and no local note still has status flag 2.
            return result[0] != null && passes() > passes && EPApplication.dbHelper().getNotesByLocalStatusFlag(2).isEmpty();
        });
        return result[0];
    }

    /** How many sync passes reached their last call. */
    private int passes() {
        // Each pass is counted by this request, the same one setUp treats as the end of a pass.
        return java.util.Collections.frequency(backend.requests(), "GET /api/assignments/1001/submissions");
    }
}
