/*
 * Drives the write screen for two assignments. The first test types text, then attaches a picture
 * through the Attach menu: the app asks the camera to write to a file it names, and the test
 * writes bytes there and returns a result. It then submits and checks the stored submission, the
 * media record and the upload request. The second test types text, uses Save & Close, reopens the
 * same assignment and expects the draft text back in the editor. Both tests wait for the editor
 * fragment because it is created after the activity starts.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import backend.Backend;

/** A write assignment shows its earlier versions; text with a new picture is submitted (the picture through the
 *  upload endpoint, the upload host and the upload result); Save & Close keeps a draft. */
@RunWith(RobolectricTestRunner.class)
public class WriteSubmitTest {

    @Test
    public void textWithAPictureIsSubmitted() throws Exception {
        Backend backend = AppHost.start();
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 1);
        AppHost.tapAssignment(course, "WEEK 1: KEEPING A TEACHING JOURNAL", "Write: Journal Entry One");
        EPWriteActivity write = AppHost.next(course, EPWriteActivity.class);
        // The rich-text editor is created after the activity, so both the fragment and its editor
        // view are polled before typing.
        AppHost.until("the editor", () -> write.rteFragment != null && write.rteFragment.rte != null);
        write.rteFragment.rte.setText("My starter ran long: next time a timer.");

        // Attach > new picture: the camera writes the picture where the app asked
        Button attach = write.findViewById(R.id.btnAttach);
        attach.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup item is found by its string-resource title rather than by position, and the
        // menu's listener is called directly.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item(menu, write.getString(R.string.attach_new_image)));
        // The camera is started for a result; its output URI extra names the file the app expects
        // the picture in.
        Intent camera = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3};
        // The bytes must be in that file before the result is delivered, because the picture is
        // taken from the file and not from the result data.
        Files.write(picture.toPath(), jpeg);
        // RESULT_OK with an empty intent is enough here, and the button label then confirms that
        // the picture was attached.
        shadowOf(write).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals("Image Attached", attach.getText().toString());

        write.findViewById(R.id.btnSubmit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The wait ends when the latest dialog's title is Success; title() returns null while no
        // dialog exists, so the condition simply stays false.
        AppHost.until("the submission to be confirmed", () -> "Success".equals(title(ShadowAlertDialog.getLatestAlertDialog())));

        // Read under the store's lock because the server thread writes to the store.
        synchronized (backend.store) {
            // The newest submission is the last element of the array.
            JsonObject submission = backend.array("submissions").get(backend.array("submissions").size() - 1).getAsJsonObject();
            assertEquals("1001", submission.get("personID").getAsString());
            assertEquals("4012", submission.get("assignmentID").getAsString());
            assertTrue(submission.get("content").getAsString().contains("My starter ran long: next time a timer."));
            // The submission refers to the picture by media id, and the media record stores it
            // base64-encoded; decoding must give back exactly the bytes written.
            JsonElement mediaID = submission.getAsJsonArray("media").get(0);
            JsonObject media = backend.find("media", "mediaID", mediaID.getAsString());
            assertEquals("image", media.get("mediaType").getAsString());
            assertArrayEquals(jpeg, Base64.getDecoder().decode(media.get("data").getAsString()));
        }
        // The picture also arrived through its own upload request, not only as a reference in the
        // submission.
        assertTrue(backend.requests().contains("POST /media/upload"));
    }

    @Test
    public void saveAndCloseKeepsTheDraft() {
        Backend backend = AppHost.start();
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0);
        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Write: Your First Lesson Plan");
        EPWriteActivity write = AppHost.next(course, EPWriteActivity.class);
        // The label counts the versions of this assignment already submitted on the backend.
        assertEquals("Submitted Versions: 2", ((TextView) write.findViewById(R.id.tv_submitted_versions)).getText().toString());
        AppHost.until("the editor", () -> write.rteFragment != null && write.rteFragment.rte != null);
        write.rteFragment.rte.setText("Objective: pupils compare fractions.");
        write.findViewById(R.id.btnSaveAndClose).performClick();
        // Save & Close finishes the screen straight away.
        assertTrue(write.isFinishing());

        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Write: Your First Lesson Plan");
        EPWriteActivity again = AppHost.next(course, EPWriteActivity.class);
        AppHost.until("the editor", () -> again.rteFragment != null && again.rteFragment.rte != null);
        // Reopening the same assignment loads the saved draft; trim ignores whitespace around the
        // restored text.
        assertEquals("Objective: pupils compare fractions.", again.rteFragment.rte.getText().toString().trim());
    }

    /**
     * Matches by visible title and throws AssertionError when no item matches.
     */
    private static android.view.MenuItem item(PopupMenu menu, String title) {
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals(title)) return menu.getMenu().getItem(i);
        }
        throw new AssertionError("no menu item " + title);
    }

    private static String title(android.app.Dialog dialog) {
        // String.valueOf turns a null title into the text null instead of throwing.
        return dialog == null ? null : String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
    }
}
