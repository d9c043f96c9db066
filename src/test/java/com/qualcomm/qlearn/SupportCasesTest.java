/*
 * Drives the support-case screen end to end against a backend that is started fresh before each
 * test. The test enters through a notification and waits for the expandable list to load. It reads
 * group and child rows by building views straight from the adapter. It then fills in the reply row
 * and the new-case row, and checks that the list grows and that the backend store holds the new
 * case.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** A support notification opens the support cases; a case shows its comments; a reply and a new case reach the server. */
@RunWith(RobolectricTestRunner.class)
public class SupportCasesTest {

    /**
     * Set by setUp; the test reads this backend's store to confirm that the new case was saved
     * with its description.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the backend's initial data.
        backend = AppHost.start();
    }

    @Test
    public void supportNotificationOpensTheCasesWhereOneRepliesAndAsks() {
        Activity screen = AppHost.signedInAndSynced("ian", "ian-pass").getCurrentActivity();
        // Opening from the notification has to land on the support-case activity, and its intent
        // carries the support person's id as a string extra.
        EPSupportCaseActivity cases = AppHost.fromNotification(screen, "Support case updated", EPSupportCaseActivity.class);
        assertEquals("3001", cases.getIntent().getStringExtra(EPSupportCaseActivity.EXTRA_SUPPORT_PERSON));

        ExpandableListView list = cases.findViewById(R.id.case_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Loading is asynchronous, so the group count is polled rather than read once; group 0 is
        // the ask-a-question form and group 1 is the existing case.
        AppHost.until("Ian's case to load", () -> adapter.getGroupCount() == 2);
        assertEquals("Ask a Question", text(adapter.getGroupView(0, true, null, list), R.id.subject_label));
        assertEquals("Projector in room 4", text(adapter.getGroupView(1, true, null, list), R.id.subject_label));
        // the description, Ian's comment, the support team's answer, then the reply row
        assertEquals(4, adapter.getChildrenCount(1));
        // Child index 2 is the third of the four rows counted above, the support team's answer;
        // child 0, the description, is attributed to the case's author.
        View answer = adapter.getChildView(1, 2, false, null, list);
        assertEquals("Student Support", text(answer, R.id.sender_name_label));
        assertEquals("The projector in room 4 has been repaired.", text(answer, R.id.message_label));
        assertEquals("Ian I.", text(adapter.getChildView(1, 0, false, null, list), R.id.sender_name_label));

        // Index 3 is the reply row, so isLastChild is passed as true when asking the adapter for
        // it.
        View reply = adapter.getChildView(1, 3, true, null, list);
        ((EditText) reply.findViewById(R.id.message_editText)).setText("Thank you, it works.");
        reply.findViewById(R.id.send_button).performClick();
        // After sending, the reply is inserted before the reply row, so the count goes from 4 to 5
        // and the new text sits at index 3.
        AppHost.until("the reply to show under the case", () -> adapter.getChildrenCount(1) == 5);
        assertEquals("Thank you, it works.", text(adapter.getChildView(1, 3, false, null, list), R.id.message_label));

        // The ask form is the only child of group 0; once it is sent, a third group appears and
        // the backend record matched by subject holds the message as its description.
        View ask = adapter.getChildView(0, 0, true, null, list);
        ((EditText) ask.findViewById(R.id.subject_editText)).setText("Printer");
        ((EditText) ask.findViewById(R.id.message_editText)).setText("The staff-room printer jams.");
        ask.findViewById(R.id.send_button).performClick();
        AppHost.until("the new case to show", () -> adapter.getGroupCount() == 3);
        assertEquals("The staff-room printer jams.", backend.find("supportCases", "subject", "Printer").get("description").getAsString());
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if no view has that id.
     */
    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
