/*
 * Opens three profiles from the Groups tab's expandable list, each by group and child index, and
 * checks which buttons each profile shows and where they lead. A classmate's profile lists
 * education and opens a message screen. A support profile hides messaging and opens the
 * support-case screen. An instructor's profile shows an unread badge and opens a
 * notification-centre dialog. Each profile comes from open(), which clicks a child's flat position
 * and takes the next started activity.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Another user's profile from the Groups tab: education, and the message, support case and notifications buttons. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private Backend backend;

    @Before
    public void setUp() {
        // A fresh backend before each test resets profile data and unread counts to the initial
        // fixtures.
        backend = AppHost.start();
    }

    @Test
    public void profilesOfAClassmateSupportAndInstructorOfferTheirButtons() {
        EPGroupsActivity groups = AppHost.groupsTab("sam", "sam-pass");

        // Group 0, child 0 is a classmate; the first child of the education container is the first
        // school entry.
        EPUserProfileActivity stella = open(groups, 0, 0);
        View school = ((LinearLayout) stella.findViewById(R.id.education_container)).getChildAt(0);
        assertEquals("State University", text(school, R.id.school_name_textView));
        assertEquals("BSc Mathematics", text(school, R.id.school_degree_textView));
        assertEquals("2019 - 2023", text(school, R.id.school_period_textView));
        // An ordinary classmate gets no support-case button, but messaging is offered and its
        // intent names the classmate as the counterpart.
        assertEquals(View.GONE, stella.findViewById(R.id.support_case_button).getVisibility());
        stella.findViewById(R.id.send_message_button).performClick();
        assertEquals("1002", AppHost.next(stella, EPMessageActivity.class).getIntent().getStringExtra(EPMessageActivity.EXTRA_COUNTERPART));

        // Group 3 holds the support profile: messaging is hidden, and the support-case button
        // passes the support person's id under the literal extra key.
        EPUserProfileActivity sue = open(groups, 3, 0);
        assertEquals("Support Team", text(sue.getWindow().getDecorView(), R.id.mytext));
        assertEquals(View.GONE, sue.findViewById(R.id.send_message_button).getVisibility());
        sue.findViewById(R.id.support_case_button).performClick();
        assertEquals("3001", AppHost.next(sue, EPSupportCaseActivity.class).getIntent().getStringExtra("com.qualcomm.qlearn.SUPPORT_PERSON"));

        // Ian's unread notifications to sam: 9004-9009 and 9011
        EPUserProfileActivity ian = open(groups, 2, 0);
        // The badge counts only the seven unread notifications listed above.
        assertEquals("7", text(ian.getWindow().getDecorView(), R.id.badge_text_view));
        ian.findViewById(R.id.notification_button).performClick();
        // The dialog fragment is added asynchronously, so its tag is polled before the fragment is
        // fetched.
        AppHost.until("the notifications to open", () -> ian.getFragmentManager().findFragmentByTag("Create Notification Center") != null);
        DialogFragment centre = (DialogFragment) ian.getFragmentManager().findFragmentByTag("Create Notification Center");
        ListView list = centre.getDialog().findViewById(R.id.example_swipe_lv_list);
        // The adapter count includes header and footer views, so both are subtracted; the eight
        // rows that remain are one more than the unread badge.
        AppHost.until("Ian's notifications only", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() == 8);
    }

    private static EPUserProfileActivity open(EPGroupsActivity groups, int group, int child) {
        ExpandableListView list = groups.findViewById(R.id.group_list);
        // getFlatListPosition maps the packed group and child position to the flat row index that
        // performItemClick expects.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        return AppHost.next(groups, EPUserProfileActivity.class);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
