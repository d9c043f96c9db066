/*
 * Opens a read assignment as sam on a fresh backend and drives its toolbar buttons through the
 * option dialogs they show. After each choice the test checks the local view state, then polls the
 * backend's read records and reported events until the server agrees. The sequence is Large text,
 * then Mark as Unread, then Mark as Read, and the unread dot follows each step.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** The toolbar of a read assignment marks it unread and read again, on the server too, and sets the page's text size
 *  with one reported event; its notes count and dialog are NotesDialogTest's. */
@RunWith(RobolectricTestRunner.class)
public class AssignmentToolbarTest {

    @Test
    public void readStatusAndTextSize() {
        Backend backend = AppHost.start();
        EPReadVisitActivity read = NotesDialogTest.openRead(AppHost.signedInAndSynced("sam", "sam-pass"));
        View unreadDot = read.findViewById(R.id.imageView_readStatus);

        read.findViewById(R.id.toggleTxtBtn).performClick();
        choose("Large");
        // Choosing Large sets the web view's text zoom to 150 percent.
        assertEquals(150, read._webView.getSettings().getTextZoom());

        read.findViewById(R.id.unreadBtn).performClick();
        choose("Mark as Unread");
        assertEquals(View.VISIBLE, unreadDot.getVisibility());
        // The unread state and its event are sent in the background, so both must arrive, with
        // exactly one unread event.
        AppHost.until("the server to hold it unread", () -> Boolean.FALSE.equals(readOnServer(backend)) && events(backend, "assignment", "unread") == 1);
        // The text size event is counted only after the wait above, by which point it is expected
        // to be exactly one.
        assertEquals(1, events(backend, "assignment_textsize", "updated"));

        read.findViewById(R.id.unreadBtn).performClick();
        choose("Mark as Read");
        assertEquals(View.INVISIBLE, unreadDot.getVisibility());
        AppHost.until("the server to hold it read", () -> Boolean.TRUE.equals(readOnServer(backend)));
    }

    /** Taps the item of the toolbar's latest dialog that has the given text. */
    private static void choose(String item) {
        // The latest alert dialog is the one that the button click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        int which = 0;
        while (!items[which].toString().equals(item)) which++;
        shadowOf(dialog).clickOnItem(which);
        // The condition holds at once, so this only idles the main looper, which runs the work the
        // click posted.
        AppHost.until("the choice", () -> true);
    }

    /**
     * Returns the read flag of the first record for person 1001 and assignment 4001, or null if
     * the server has none yet. That is why callers compare with Boolean.FALSE and Boolean.TRUE
     * instead of unboxing.
     */
    private static Boolean readOnServer(Backend backend) {
        synchronized (backend.store) {
            for (JsonElement e : backend.array("reads")) {
                JsonObject state = e.getAsJsonObject();
                if ("1001".equals(state.get("personID").getAsString()) && state.get("assignmentID").getAsInt() == 4001) {
                    return state.get("read").getAsBoolean();
                }
            }
        }
        return null;
    }

    /**
     * Counts the reported events whose category and action both match, under the store lock.
     */
    private static int events(Backend backend, String category, String action) {
        int n = 0;
        synchronized (backend.store) {
            for (JsonElement e : backend.array("events")) {
                JsonObject event = e.getAsJsonObject();
                if (category.equals(event.get("category").getAsString()) && action.equals(event.get("action").getAsString())) n++;
            }
        }
        return n;
    }
}
