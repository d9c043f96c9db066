/*
 * Checks that read, watch and listen assignments open from the on-device download cache. Each test
 * starts the backend and calls cachedCourse, which completes only the DownloadManager requests
 * whose address matches a regular expression. It then waits until the reading is unpacked and
 * recorded as cached, and opens the course at tab position 3, 0. Assignments are tapped one after
 * another on the same list activity, and AppHost.next picks up the activity each tap starts. The
 * second test raises two content versions before any download and removes the active network
 * afterwards, so the uncached listen assignment can only report that it is missing.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.qualcomm.qlearn.helper.EPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import backend.Backend;

/** Content in the offline cache is shown from the cache, online or not; offline, what is not cached is
 *  reported instead. */
@RunWith(RobolectricTestRunner.class)
public class OfflineContentTest {

    @Test
    public void cachedReadWatchAndListenPlayFromTheCache() throws Exception {
        AppHost.start();
        // The pattern matches every assignment download, so all three media are in the cache
        // before the first tap.
        EPAssignmentListActivity course = cachedCourse(".*/api/assignments/.*");
        File cache = EPHelper.directoryForCacheDirectoryName("Downloads");
        // Robolectric's shadow player needs media info registered for a data source before it can
        // prepare it, so the cached audio path gets a 3000 ms duration here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(cache, "assignments4004-dir/audio.mp3").getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Read: Lesson Planning Basics");
        EPReadVisitActivity read = AppHost.next(course, EPReadVisitActivity.class);
        // The page comes from the cache as a file URL, for example the Downloads directory plus
        // assignments4001-dir/index.html, and not from the server.
        assertEquals("file://" + new File(cache, "assignments4001-dir/index.html").getPath(), shadowOf(read._webView).getLastLoadedUrl());

        int dialogs = ShadowDialog.getShownDialogs().size();
        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Watch: Questioning Techniques");
        EPWatchActivity watch = AppHost.next(course, EPWatchActivity.class);
        assertEquals("file://" + new File(cache, "assignments4003-dir/video.mp4").getPath(), shadowOf(watch._videoView).getVideoURIString());

        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Listen: Feedback That Works");
        EPListenActivity listen = AppHost.next(course, EPListenActivity.class);
        // Playback shows up as the play/pause button reading "Pause", so the test polls for that
        // text.
        AppHost.until("the cached audio to play", () -> "Pause".equals(((android.widget.Button) listen.findViewById(R.id.ButtonTestPlayPause)).getText().toString()));
    }

    @Test
    public void offlineTheCacheIsShownAndWhatIsMissingIsReported() throws Exception {
        Backend backend = AppHost.start();
        // the reading and the film have been revised many times
        synchronized (backend.store) {
            // The raised versions are set before sign-in, so the downloads and the cached-version
            // record both carry 130 for these two assignments.
            backend.find("assignments", "assignmentID", "4001").addProperty("_versionContent", 130);
            backend.find("assignments", "assignmentID", "4003").addProperty("_versionContent", 130);
        }
        // only they have been downloaded when the network goes
        EPAssignmentListActivity course = cachedCourse(".*/api/assignments/(4001|4003)/.*");
        // Setting the active network info to null makes the connectivity manager report no network
        // for the taps that follow.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Read: Lesson Planning Basics");
        EPReadVisitActivity read = AppHost.next(course, EPReadVisitActivity.class);
        File page = new File(EPHelper.directoryForCacheDirectoryName("Downloads"), "assignments4001-dir/index.html");
        assertEquals("file://" + page.getPath(), shadowOf(read._webView).getLastLoadedUrl());

        // The dialog count is taken just before the watch tap, so the comparison below sees only
        // dialogs from that step.
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Watch: Questioning Techniques");
        EPWatchActivity watch = AppHost.next(course, EPWatchActivity.class);
        File video = new File(EPHelper.directoryForCacheDirectoryName("Downloads"), "assignments4003-dir/video.mp4");
        assertEquals("file://" + video.getPath(), shadowOf(watch._videoView).getVideoURIString());
        // the cached copy is the current one: no warning
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        AppHost.tapAssignment(course, "WEEK 1: PLANNING A LESSON", "Listen: Feedback That Works");
        // The listen activity still starts, but with no cached audio and no network it shows an
        // alert whose message is the assignment_not_cached string.
        AppHost.next(course, EPListenActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.assignment_not_cached),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Signs sam in, lets the device's DownloadManager fetch the offline downloads whose address matches, and
     *  opens Classroom Practice. */
    private static EPAssignmentListActivity cachedCourse(String downloads) throws Exception {
        // Shared storage is reported as mounted before sign-in, as in OfflineDownloadTest, so it
        // is in place before any download is queued.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        // Services started during sign-in are run here so their download requests reach the
        // DownloadManager shadow.
        AppHost.runStartedServices();
        ShadowDownloadManager manager = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        int seen = 0;
        // Request ids can have gaps, so ids are probed upward from 0 and empty ones skipped; seen
        // counts every existing request, matched or not, so with ids 0, 2 and 3 and a count of 3
        // the loop stops after id 3.
        for (long id = 0; seen < manager.getRequestCount(); id++) {
            if (manager.getRequest(id) == null) continue;
            seen++;
            if (shadowOf(manager.getRequest(id)).getUri().toString().matches(downloads)) OfflineDownloadTest.complete(manager, id);
        }
        File cache = EPHelper.directoryForCacheDirectoryName("Downloads");
        // Both the unpacked file and the database's cached version are awaited, because the
        // unpacking and the record can finish after the completion broadcast.
        AppHost.until("the reading in the cache", () -> new File(cache, "assignments4001-dir/index.html").exists()
                && EPApplication.dbHelper().getAssignmentForIdentifier("4001").versionContentCached != null);
        return AppHost.openCourse(tabs, 3, 0);
    }
}
