/*
 * Opens course assignments from the assignment list and checks the URL that EPReadVisitActivity
 * loads into its WebView. A read item carries the current security token as a query parameter, and
 * a visit item carries none. When the backend holds no tokens, the read screen shows the
 * connection-check alert and hides its progress bar. Robolectric's WebView renders nothing, so the
 * first test fetches the page itself and drives the WebViewClient by hand to show link handling.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.EPNetworkUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

/** A read assignment loads its page online with the security token, a visit its page as it is; a link tapped on the
 *  loaded page opens in the app's modal browser. */
@RunWith(RobolectricTestRunner.class)
public class ReadVisitTest {

    @Test
    public void readPageLoadsWithTokenAndLinksOpenInTheModalBrowser() throws Exception {
        Backend backend = AppHost.start();
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0);
        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Read: Lesson Planning Basics");
        // Tapping the assignment starts the read/visit screen, and AppHost.next builds it from the
        // recorded intent.
        EPReadVisitActivity read = AppHost.next(course, EPReadVisitActivity.class);
        assertEquals("Read", ((TextView) read.findViewById(R.id.mytext)).getText().toString());
        // The URL is set only after the screen has finished its setup, so the test polls until one
        // is recorded.
        AppHost.until("the page to load", () -> shadowOf(read._webView).getLastLoadedUrl() != null);
        String url = shadowOf(read._webView).getLastLoadedUrl();
        // The token in the query must equal the one EPNetworkUtility currently holds.
        assertEquals("https://api.service.example/api/assignments/4001/content?token=" + EPNetworkUtility.getSecurityToken(), url);
        // Under Robolectric the WebView loads nothing: fetch what it would show.
        try (InputStream in = new URL(url).openStream()) {
            // Reads the page as the server sends it for that URL, proving that the token is
            // accepted.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("A good lesson starts from one clear objective"));
        }

        // the device's WebView: the first page finishes, then a link on it is tapped
        WebView web = read._webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The first load is not intercepted and stays in the WebView. Only after onPageFinished
        // does a different link return true.
        assertFalse(client.shouldOverrideUrlLoading(web, url));
        client.onPageFinished(web, url);
        assertTrue(client.shouldOverrideUrlLoading(web, "https://portal.example/faq"));
        // The intercepted link opens the modal browser, whose WebView loads exactly that URL.
        EPWebViewModalActivity modal = AppHost.next(read, EPWebViewModalActivity.class);
        assertEquals("https://portal.example/faq", shadowOf((WebView) modal.findViewById(R.id.webviewModal)).getLastLoadedUrl());
        modal.findViewById(R.id.button_close).performClick();
        // The close button finishes the modal, returning to the read screen.
        assertTrue(modal.isFinishing());
    }

    @Test
    public void readPageSaysSoWhenNoTokenCanBeHad() {
        Backend backend = AppHost.start();
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0);
        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Read: Lesson Planning Basics");
        // the server has ended the session meanwhile
        backend.tokens.clear();
        // The activity is built only after the backend's tokens are cleared, so it starts without
        // a valid session.
        EPReadVisitActivity read = AppHost.next(course, EPReadVisitActivity.class);
        String told = read.getString(R.string.internet_connection_check);
        // The alert appears after the failed request, so the test polls and compares the alert's
        // message with the string resource.
        AppHost.until("the failure to be told", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && told.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The progress bar is hidden after the failure rather than left spinning.
        assertEquals(View.INVISIBLE, read._progressbar.getVisibility());
    }

    @Test
    public void visitPageLoadsWithoutToken() {
        AppHost.start();
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0);
        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Visit: Classroom Observation Guide");
        EPReadVisitActivity visit = AppHost.next(course, EPReadVisitActivity.class);
        assertEquals("Visit", ((TextView) visit.findViewById(R.id.mytext)).getText().toString());
        AppHost.until("the page to load", () -> shadowOf(visit._webView).getLastLoadedUrl() != null);
        // A visit loads the plain content URL, with no token query.
        assertEquals("https://api.service.example/api/assignments/4002/content", shadowOf(visit._webView).getLastLoadedUrl());
    }
}
