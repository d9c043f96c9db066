/*
 * Runs the offline cache service against Robolectric's DownloadManager shadow. The first test
 * signs in, runs the started services and completes every queued request through complete.
 * complete copies each request's source URL to its destination and broadcasts
 * ACTION_DOWNLOAD_COMPLETE with its id. The test then waits for the unpacked reading, the copied
 * video and the discussion media, and checks the stored cached version. The second test checks
 * that destroying the service ends its named worker thread, and LegacyRequestShadow makes a
 * public-directory destination exist before its path is set.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.helper.EPOfflineCacheManager;
import com.qualcomm.qlearn.objectmodel.EPAssignment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;

/** After a pass the offline cache manager downloads the archives (unpacked into the cache), the course videos and
 *  the discussion media; the test plays the device's DownloadManager, fetching each request and reporting it done. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void archivesVideosAndMediaLandInTheCache() throws Exception {
        // the device has its shared storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.signedInAndSynced("sam", "sam-pass");
        AppHost.runStartedServices();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        // Sign-in must have queued downloads; with none, the loop below would do nothing and the
        // waits would stall.
        assertTrue(downloads.getRequestCount() > 0);
        int done = 0;
        // As in OfflineContentTest, ids are probed upward from 0 and skipped when empty until as
        // many requests as the manager holds have been completed.
        for (long id = 0; done < downloads.getRequestCount(); id++) {
            if (downloads.getRequest(id) == null) continue;
            complete(downloads, id);
            done++;
        }

        File cache = EPHelper.directoryForCacheDirectoryName("Downloads");
        AppHost.until("the read archive unpacked", () -> new File(cache, "assignments4001-dir/index.html").exists());
        AppHost.until("the video copied", () -> new File(cache, "assignments4003-dir/video.mp4").exists());
        AppHost.until("the discussion media", () -> EPHelper.directoryForCacheDirectoryName("media_cache_storage").list().length > 0);
        EPAssignment read = EPApplication.dbHelper().getAssignmentForIdentifier("4001");
        // Equal values show that the app recorded the downloaded reading as the current content
        // version.
        assertEquals(read.versionContent, read.versionContentCached);
    }

    @Test
    public void destroyedServiceEndsItsWorkerThread() {
        // The thread set is snapshotted before the service is created, so the worker can be found
        // as a new thread with IntentService's naming pattern.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        ServiceController<EPOfflineCacheManager> service = Robolectric.buildService(EPOfflineCacheManager.class).create();
        // findFirst().get() throws if no new thread with that name exists, which fails the test at
        // this point.
        Thread worker = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !earlier.contains(t) && t.getName().equals("IntentService[Offline Cache Service]")).findFirst().get();
        service.destroy();
        // IntentService quits its looper on destroy, so the thread ends shortly after; the test
        // polls rather than checking once.
        AppHost.until("the worker thread to end", () -> !worker.isAlive());
    }

    /** What the device does for one request: fetch it to its destination and announce it. */
    static void complete(ShadowDownloadManager downloads, long id) throws Exception {
        DownloadManager.Request request = downloads.getRequest(id);
        ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
        // The destination is a file URI whose path is where the app expects the downloaded file to
        // appear.
        File to = new File(shadow.getDestination().getPath());
        // Parent directories are made first, because the copy below fails if the folder does not
        // exist.
        to.getParentFile().mkdirs();
        try (InputStream in = new URL(shadow.getUri().toString()).openStream()) {
            // REPLACE_EXISTING lets a destination that already has a file be overwritten instead
            // of throwing FileAlreadyExistsException.
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The status is set to successful before the broadcast, so a receiver that queries the
        // request sees it finished.
        shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** The device's DownloadManager as it is before Android 10 (this app keeps legacy storage): a request may name a
     *  folder under a public directory, which is made when missing (registered in robolectric.properties). */
    @Implements(DownloadManager.Request.class)
    public static class LegacyRequestShadow extends ShadowDownloadManager.ShadowRequest {
        /**
         * The shadowed request itself, returned below so that calls can be chained as on the real
         * Request.
         */
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File base = Environment.getExternalStoragePublicDirectory(dirType);
            // The public directory is created when it is missing, before the destination is
            // derived from it.
            base.mkdirs();
            setDestinationFromBase(base, subPath);
            return request;
        }
    }
}
