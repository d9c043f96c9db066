package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** A13: the bell opens the notification centre; the badge counts unread notifications; tapping one opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCentreTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void bellListsNotificationsAndTappingAMessageOpensItAndMarksItRead() {
        EPTitleBarActivity screen = (EPTitleBarActivity) AppHost.signedInAndSynced("sam", "sam-pass").getCurrentActivity();
        TextView badge = (TextView) screen.findViewById(R.id.title_layout_badge_text_view);
        // sam has 14: one archived, two read
        AppHost.until("the badge to show the unread count", () -> badge.getVisibility() == View.VISIBLE && "11".equals(badge.getText().toString()));

        screen.findViewById(R.id.notify_imageView).performClick();
        AppHost.until("the notification centre to open", () -> screen.getFragmentManager().findFragmentByTag("Create Notification Center") != null);
        DialogFragment centre = (DialogFragment) screen.getFragmentManager().findFragmentByTag("Create Notification Center");
        ListView list = (ListView) centre.getDialog().findViewById(R.id.example_swipe_lv_list);
        AppHost.until("the list to fill", () -> list.getAdapter() != null && rows(list) == 13);

        int message = -1;
        for (int i = 0; i < rows(list); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Message from Stella Student".equals(((TextView) row.findViewById(R.id.notification_row_title_label)).getText().toString())) message = i;
        }
        list.performItemClick(null, message, 0);

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EPMessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1002", opened.getStringExtra("com.qualcomm.qlearn.COUNTERPART"));
        assertEquals("9501", opened.getStringExtra(EPMessageActivity.EXTRA_NOTIFICATION_REF_ID));
        AppHost.until("the read state to reach the server", () -> backend.find("notifications", "notificationID", "9010").get("read").getAsBoolean());
        AppHost.until("the centre to close and the badge to drop", () -> centre.getDialog() == null && "10".equals(badge.getText().toString()));
        assertTrue(backend.requests().contains("PUT /api/notifications/9010/read"));
    }

    @Test
    public void flaggedFilterNarrowsTheListAndTheBadge() {
        EPTitleBarActivity screen = (EPTitleBarActivity) AppHost.signedInAndSynced("sam", "sam-pass").getCurrentActivity();
        TextView badge = (TextView) screen.findViewById(R.id.title_layout_badge_text_view);
        AppHost.until("the badge to show the unread count", () -> "11".equals(badge.getText().toString()));
        screen.findViewById(R.id.notify_imageView).performClick();
        AppHost.until("the notification centre to open", () -> screen.getFragmentManager().findFragmentByTag("Create Notification Center") != null);
        DialogFragment centre = (DialogFragment) screen.getFragmentManager().findFragmentByTag("Create Notification Center");
        ListView list = (ListView) centre.getDialog().findViewById(R.id.example_swipe_lv_list);

        centre.getDialog().findViewById(R.id.notifications_button_flagged).performClick();
        // flagged: 9003 (read) and 9009 (unread)
        AppHost.until("the flagged notifications only", () -> list.getAdapter() != null && rows(list) == 2);
        AppHost.until("the badge to count the unread flagged one", () -> "1".equals(badge.getText().toString()));
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }
}
