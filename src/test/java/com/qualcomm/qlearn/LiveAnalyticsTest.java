package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualcomm.qlearn.view.DonutView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** B7: an instructor's course list shows the EEC read state and time spent, updated live over socket.io when a student
 *  reads and spends time, and the donut opens the read detail. */
@RunWith(RobolectricTestRunner.class)
public class LiveAnalyticsTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void courseDonutFollowsWhatStudentsReadAndSpend() throws Exception {
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("ian", "ian-pass");
        tabs.getTabHost().setCurrentTab(2);
        EPCourseListActivity courses = (EPCourseListActivity) tabs.getLocalActivityManager().getCurrentActivity();
        ListView list = courses.findViewById(R.id.courses_listView);
        AppHost.until("the course figures and the subscription", () -> middleText(list).equals("0s") && backend.watched("301"));

        // stella, on her own device, reads an assignment of the course and spends 90 seconds on it
        String stella = backend.issueToken("1002");
        AppHost.send("POST", stella, "/api/assignments/4001/read", "{\"read\":true}");
        AppHost.send("POST", stella, "/api/events/mobile", "{\"category\":\"Assignment\",\"action\":\"timespent\",\"data\":"
                + "{\"duration\":\"90\",\"assignmentID\":\"4001\",\"sectionID\":\"301\"}}");
        AppHost.until("the pushed time spent", () -> middleText(list).equals("1.5m"));

        donut(list).performClick();
        AppHost.until("the read detail", () -> courses.getFragmentManager().findFragmentByTag("readdetail") != null);
        ListView details = ((DialogFragment) courses.getFragmentManager().findFragmentByTag("readdetail")).getView().findViewById(R.id.list);
        ListAdapter rows = ((HeaderViewListAdapter) details.getAdapter()).getWrappedAdapter();
        assertEquals(3, rows.getCount());
        View total = rows.getView(0, null, details);
        assertEquals("1", ((TextView) total.findViewById(R.id.read)).getText().toString());
        assertEquals("21", ((TextView) total.findViewById(R.id.unread)).getText().toString());
    }

    private static DonutView donut(ListView list) {
        return (DonutView) list.getChildAt(0).findViewById(R.id.donut_chart);
    }

    private static String middleText(ListView list) {
        if (list.getChildCount() == 0) return "";
        return ((TextView) donut(list).findViewById(R.id.middleTextTop)).getText().toString();
    }
}
