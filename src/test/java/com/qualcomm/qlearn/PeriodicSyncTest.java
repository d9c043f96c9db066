/*
 * Each test signs in, changes the backend, restarts the sync timer with
 * EPDataSync.restartCoreDataSyncTimer and waits for the next pass. The first test bumps one
 * assignment's _versionMeta. It then reads the backend request log from the index taken before the
 * restart and checks that only module 351's assignments were refetched after the manifest. The
 * second test posts a discussion answer over HTTP as another person (1002) and waits for it to
 * appear in the local database.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPDataSync;

import com.qualcomm.qlearn.objectmodel.EPDiscussion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.Backend;

/** A later pass asks the manifest and refetches only the modules whose versions changed; a change made elsewhere
 *  raises the versions. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicSyncTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void laterPassRefetchesOnlyTheChangedModule() {
        AppHost.signedInAndSynced("sam", "sam-pass");
        EPDBHelper db = EPApplication.dbHelper();
        synchronized (backend.store) {
            JsonObject a = backend.find("assignments", "assignmentID", "4005");
            a.addProperty("title", "Write: the starter, again");
            // The title change comes with _versionMeta read and raised by one, and the pass checks
            // it against the manifest.
            a.addProperty("_versionMeta", a.get("_versionMeta").getAsInt() + 1);
        }
        // The request count is taken before the restart, so the sublists below hold only requests
        // from the new pass.
        int before = backend.requests().size();
        EPDataSync.restartCoreDataSyncTimer();
        // The submissions request is used as the sign that the pass has run far enough for the
        // asserts below.
        AppHost.until("the pass to end", () -> backend.requests().subList(before, backend.requests().size()).contains("GET /api/assignments/1001/submissions"));

        List<String> pass = backend.requests().subList(before, backend.requests().size());
        assertTrue(pass.contains("GET /api/sections/301/manifest"));
        assertTrue(pass.contains("GET /api/sections/301/modules/351/assignments/"));
        // The unchanged modules in both sections are not refetched.
        assertFalse(pass.contains("GET /api/sections/301/modules/352/assignments/"));
        assertFalse(pass.contains("GET /api/sections/301/modules/353/assignments/"));
        assertFalse(pass.contains("GET /api/sections/302/modules/361/assignments/"));
        assertEquals("Write: the starter, again", db.getAssignmentForIdentifier("4005").title);
    }

    @Test
    public void answerPostedElsewhereReachesTheNextPass() throws Exception {
        AppHost.signedInAndSynced("sam", "sam-pass");
        EPDBHelper db = EPApplication.dbHelper();
        EPDiscussion discussion = db.getDiscussionForAssignment(db.getAssignmentForIdentifier("4007"));
        // The answer count before the outside post, compared with count plus one below.
        int answers = db.getAllDiscussionAnswersForDiscussion(discussion).size();

        // stella answers on her own device
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.service.example/api/discussions/6001/answers").openConnection();
        c.setRequestMethod("POST");
        // The token is issued for person 1002, so the answer is posted as another user and not as
        // the signed-in student.
        c.setRequestProperty("Cookie", "token=" + backend.issueToken("1002"));
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"answerID\":\"6099\",\"message\":\"Before the group work.\"}".getBytes(StandardCharsets.UTF_8));
        }
        // 201 means the backend created the answer.
        assertEquals(201, c.getResponseCode());

        EPDataSync.restartCoreDataSyncTimer();
        AppHost.until("the new answer", () -> db.getAllDiscussionAnswersForDiscussion(discussion).size() == answers + 1);
        // The discussion is refetched during the pass, which is how the new answer reaches the
        // device.
        assertTrue(backend.requests().contains("GET /api/discussions/6001"));
    }
}
