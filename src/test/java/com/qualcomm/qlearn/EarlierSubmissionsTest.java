/*
 * Adds two submissions to the backend, each cloned from submission 5002 with a new id, content
 * type and URL. It then opens the write assignment and checks the version count and the type label
 * of each row. Each row is then tapped in turn, and the test checks where that row's content went:
 * a dialog's text, the PDF container, the DownloadManager with a following downloads-list intent,
 * or a WebView. The versions list is opened again before each tap.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.google.gson.JsonObject;
import com.qualcomm.qlearn.helper.SimpleBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import backend.Backend;

/** The earlier versions of a write assignment are listed; a text opens in the submission view, a PDF in the viewer,
 *  a file of another kind is downloaded into the device's downloads, and an untyped file is shown in a web view. */
@RunWith(RobolectricTestRunner.class)
public class EarlierSubmissionsTest {

    @Test
    public void earlierVersionsOpenByTheirKind() throws Exception {
        Backend backend = AppHost.start();
        synchronized (backend.store) {
            // The two clones give the list its third and fourth entries, one a PNG and one an
            // octet-stream file.
            add(backend, "5011", "image/png", "https://api.service.example/media/6504/download");
            add(backend, "5012", "application/octet-stream", "https://api.service.example/media/6505/download");
        }
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0);
        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Write: Your First Lesson Plan");
        EPWriteActivity write = AppHost.next(course, EPWriteActivity.class);
        AppHost.until("the editor", () -> write.rteFragment != null && write.rteFragment.rte != null);
        assertEquals("Submitted Versions: 4", ((TextView) write.findViewById(R.id.tv_submitted_versions)).getText().toString());

        ListView list = open(write);
        String[] labels = new String[list.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) labels[i] = text(list.getAdapter().getView(i, null, list), R.id.source_type);
        assertEquals("[TYPE: Text, TYPE: PDF, TYPE: File, TYPE: PDF]", java.util.Arrays.toString(labels));

        tap(list, 0);
        // The submission dialog is found under the tag held in the submissionId string resource.
        DialogFragment view = (DialogFragment) write.getFragmentManager().findFragmentByTag(write.getString(R.string.submissionId));
        assertEquals("Objective: pupils add fractions with the same denominator.", text(view.getView(), R.id.textview_submission).trim());
        // Dismissed so that the later lookup under the same tag finds the dialog opened for the
        // fourth row.
        view.dismiss();

        tap(open(write), 1);
        RelativeLayout pdfs = write.findViewById(R.id.pdfContainer);
        AppHost.until("the PDF in the viewer", () -> pdfs.getChildCount() > 0);
        // The ReaderView placed in the container shows a no-licence message that names the
        // submitted file.
        assertEquals("No PDF viewer licence is installed, so 5002.pdf cannot be shown.", ((ReaderView) pdfs.getChildAt(0)).getText().toString());

        // the picture goes to the device's DownloadManager; once done, the downloads list opens
        tap(open(write), 2);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        // The newest request's id is taken as the request count minus one.
        long id = downloads.getRequestCount() - 1;
        assertEquals("https://api.service.example/media/6504/download", shadowOf(downloads.getRequest(id)).getUri().toString());
        // Marking the request successful before broadcasting ACTION_DOWNLOAD_COMPLETE drives the
        // app's receiver, which then starts the downloads-list intent checked below.
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHost.until("the downloads list", () -> {
            Intent next = shadowOf(write).peekNextStartedActivity();
            return next != null && "android.intent.action.VIEW_DOWNLOADS".equals(next.getAction());
        });

        tap(open(write), 3);
        view = (DialogFragment) write.getFragmentManager().findFragmentByTag(write.getString(R.string.submissionId));
        WebView page = view.getView().findViewById(R.id.webview);
        assertEquals("https://api.service.example/media/6505/download", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getWebViewClient() instanceof SimpleBrowser);
    }

    /** A file that sam submitted earlier to the lesson plan. */
    private static void add(Backend backend, String id, String contentType, String url) {
        // Copied so that submission 5002 itself stays unchanged; only the copy's id, type, URL and
        // date are overwritten.
        JsonObject s = backend.find("submissions", "escSubmissionID", "5002").deepCopy();
        s.addProperty("escSubmissionID", id);
        s.addProperty("content_type", contentType);
        s.addProperty("submissionUrl", url);
        // The day's last digit is the id's fourth character, so 5011 and 5012 are given different
        // days, ending in 1 and 2.
        s.addProperty("submitted_date", "2026-12-1" + id.charAt(3) + "T09:00:00+0000");
        backend.array("submissions").add(s);
    }

    /** Taps Submitted Versions; the list of versions covers the screen. */
    private static ListView open(EPWriteActivity write) {
        write.findViewById(R.id.button_submitted_versions).performClick();
        // Polls the whole window, since the versions list is not inside the activity's content
        // view.
        AppHost.until("the versions", () -> write.getWindow().getDecorView().findViewById(R.id.submissions_listView) != null);
        return write.getWindow().getDecorView().findViewById(R.id.submissions_listView);
    }

    private static void tap(ListView list, int row) {
        // The click is made with a freshly bound row view, at the row's position, with id 0.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        AppHost.until("the version to open", () -> true);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
