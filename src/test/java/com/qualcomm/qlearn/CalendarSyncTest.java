/*
 * Checks that turning on calendar events in settings writes the due graded assignments into the
 * device calendar. The device calendar is a fake content provider, registered under the
 * com.android.calendar authority and backed by an in-memory SQLite database. HostCalendar turns
 * each query, insert, update and delete on a content URI into SQL on the table named by the URI's
 * first path segment. A second segment picks the row by _id. The tests then read the database
 * directly to see which event titles and calendar IDs were written.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Turning on calendar events in the settings puts every graded assignment still due into the device calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

    /**
     * Made fresh for each test. Tests read its db directly.
     */
    private HostCalendar calendar;

    @Before
    public void setUp() {
        AppHost.start();
        // setupContentProvider creates the provider, which runs onCreate, and registers it so that
        // URIs with this authority reach it.
        calendar = Robolectric.setupContentProvider(HostCalendar.class, "com.android.calendar");
    }

    @Test
    public void enablingCalendarEventsAddsTheDueAssignments() {
        enableCalendarEvents();
    }

    /** A calendar the user may only read (listed first) takes no event: the events go into the calendar of his own. */
    @Test
    public void aReadOnlyCalendarListedFirstIsPassedOver() {
        // Access level 200 is below the 500 that insert requires, so an event aimed at this
        // calendar is refused.
        calendar.db.execSQL("INSERT INTO calendars VALUES (0, 'sam@example.com', 'com.google', 'Holidays', 'holidays@example.com', 200)");
        enableCalendarEvents();
        // Every event landed in calendar 1. DISTINCT gives one entry however many events there
        // are.
        assertEquals(List.of("1"), calendar.calendarsWithEvents());
    }

    private void enableCalendarEvents() {
        AppHost.signedInAndSynced("sam", "sam-pass");
        EPSettingsMiscellaneousActivityForPhone settings = Robolectric.buildActivity(EPSettingsMiscellaneousActivityForPhone.class).setup().get();
        settings.findViewById(R.id.checkbox_calendar_events).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.checkbox_calendar_events)).isChecked());
        // Advances the main looper one simulated second at a time, at most 30 times, and stops
        // early once five titles exist. This gives the background write time without a fixed wait.
        for (int i = 0; i < 30 && calendar.titles().size() < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<String> titles = calendar.titles();
        // the graded assignments of the open modules due after today (the write of week 1 is past, journal has no points)
        assertEquals(5, titles.size());
        assertTrue(titles.toString(), titles.contains("CP: Discuss: When Do You Ask Questions?"));
    }

    /** The device's calendar provider, as the host has one: one calendar, and the events put in it. */
    public static class HostCalendar extends ContentProvider {
        /**
         * create(null) keeps the database in memory. Each provider instance starts with only the
         * tables and calendar 1 made in onCreate.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, calendar_displayName TEXT, ownerAccount TEXT, calendar_access_level INTEGER)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER, eventTimezone TEXT)");
            // Calendar 1 is sam's own, with access level 700, above the 500 that insert requires.
            db.execSQL("INSERT INTO calendars VALUES (1, 'sam@example.com', 'com.google', 'sam@example.com', 'sam@example.com', 700)");
            return true;
        }

        List<String> titles() {
            List<String> titles = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT title FROM events", null)) {
                while (c.moveToNext()) titles.add(c.getString(0));
            }
            return titles;
        }

        /**
         * getString returns the IDs as strings, hence the expected List.of("1").
         */
        List<String> calendarsWithEvents() {
            List<String> ids = new ArrayList<>();
            try (Cursor c = db.rawQuery("SELECT DISTINCT calendar_id FROM events", null)) {
                while (c.moveToNext()) ids.add(c.getString(0));
            }
            return ids;
        }

        private static String table(Uri uri) {
            return uri.getPathSegments().get(0);
        }

        private static String row(Uri uri) {
            return uri.getPathSegments().size() > 1 ? "_id = " + uri.getLastPathSegment() : null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An explicit selection wins over the id in the URI, so a URI that has both an id and
            // a selection ignores the id.
            return db.query(table(uri), projection, selection != null ? selection : row(uri), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // an event for a calendar below contributor access (500) is refused
            if (values.containsKey("calendar_id") && DatabaseUtils.longForQuery(db, "SELECT calendar_access_level FROM calendars WHERE _id = ?",
                    new String[] {values.getAsString("calendar_id")}) < 500) return null;
            // Returning null tells the caller the insert was refused. Otherwise the new row id is
            // appended to the request URI, and db.insert's -1 on failure would be appended as it
            // is.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection != null ? selection : row(uri), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection != null ? selection : row(uri), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
