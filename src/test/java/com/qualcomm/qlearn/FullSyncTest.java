/*
 * Signs users in through AppHost and inspects the local database that the first sync fills:
 * program content, quiz answers kept in shared preferences, submissions, notes, settings, grades
 * and the people related to the user. A second test edits the backend's JSON store to drop a
 * student from one section, then restarts the sync timer and expects the next pass to remove only
 * that membership. A third test signs in an account with no program and expects the progress
 * screen to reach its retry state.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPDataSync;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The first pass after a sign-in stores the program with everything it holds and the people around the user. */
@RunWith(RobolectricTestRunner.class)
public class FullSyncTest {

    /**
     * Backend handle from AppHost.start; the drop test edits its store directly.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void firstPassStoresProgramContentPeopleAndGrades() {
        AppHost.signedInAndSynced("stella", "stella-pass");
        EPDBHelper db = EPApplication.dbHelper();
        EPPerson stella = db.getLoginUser();

        assertNotNull(db.getDiscussionForAssignment(db.getAssignmentForIdentifier("4007")));
        assertFalse(db.getAllQuizQuestions(db.getQuizForIdentifier("7001")).isEmpty());
        // Quiz answers are kept in the EPQuizActivity preferences file, under a key built from
        // user id, quiz id and attempt; null here means the answer for quiz 7001 was not restored.
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("EPQuizActivity", Context.MODE_PRIVATE)
                .getString("uid-1002-quiz-7001-attempt-1-answer", null));
        assertEquals(1, db.getAllSubmissionsForAssignment(db.getAssignmentForIdentifier("4006")).size());
        assertFalse(db.getAllNotesForAssignment(4001).isEmpty());
        assertNotNull(db.getSettingsForOwnerPK(stella.primaryKey));
        // score is a float, and the zero delta requires exactly 9 for assignment 4005.
        assertEquals(9f, db.getAssignmentForIdentifier("4005").score, 0f);
        assertTrue(ids(db.getStudentsForPerson(stella)).contains("1001"));
        assertTrue(ids(db.getInstructorsForPerson(stella)).contains("2001"));
        assertTrue(ids(db.getCustomerServicesForPerson(stella)).contains("3001"));
        assertTrue(ids(db.getCareerCounselorsForPerson(stella)).contains("3002"));
        assertFalse(db.getCareerCirclesForPerson(stella).isEmpty());
        assertNotNull(db.getStudyGroupForIdentifier("8001"));
    }

    @Test
    public void droppedStudentLeavesTheSection() {
        AppHost.signedInAndSynced("sam", "sam-pass");
        EPDBHelper db = EPApplication.dbHelper();
        // Precondition: person 1002 is listed in section 302 before the drop, so the later absence
        // is a change made by the resync.
        assertTrue(ids(db.getStudentsForSection(db.getSectionForIdentifier(302))).contains("1002"));

        // Holding the store's lock during the edit keeps any other code that synchronizes on it
        // from seeing the section's students and the dropped list out of step.
        synchronized (backend.store) {
            JsonArray students = backend.find("sections", "sectionID", "302").getAsJsonArray("students");
            // JsonArray.remove(JsonElement) removes the first equal element; a string primitive
            // "1002" equals only a stored string, not the number 1002.
            students.remove(new com.google.gson.JsonPrimitive("1002"));
            JsonObject dropped = new JsonObject();
            dropped.addProperty("personID", "1002");
            dropped.addProperty("sectionID", 302);
            backend.array("dropped").add(dropped);
        }
        // Restarting the core sync timer is how the test gets a further pass without signing in
        // again; the store edit must be finished before this call.
        EPDataSync.restartCoreDataSyncTimer();
        AppHost.until("stella to leave section 302", () -> !ids(db.getStudentsForSection(db.getSectionForIdentifier(302))).contains("1002"));
        // Section 301 is not named in the dropped entry, so the student must still be listed
        // there: the drop applies per section, not per person.
        EPSection graded = db.getSectionForIdentifier(301);
        assertTrue(ids(db.getStudentsForSection(graded)).contains("1002"));
    }

    @Test
    public void passForUserWithoutProgramEnds() {
        EPLoginActivity login = AppHost.launcher();
        AppHost.signIn(login, "sue", "sue-pass");
        EPLoginProgressActivity progress = AppHost.next(login, EPLoginProgressActivity.class);
        // The sign-in queues a service start instead of running it, so the test waits for the
        // start to appear and then runs it through AppHost.runStartedServices.
        AppHost.until("the sync to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        AppHost.runStartedServices();
        // The progress activity's retry field is read directly; its turning true is how the test
        // detects that the pass ended without a program.
        AppHost.until("the pass to end without a program", () -> progress.retry);
    }

    /**
     * Collects each person's identifier in list order, so contains checks work on plain id
     * strings; an empty list gives an empty result.
     */
    static List<String> ids(List<EPPerson> people) {
        List<String> ids = new ArrayList<>();
        for (EPPerson p : people) ids.add(p.identifier);
        return ids;
    }
}
