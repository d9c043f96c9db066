/*
 * Signs in from the launcher and waits on the progress screen until it has started a service. It
 * runs that service and waits for the progress screen to finish. It then checks that the profile
 * was requested, that the progress bar reached 100 and that the tabs opened. Finally it reads
 * sections, modules, a locked module, a peer-review assignment's rubrics and another assignment
 * back from the local database the sync filled.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.widget.ProgressBar;

import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPRubric;
import com.qualcomm.qlearn.objectmodel.EPSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The first login shows the progress screen, which fetches the profile, starts the sync, shows its progress and opens the tabs. */
@RunWith(RobolectricTestRunner.class)
public class FirstSyncTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void progressScreenRunsTheFirstSyncAndOpensTheTabs() {
        EPLoginActivity login = AppHost.launcher();
        AppHost.signIn(login, "sam", "sam-pass");
        EPLoginProgressActivity progress = AppHost.next(login, EPLoginProgressActivity.class);
        AppHost.until("the profile to load and the sync to start",
                () -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        AppHost.runStartedServices();
        // The progress screen finishes once the sync has loaded the program.
        AppHost.until("the program to load", progress::isFinishing);

        assertTrue(backend.requests().contains("GET /api/students/sam/profile"));
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress());
        AppHost.next(progress, TabEmpowerActivity.class);

        EPDBHelper db = EPApplication.dbHelper();
        EPSection graded = db.getSectionForIdentifier(301);
        assertEquals("graded", graded.gradingType);
        // The login user's program has two sections.
        assertEquals(2, db.getAllSectionsForProgram(db.getProgramForPerson(db.getLoginUser())).size());
        assertEquals(3, db.getAllModulesForSection(graded).size());
        EPModule locked = db.getModuleForIdentifier(353);
        assertTrue(locked.isLocked());
        EPAssignment peerReview = db.getAssignmentForIdentifier("4010");
        assertTrue(peerReview.requirePeerReview());
        assertEquals(2, peerReview.getRubrics().size());
        // the criteria's ratings share their ids (full, part, none): each criterion keeps its own three
        for (EPRubric criterion : peerReview.getRubrics()) {
            // Counts the rating rows stored against each criterion's primary key; three per
            // criterion means the shared rating ids did not merge the two criteria's ratings.
            assertEquals(3, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "ZEPRUBRICRATINGS", "ZRUBRIC = ?", new String[] {"" + criterion.primaryKey}));
        }
        // A second write assignment is also stored by the first sync.
        assertNotNull(db.getAssignmentForIdentifier("4012"));
    }
}
