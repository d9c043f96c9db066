/*
 * Checks the two ways the watch screen plays an assignment. With the backend's default data, the
 * content URL loads in the WebView. The test drives the WebViewClient's page callbacks by hand to
 * watch the progress bar follow them, then toggles full screen and moves the volume seek bar. When
 * the assignment record carries a stream resource URL instead, the VideoView is shown with that
 * URI, and the progress bar hides once the player reports it is prepared.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.SeekBar;

import com.qualcomm.qlearn.helper.SimpleBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import backend.Backend;

/** A watch assignment plays online in the WebView with SimpleBrowser (a progress bar while the page loads), or a
 *  stream URL in the VideoView; full screen and volume controls. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    @Test
    public void videoPageOpensInTheWebViewWithFullScreenAndVolume() {
        AppHost.start();
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0);
        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Watch: Questioning Techniques");
        EPWatchActivity watch = AppHost.next(course, EPWatchActivity.class);

        // With no stream URL on the assignment, the WebView is the visible player and loads the
        // assignment's content URL.
        assertEquals(View.VISIBLE, watch._webView.getVisibility());
        assertEquals("https://api.service.example/api/assignments/4003/content", shadowOf(watch._webView).getLastLoadedUrl());
        WebViewClient browser = shadowOf(watch._webView).getWebViewClient();
        assertTrue(browser instanceof SimpleBrowser);
        // Robolectric does not load pages, so the start and finish callbacks are called directly
        // to drive the progress bar.
        browser.onPageStarted(watch._webView, "https://api.service.example/api/assignments/4003/content", null);
        assertEquals(View.VISIBLE, watch._progressbar.getVisibility());
        browser.onPageFinished(watch._webView, "https://api.service.example/api/assignments/4003/content");
        // INVISIBLE rather than GONE, so the bar keeps its space in the layout.
        assertEquals(View.INVISIBLE, watch._progressbar.getVisibility());

        Button fullScreen = watch.findViewById(R.id.fullscreen_button);
        // The button toggles: its label names the state the next click will switch to, and the
        // included layout is hidden in full screen and comes back afterwards.
        fullScreen.performClick();
        assertEquals("Normal Screen", fullScreen.getText().toString());
        assertEquals(View.GONE, watch.findViewById(R.id.includelayout).getVisibility());
        fullScreen.performClick();
        assertEquals("Full Screen", fullScreen.getText().toString());
        assertEquals(View.VISIBLE, watch.findViewById(R.id.includelayout).getVisibility());

        SeekBar volume = watch.findViewById(R.id.volumecontrol_seekbar);
        // Setting the progress fires the seek bar's listener, which sets the music stream volume
        // to the same index, here 3.
        volume.setProgress(3);
        assertEquals(3, ((AudioManager) watch.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void streamUrlPlaysInTheVideoView() {
        Backend backend = AppHost.start();
        // The store is shared with the server thread, so the record is edited under its lock
        // before the app syncs.
        synchronized (backend.store) {
            // Giving the assignment a resource URL makes the watch screen take the VideoView path
            // instead of the WebView.
            backend.find("assignments", "assignmentID", "4003").addProperty("resourceUrl", "https://api.service.example/media/6502/stream?verifier=4003");
        }
        EPAssignmentListActivity course = AppHost.openCourse(AppHost.signedInAndSynced("sam", "sam-pass"), 3, 0);
        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Watch: Questioning Techniques");
        EPWatchActivity watch = AppHost.next(course, EPWatchActivity.class);

        assertEquals(View.VISIBLE, watch._videoView.getVisibility());
        ShadowVideoView player = shadowOf(watch._videoView);
        assertEquals("https://api.service.example/media/6502/stream?verifier=4003", player.getVideoURIString());
        // START shows that the view was told to begin playback when the screen opened.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // the host's player has the stream ready
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(View.INVISIBLE, watch._progressbar.getVisibility());
    }
}
