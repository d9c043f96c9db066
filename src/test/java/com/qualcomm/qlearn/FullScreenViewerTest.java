/*
 * Opens a discussion assignment the way a list row would, taps the first picture in the question's
 * media strip, and checks the full-screen viewer that opens. The viewer's WebView receives
 * Base64-encoded HTML, which the test decodes to find the img tag. It then fetches that image
 * address and checks the content type and leading bytes. Last, the Close button must finish the
 * viewer.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualcomm.qlearn.handlers.EPIntentExtrasBuilder;
import com.qualcomm.qlearn.handlers.EPOnClickHandlerBuilder;
import com.qualcomm.qlearn.objectmodel.EPAssignment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/** The picture of a discussion, tapped on the discussion screen, opens in the full-screen viewer; Close ends it. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenViewerTest {

    /**
     * Handle from AppHost.start, kept so the test can read the requests the app sent.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void discussionPictureOpensFullScreenAndCloseEndsTheViewer() throws Exception {
        Activity whatsNext = AppHost.signedInAndSynced("sam", "sam-pass").getCurrentActivity();
        // Assignment 4007 is looked up in the local database, so sign-in and sync must have
        // completed before this line.
        EPAssignment assignment = EPApplication.dbHelper().getAssignmentForIdentifier("4007");
        // opened as an assignment row opens it
        EPOnClickHandlerBuilder.build(whatsNext, assignment.type, EPIntentExtrasBuilder.getDefaultBuilder(), EPApplication.dbHelper())
                .startAssignmentActivityOnActivity(whatsNext, null, assignment, "301");
        EPDiscussionActivity discussion = AppHost.next(whatsNext, EPDiscussionActivity.class);

        ExpandableListView answers = discussion.findViewById(R.id.discussionExpandableListView);
        // The adapter is set only once the discussion has loaded, so asking for group views
        // earlier would dereference null.
        AppHost.until("the discussion to show", () -> answers.getExpandableListAdapter() != null);
        // Group 0 is the question row; with a null convertView the adapter builds a new row, and
        // its first media child is the picture.
        View question = answers.getExpandableListAdapter().getGroupView(0, false, null, answers);
        LinearLayout media = question.findViewById(R.id.media_container);
        ImageView picture = (ImageView) media.getChildAt(0);
        // Waits until the backend log holds the thumbnail request for media 6501, so the tap comes
        // after the image was requested.
        AppHost.until("the thumbnail to arrive", () -> backend.requests().contains("GET /media/6501/thumbnail"));
        picture.performClick();

        EPFullScreenActivity viewer = AppHost.next(discussion, EPFullScreenActivity.class);
        WebView web = viewer.findViewById(R.id.webView);
        // getLastLoadData returns what loadData received; the page is Base64-encoded, so it is
        // decoded with android.util.Base64 and read as UTF-8 before matching.
        String page = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
        // Captures the src attribute of the first img tag; find returns false if the page has
        // none, which the next assertion reports.
        Matcher img = Pattern.compile("<img [^>]*src=\"([^\"]+)\"").matcher(page);
        assertTrue("the page shows one picture", img.find());
        assertEquals("https://api.service.example/media/6501/download", img.group(1));
        HttpURLConnection picturePage = (HttpURLConnection) new URL(img.group(1)).openConnection();
        assertEquals("image/png", picturePage.getContentType());
        try (InputStream in = picturePage.getInputStream()) {
            // Reads the whole download and compares its first four bytes with the expected header
            // bytes; copyOf pads with zeros if the body is shorter.
            assertTrue(Arrays.equals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(in.readAllBytes(), 4)));
        }

        viewer.findViewById(R.id.button_close).performClick();
        // isFinishing is true once finish has been called, so this confirms that the Close handler
        // ends the viewer.
        assertTrue(viewer.isFinishing());
    }
}
