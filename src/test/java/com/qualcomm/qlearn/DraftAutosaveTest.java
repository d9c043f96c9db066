package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;

import com.qualcomm.qlearn.helper.EPAutoSave;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The write screen restores the draft kept on the server, and a newer local draft goes back to the server. */
@RunWith(RobolectricTestRunner.class)
public class DraftAutosaveTest {

    private static final String KEY = "uid-1001-writeid-4012";
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void newerDraftWinsOnEitherSide() {
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        EPAssignmentListActivity course = AppHost.openCourse(tabs, 3, 1);
        AppHost.tapAssignment(course, "WEEK 1: KEEPING A TEACHING JOURNAL", "Write: Journal Entry One");
        AppHost.next(course, EPWriteActivity.class);
        // the server's copy is the only one: it becomes the local draft
        AppHost.until("the server draft", () -> "<p>On Tuesday my starter ran long because</p>".equals(
                EPAutoSave.draftMessageForIdentifier(RuntimeEnvironment.getApplication(), KEY)));

        // the editor keeps a newer copy on the device; the next opening finds the server's older and sends it back
        EPAutoSave.setDraftMessageLocalOnly(RuntimeEnvironment.getApplication(), "<p>On Tuesday my starter ran long because of the quiz</p>", KEY,
                false, "writeAssignment", "4012");
        AppHost.tapAssignment(course, "WEEK 1: KEEPING A TEACHING JOURNAL", "Write: Journal Entry One");
        AppHost.next(course, EPWriteActivity.class);
        AppHost.until("the newer copy on the server", () -> serverMessage().equals("<p>On Tuesday my starter ran long because of the quiz</p>"));
    }

    private String serverMessage() {
        synchronized (backend.store) {
            return backend.find("drafts", "draftID", "5101").getAsJsonObject("data").get("message").getAsString();
        }
    }
}
