package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPDataSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;

/** B2: a later pass asks the manifest and refetches only the modules whose versions changed. */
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
            a.addProperty("_versionMeta", a.get("_versionMeta").getAsInt() + 1);
        }
        int before = backend.requests().size();
        EPDataSync.restartCoreDataSyncTimer();
        AppHost.until("the pass to end", () -> backend.requests().subList(before, backend.requests().size()).contains("GET /api/assignments/1001/submissions"));

        List<String> pass = backend.requests().subList(before, backend.requests().size());
        assertTrue(pass.contains("GET /api/sections/301/manifest"));
        assertTrue(pass.contains("GET /api/sections/301/modules/351/assignments/"));
        assertFalse(pass.contains("GET /api/sections/301/modules/352/assignments/"));
        assertFalse(pass.contains("GET /api/sections/302/modules/361/assignments/"));
        assertEquals("Write: the starter, again", db.getAssignmentForIdentifier("4005").title);
    }
}
