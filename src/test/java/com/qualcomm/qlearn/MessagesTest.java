/*
 * Opens the conversation from the student's Groups tab through the instructor's profile and checks
 * how the expandable list groups messages by day. It then sends a reply and waits for it twice: in
 * the backend's stored messages, and at the top of the first group. The first group also holds the
 * compose row, so a sent message raises TODAY's child count from 1 to 2.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;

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

/** The conversation with one person, by day with TODAY first; a sent message reaches the server and tops TODAY. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void conversationWithAnInstructorShowsByDayAndSends() {
        EPGroupsActivity groups = AppHost.groupsTab("sam", "sam-pass");
        ExpandableListView people = groups.findViewById(R.id.group_list);
        // Child 0 of group 2 is the instructor; getFlatListPosition turns the packed position into
        // the flat index that performItemClick needs.
        people.performItemClick(null, people.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        EPUserProfileActivity ian = AppHost.next(groups, EPUserProfileActivity.class);
        ian.findViewById(R.id.send_message_button).performClick();
        EPMessageActivity messages = AppHost.next(ian, EPMessageActivity.class);
        assertEquals("IAN INSTRUCTOR", ((TextView) messages.findViewById(R.id.user_name_label)).getText().toString());

        ExpandableListView list = messages.findViewById(R.id.message_list_view);
        ExpandableListAdapter days = list.getExpandableListAdapter();
        // Three day groups: TODAY, which holds only the compose row, and two earlier days with one
        // message each.
        AppHost.until("the conversation to load", () -> days.getGroupCount() == 3);
        assertEquals("TODAY", label(list, 0));
        // Child 0 of the earlier groups is a message row, while child 0 of TODAY is the compose
        // row used below.
        assertEquals("Please come to office hours about your placement.", message(list, 1, 0));
        assertEquals("Could we move our meeting to Friday?", message(list, 2, 0));
        // The message count sits on the group header view, not on a child.
        assertEquals("1 MESSAGE", ((TextView) days.getGroupView(1, false, null, list).findViewById(R.id.num_messages_label)).getText().toString());

        // The compose row is built as child 0 of TODAY, its only child before sending.
        View compose = days.getChildView(0, 0, true, null, list);
        ((EditText) compose.findViewById(R.id.message_editText)).setText("Friday at ten works for me.");
        compose.findViewById(R.id.send_button).performClick();
        AppHost.until("the message to reach the server", () -> backend.find("messages", "message", "Friday at ten works for me.") != null);
        // 2001 is the instructor's person ID, so the reply went to the profile that was opened.
        assertEquals("2001", backend.find("messages", "message", "Friday at ten works for me.").get("to").getAsString());
        // The adapter is read from the list again on each poll instead of reusing days.
        AppHost.until("the message to top TODAY", () -> list.getExpandableListAdapter().getChildrenCount(0) == 2);
        // The sent message takes child 0 of TODAY, ahead of the compose row.
        View sent = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("Friday at ten works for me.", ((TextView) sent.findViewById(R.id.message_label)).getText().toString());
        assertEquals("delivered", ((TextView) sent.findViewById(R.id.delivered_label)).getText().toString());
    }

    private static String label(ExpandableListView list, int group) {
        return ((TextView) list.getExpandableListAdapter().getGroupView(group, false, null, list).findViewById(R.id.date_label)).getText().toString();
    }

    private static String message(ExpandableListView list, int group, int child) {
        return ((TextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.message_label)).getText().toString();
    }
}
