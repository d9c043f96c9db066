/*
 * Tests the title bar's notification centre against the backend. It covers the badge count after
 * sync, opening a notification, the flagged filter, the More filtering dialog with its saved
 * setting, a filter cleared on the server, and the row gestures: long press, swipe to archive,
 * pull to refresh and mark all read. Each test signs in, opens the centre by its fragment tag, and
 * then waits for list or badge conditions, since both change after background work. Every edit of
 * backend.store, and some reads, hold its lock. rows() leaves out header and footer views, so
 * counts cover notifications only.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualcomm.qlearn.helper.EPDataSync;
import com.qualcomm.qlearn.objectmodel.EPSettingsNotificationFilter;

import de.timroes.android.listview.EnhancedListView;

import backend.Backend;

/** The bell opens the notification centre; the badge counts unread notifications; tapping one opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCentreTest {

    /**
     * Set in setUp, so each test can read and edit the same server state.
     */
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
        // The list holds 13 rows, the 14 minus the archived one, with read ones included.
        AppHost.until("the list to fill", () -> list.getAdapter() != null && rows(list) == 13);

        // The index of the last row whose title matches is kept.
        int message = -1;
        for (int i = 0; i < rows(list); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Message from Stella Student".equals(((TextView) row.findViewById(R.id.notification_row_title_label)).getText().toString())) message = i;
        }
        // Tapping this row should start the message screen, mark notification 9010 read on the
        // server, and close the centre.
        list.performItemClick(null, message, 0);

        // Robolectric records the started intent, so the test can check its target and extras
        // without running the activity.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EPMessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1002", opened.getStringExtra("com.qualcomm.qlearn.COUNTERPART"));
        assertEquals("9501", opened.getStringExtra(EPMessageActivity.EXTRA_NOTIFICATION_REF_ID));
        AppHost.until("the read state to reach the server", () -> backend.find("notifications", "notificationID", "9010").get("read").getAsBoolean());
        // The badge goes from 11 to 10 once this unread notification is read.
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

        // The flagged filter narrows both the list and the badge: of the 2 flagged rows only one
        // is unread, so the badge shows 1.
        centre.getDialog().findViewById(R.id.notifications_button_flagged).performClick();
        // flagged: 9003 (read) and 9009 (unread)
        AppHost.until("the flagged notifications only", () -> list.getAdapter() != null && rows(list) == 2);
        AppHost.until("the badge to count the unread flagged one", () -> "1".equals(badge.getText().toString()));
    }

    /** "More filtering" lists categories, courses and types; a choice narrows the list and the badge and is kept. */
    @Test
    public void moreFilteringByTypeNarrowsTheListAndIsSaved() {
        EPTitleBarActivity screen = (EPTitleBarActivity) AppHost.signedInAndSynced("sam", "sam-pass").getCurrentActivity();
        TextView badge = (TextView) screen.findViewById(R.id.title_layout_badge_text_view);
        DialogFragment centre = openCentre(screen);
        ListView list = (ListView) centre.getDialog().findViewById(R.id.example_swipe_lv_list);
        AppHost.until("the list to fill", () -> list.getAdapter() != null && rows(list) == 13);

        centre.getDialog().findViewById(R.id.notifications_layout_more_filtering_text_view).performClick();
        ListView filters = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.notifications_filter_list_view);
        // A category row is ticked by default before any type row is touched.
        assertTrue(filterRow(filters, "Classroom Practice").isChecked());
        // Unticking All Types leaves no type selected, so the list empties and the badge hides.
        filterRow(filters, "All Types").performClick();
        AppHost.until("no type to be shown and the badge hidden", () -> rows(list) == 0 && badge.getVisibility() != View.VISIBLE);
        // Ticking Grade alone leaves the one seeded grade notification, which is unread, so the
        // badge shows 1 while Grade Comment stays unticked.
        filterRow(filters, "Grade").performClick();
        AppHost.until("the grade notification only", () -> rows(list) == 1 && "1".equals(badge.getText().toString()));
        assertFalse(filterRow(filters, "Grade Comment").isChecked());
        AppHost.until("the filter to reach the server", () -> {
            synchronized (backend.store) {
                // String.valueOf turns the array into text for an exact compare. A missing field
                // gives the text null, and the wait goes on.
                return "[\"grade\"]".equals(String.valueOf(backend.find("settings", "personID", "1001")
                        .getAsJsonObject("notification_filters").get("theseTypesOnly")));
            }
        });
    }

    /** A type filter lifted on another device (null on the server) is lifted here too at the next pass. */
    @Test
    public void typeFilterLiftedElsewhereIsLiftedAtTheNextPass() {
        JsonObject filters;
        // The server's filter is changed before sign-in, so the first sync copies it into the
        // local filter.
        synchronized (backend.store) {
            filters = backend.find("settings", "personID", "1001").getAsJsonObject("notification_filters");
            filters.add("theseTypesOnly", JsonParser.parseString("[\"grade\"]"));
        }
        AppHost.signedInAndSynced("sam", "sam-pass");
        // The local filter read from the database now holds just grade.
        assertEquals(List.of("grade"), storedFilter().theseTypesOnlyList);
        synchronized (backend.store) {
            // A JSON null on the server means no type restriction.
            filters.add("theseTypesOnly", JsonNull.INSTANCE);
        }
        // Starts the next pass now instead of waiting for the timer.
        EPDataSync.restartCoreDataSyncTimer();
        // A null list on the device means every type is allowed.
        AppHost.until("every type to be allowed again", () -> storedFilter().theseTypesOnlyList == null);
    }

    private static EPSettingsNotificationFilter storedFilter() {
        // Reads the device's filter record for this person id, creating one if none exists.
        return EPSettingsNotificationFilter.getExistingOrCreateNewSettingsNotificationsFilterInDBForPersonID("1001");
    }

    /** A long press flags, a swipe archives (with undo), pull-to-refresh fetches what is new; "Mark all read"
     *  under Unread clears the badge; a grade notification without a subtype opens Grades. */
    @Test
    public void rowsAreFlaggedArchivedRefreshedAndAllMarkedRead() {
        EPTitleBarActivity screen = (EPTitleBarActivity) AppHost.signedInAndSynced("sam", "sam-pass").getCurrentActivity();
        TextView badge = (TextView) screen.findViewById(R.id.title_layout_badge_text_view);
        AppHost.until("the badge to show the unread count", () -> "11".equals(badge.getText().toString()));
        DialogFragment centre = openCentre(screen);
        EnhancedListView list = (EnhancedListView) centre.getDialog().findViewById(R.id.example_swipe_lv_list);
        // A child count above zero means rows are laid out, which the long press and the swipe
        // both need.
        AppHost.until("the list to fill", () -> list.getAdapter() != null && rows(list) == 13 && list.getChildCount() > 0);

        // newest first: 9014 (meeting) at the top; a long press offers its read, flag and archive toggles
        assertTrue(list.getChildAt(0).showContextMenu());
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(actions).clickOnItem(1);
        AppHost.until("the flag to reach the server", () -> backend.find("notifications", "notificationID", "9014").get("flagged").getAsBoolean());

        // a swipe to the start archives the row and offers undo
        swipe(list, list.getChildAt(1));
        AppHost.until("the archive to reach the server", () -> backend.find("notifications", "notificationID", "9013").get("_archived").getAsBoolean());
        AppHost.until("the row to leave the list", () -> rows(list) == 12);

        // pull-to-refresh fetches a notification that arrived since
        synchronized (backend.store) {
            // A copy of an existing notification with a new id, current times and no subtype
            // becomes the newest record, which is the grade case opened at the end.
            JsonObject arrived = backend.find("notifications", "notificationID", "9006").deepCopy();
            arrived.addProperty("notificationID", "9099");
            arrived.addProperty("_created", Backend.date(System.currentTimeMillis()));
            arrived.addProperty("_updated", Backend.date(System.currentTimeMillis()));
            arrived.addProperty("title", "New grade: Retake");
            arrived.remove("subtype");
            backend.array("notifications").add(arrived);
        }
        ((SwipeRefreshLayout) centre.getDialog().findViewById(R.id.notifications_layout_swipe_refresh_layout)).setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(centre.getDialog().findViewById(R.id.notifications_layout_swipe_refresh_layout), "mListener").onRefresh();
        // The 12 remaining rows plus the new one make 13.
        AppHost.until("the new notification to be listed", () -> rows(list) == 13);

        centre.getDialog().findViewById(R.id.notifications_button_unread).performClick();
        centre.getDialog().findViewById(R.id.notifications_button_mark_as_read).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Under the Unread filter, marking all read and confirming empties the list.
        AppHost.until("every notification read", () -> rows(list) == 0);

        // a grade notification without a subtype opens the Grades screen
        centre.getDialog().findViewById(R.id.notifications_button_all).performClick();
        AppHost.until("all to be listed again", () -> rows(list) == 13);
        // Position 0 is the notification added above, the newest one.
        list.performItemClick(null, 0, 0);
        assertEquals(EPGradesActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // No unread notifications remain, so the badge hides.
        AppHost.until("the centre to close and the badge to go", () -> centre.getDialog() == null && badge.getVisibility() != View.VISIBLE);
    }

    private static DialogFragment openCentre(EPTitleBarActivity screen) {
        screen.findViewById(R.id.notify_imageView).performClick();
        AppHost.until("the notification centre to open", () -> screen.getFragmentManager().findFragmentByTag("Create Notification Center") != null);
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag("Create Notification Center");
    }

    /** The check box of the filter row with this title. */
    private static CheckBox filterRow(ListView filters, String title) {
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            View row = filters.getAdapter().getView(i, null, filters);
            TextView text = row.findViewById(R.id.filter_item_title_text_view);
            if (text != null && title.equals(text.getText().toString())) return row.findViewById(R.id.filter_item_checkbox);
        }
        // Fails with the title rather than returning null, so a missing row is reported by name.
        throw new AssertionError("no filter row " + title);
    }

    /** A finger drawn from the row's middle (left of its flag) across to its left. */
    private static void swipe(ListView list, View row) {
        // The vertical midpoint of the row, in the list's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        // The swipe starts at 80% of the width, left of the flag at the row's end.
        float from = list.getWidth() * 0.8f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of width/12 each. With a width of 1200 the finger goes from 960 in steps
            // of 100 and ends at -40, just past the left edge.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * list.getWidth() / 12f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, from - 10 * list.getWidth() / 12f, y, 0));
        // Idles the main looper for one second so the swipe's animation and callbacks run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static int rows(ListView list) {
        // The adapter counts header and footer views too, so they are subtracted.
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }
}
