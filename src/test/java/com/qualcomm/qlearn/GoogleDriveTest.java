/*
 * Drives the write screen's attach menu through three Drive flows against the test backend:
 * inserting a document's text, inserting a share link after confirming a sharing dialog, and
 * submitting a document that then appears as a PDF submission. In each flow, the Drive helper
 * activity is built from the intent the write screen started for a result. The consent step is
 * completed by fetching the consent page and reporting its account link as loaded, and the
 * helper's result is then handed back. Drive files and folders appear as popup menus, which are
 * clicked through their item listener.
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
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.google.gson.JsonObject;
import com.qualcomm.qlearn.helper.EPGoogleDriveHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/** From the write screen, sign in to Google Drive (the sign-in stand-in), insert a document's text or its link, and
 *  submit a document as PDF (/assignments/{id}/upload). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GoogleDriveTest.TextMeasure.class, GoogleDriveTest.TextPaintMeasure.class})
public class GoogleDriveTest {

    /** The device's text measuring, which the file menu uses to line up its entries: a text is as wide as Robolectric
     *  measures it. */
    @Implements(Paint.class)
    public static class TextMeasure extends ShadowPaint {
        /**
         * The Paint being shadowed, so the override can call its real measureText.
         */
        @RealObject
        private Paint paint;

        /**
         * Bounds start at the origin, with the width equal to the measured width truncated to int
         * and a fixed height of 1; for example, text measured at 42.7 gives a 42 by 1 rectangle.
         */
        @Implementation
        protected void getTextBounds(String text, int start, int end, Rect bounds) {
            bounds.set(0, 0, (int) paint.measureText(text, start, end), 1);
        }
    }

    @Implements(android.text.TextPaint.class)
    public static class TextPaintMeasure extends TextMeasure {
    }

    @Test
    public void docTextAndSharedLinkAreInserted() throws Exception {
        // The backend is started per test rather than in a @Before, and it is read only where a
        // test checks the store.
        Backend backend = AppHost.start();
        EPWriteActivity write = journal();
        attach(write, R.string.insert_text_from_google_drive);
        signIn(write);
        // After sign-in, the Drive file list is the latest popup; "Questioning plan" is picked by
        // title, and its text is awaited in the editor.
        click(ShadowPopupMenu.getLatestPopupMenu(), "Questioning plan");
        AppHost.until("the text to be inserted", () -> write.rteFragment.rte.getText().toString().contains("Open with what the pupils already know"));

        attach(write, R.string.insert_google_drive_link);
        // the attach menu is the latest until the file list comes
        AppHost.until("the files", () -> ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(0) == null
                && ShadowPopupMenu.getLatestPopupMenu().getMenu().size() == 2);
        // This second flow calls no signIn, so the file list comes on the sign-in made above.
        click(ShadowPopupMenu.getLatestPopupMenu(), "Questioning plan");
        // Picking a file for a link raises a confirmation dialog; its positive button shares the
        // file and inserts the link.
        AlertDialog share = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Google Doc Sharing", shadowOf(share).getTitle().toString());
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.until("the link to be inserted", () -> write.rteFragment.rte.getText().toString().contains("https://docs.google.com/document/d/gd-312/edit"));
        synchronized (backend.store) {
            // The backend's record for file gd-312 must now be flagged shared; it is read under
            // the store's lock.
            assertTrue(backend.find("driveFiles", "id", "gd-312").get("shared").getAsBoolean());
        }
    }

    @Test
    public void docIsSubmittedAsPdf() throws Exception {
        Backend backend = AppHost.start();
        EPWriteActivity write = journal();
        attach(write, R.string.submit_doc_from_google_drive);
        signIn(write);
        // "Coursework" is a folder, and its contents replace the menu.
        click(ShadowPopupMenu.getLatestPopupMenu(), "Coursework");
        // A folder view is recognised by a first item titled "< Back"; size is checked first so
        // getItem(0) is never called on an empty menu.
        AppHost.until("the folder", () -> ShadowPopupMenu.getLatestPopupMenu().getMenu().size() > 0
                && ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0).getTitle().equals("< Back"));
        click(ShadowPopupMenu.getLatestPopupMenu(), "Journal entry one");
        // Choosing a document here does not upload at once; it first shows a PDF preview in the
        // editor fragment.
        AppHost.until("the PDF preview", () -> write.rteFragment.isPdfViewActive());

        // Pressing Back from the preview asks whether to submit; the positive answer starts the
        // upload, and the write screen finishes after it.
        write.onBackPressed();
        AlertDialog submit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Submit the following doc?", shadowOf(submit).getTitle().toString());
        submit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.until("the upload to finish", write::isFinishing);
        synchronized (backend.store) {
            // The newest submission is the last element of the submissions array.
            JsonObject submission = backend.array("submissions").get(backend.array("submissions").size() - 1).getAsJsonObject();
            assertEquals("4012", submission.get("assignmentID").getAsString());
            assertEquals("1001", submission.get("personID").getAsString());
            assertEquals("Google_Drive_Doc_For_Assignment_4012.pdf", submission.get("name").getAsString());
            String url = submission.get("submissionUrl").getAsString();
            // The media id is cut from the submission URL: replaceAll keeps only the digits
            // between /media/ and /download, so ".../media/77/download" yields "77", which is used
            // to find the stored media.
            JsonObject pdf = backend.find("media", "mediaID", url.replaceAll(".*/media/(\\d+)/download", "$1"));
            // Stored media data is Base64 text, and the first four decoded bytes must spell %PDF.
            assertArrayEquals("%PDF".getBytes(), Arrays.copyOf(Base64.getDecoder().decode(pdf.get("data").getAsString()), 4));
        }
    }

    @Test
    public void signInIsOfferedAgainAfterLeavingIt() throws Exception {
        AppHost.start();
        EPWriteActivity write = journal();
        attach(write, R.string.insert_text_from_google_drive);
        // The helper is built from the intent the write screen started for a result, but in this
        // test no result is delivered back.
        EPGoogleDriveHelper google = Robolectric.buildActivity(EPGoogleDriveHelper.class,
                shadowOf(write).getNextStartedActivityForResult().intent).setup().get();
        // Waits for the consent page to be requested before backing out, so the helper is left
        // partway through its flow.
        AppHost.until("the consent page", () -> shadowOf((WebView) google.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        // back from the consent page without picking an account
        google.onBackPressed();

        // The second attach must start a fresh sign-in: signIn fails if no new activity-for-result
        // intent was started or if the file list never appears.
        attach(write, R.string.insert_text_from_google_drive);
        signIn(write);
    }

    // Signs in and syncs, opens the course, taps the journal assignment in its week 1 module, and
    // returns the write screen once its editor exists.
    private static EPWriteActivity journal() {
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 1);
        AppHost.tapAssignment(course, "WEEK 1: KEEPING A TEACHING JOURNAL", "Write: Journal Entry One");
        EPWriteActivity write = AppHost.next(course, EPWriteActivity.class);
        // rteFragment and its rte field are set only after setup, so both are checked before any
        // test touches the editor text.
        AppHost.until("the editor", () -> write.rteFragment != null && write.rteFragment.rte != null);
        return write;
    }

    // Opens the attach popup and clicks the entry whose displayed title equals the text of the
    // given string resource.
    private static void attach(EPWriteActivity write, int item) {
        write.findViewById(R.id.btnAttach).performClick();
        click(ShadowPopupMenu.getLatestPopupMenu(), write.getString(item));
    }

    /** The Drive sign-in screen opens Google's consent page; sam picks his account, and the page redirects with a code. */
    private static void signIn(EPWriteActivity write) throws Exception {
        // The intent is kept so that receiveResult below can answer this same request.
        Intent request = shadowOf(write).getNextStartedActivityForResult().intent;
        // buildActivity(...).setup() takes the helper through creation and resume with that
        // intent.
        EPGoogleDriveHelper google = Robolectric.buildActivity(EPGoogleDriveHelper.class, request).setup().get();
        WebView web = google.findViewById(R.id.webView);
        AppHost.until("the consent page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String consent;
        // Under Robolectric the WebView loads nothing: fetch what it would show, and follow sam's link as a tap would.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            consent = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the href of the consent page's anchor whose text is the account's address; the
        // assertion fails the test if there is no such link.
        Matcher link = Pattern.compile("<a href=\"([^\"]+)\">sam@gmail.example</a>").matcher(consent);
        assertTrue(link.find());
        // The captured href is passed to the helper's own WebViewClient through onPageFinished,
        // and the helper finishes once its token exchange is done.
        shadowOf(web).getWebViewClient().onPageFinished(web, link.group(1));
        AppHost.until("the token exchange", google::isFinishing);
        // The result is forwarded only after the helper has reported RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(google).getResultCode());
        // The write screen receives the helper's result intent against the original request, which
        // continues the chosen attach flow.
        shadowOf(write).receiveResult(request, Activity.RESULT_OK, shadowOf(google).getResultIntent());
        // Exactly two items and no item with id 0 identify the file list rather than the attach
        // menu, so signIn returns only after the list has appeared.
        AppHost.until("the files", () -> ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(0) == null
                && ShadowPopupMenu.getLatestPopupMenu().getMenu().size() == 2);
    }

    private static void click(PopupMenu menu, String title) {
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            // Folder titles may end in spaces and ">", and the regex strips that suffix so
            // "Coursework >" matches "Coursework".
            if (item.getTitle().toString().replaceAll(" *>$", "").equals(title)) {
                // The listener is called directly with the item, as a tap on the popup would call
                // it.
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        // Reached only when no title matched; the test fails and reports the missing title.
        throw new AssertionError("no menu item " + title);
    }
}
