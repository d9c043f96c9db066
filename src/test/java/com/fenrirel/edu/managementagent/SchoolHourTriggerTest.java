/*
 * Tests how a school-hour calendar rule turns into school mode, from the rule's windows through
 * the alarm to the device. schoolDayAroundNow builds a UTC rule whose single window covers all of
 * today's weekday, and the tests here, AnalyticsTest and WifiLocationTest reuse it. setUp clears
 * cached singletons before each test. fireNextAlarm fires the earliest scheduled alarm and drains
 * the main looper, so the alarm's handlers have run before the asserts that follow. Start times
 * are compared with milliseconds dropped.
 */
package com.fenrirel.edu.managementagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenrirel.edu.managementagent.data.CalendarRule;
import com.fenrirel.edu.managementagent.data.SchoolCalendar;
import com.fenrirel.edu.managementagent.data.TriggerEvent;
import com.fenrirel.edu.managementagent.knox.KnoxServiceImpl;
import com.fenrirel.edu.managementagent.policy.ForceSchoolModePolicy;
import com.google.gson.JsonObject;
import com.qualcomm.qlearn.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import backend.Backend;

/** A school-hour calendar rule that covers now switches school mode on when its alarm fires; the calendar windows
 *  and time zones, the school-hour broadcast and the licence check the switch rests on. */
@RunWith(RobolectricTestRunner.class)
public class SchoolHourTriggerTest {

    /**
     * Robolectric shadow of the system AlarmManager, so the test can list scheduled alarms and
     * fire them by hand.
     */
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // the agent's singletons keep the first context they see; each test starts with none
        for (Class<?> c : new Class<?>[] {EduServiceFactory.class, AlarmService.class, SchoolCalendarService.class, WifiLocationService.class}) {
            // Each class must declare a static field named "instance"; getDeclaredField throws
            // otherwise and setUp fails.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The receiver is null because the field is static.
            f.set(null, null);
        }
    }

    /**
     * The rule's range runs from two days before to seven days after today, formatted as
     * yyyy-MM-dd in UTC, and its only window is 00:00:00 to 23:59:59 on today's weekday, so it
     * covers now and began at today's UTC midnight.
     */
    static TriggerEvent schoolDayAroundNow(String id) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar now = Calendar.getInstance(utc);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(utc);
        CalendarRule rule = new CalendarRule();
        rule.timeZoneId = "UTC";
        rule.fromDate = day.format(now.getTimeInMillis() - 2 * 86400000L);
        rule.toDate = day.format(now.getTimeInMillis() + 7 * 86400000L);
        String[] codes = {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};
        // Calendar numbers Sunday as 1 through Saturday as 7, hence the minus one; on a Wednesday
        // DAY_OF_WEEK is 4 and codes[3] is "We".
        rule.addWeekDay("00:00:00", "23:59:59", codes[now.get(Calendar.DAY_OF_WEEK) - 1]);
        TriggerEvent event = new TriggerEvent();
        event.setEventId(id);
        // The copy gives a modifiable list rather than the fixed one from singletonList.
        event.newTriggerRule().setCalendar(new ArrayList<>(Collections.singletonList(rule)));
        return event;
    }

    @Test
    public void schoolDayFromTheServerSwitchesTheDeviceToSchoolMode() {
        Backend backend = AppHost.start();
        JsonObject persona = backend.store.getAsJsonArray("personas").get(0).getAsJsonObject();
        JsonObject event = persona.getAsJsonArray("autoswitchevents").get(0).getAsJsonObject();
        // The first persona's first auto-switch event gets the calendar trigger, serialized with
        // Backend.GSON, before the device signs in and syncs.
        event.getAsJsonObject("triggers").add("calendar", Backend.GSON.toJsonTree(schoolDayAroundNow("8701").getTriggerRule().getCalendar()));
        AppHost.behindLicenceCheck();
        // The test reads school mode as multi-user being disallowed on this device.
        KnoxServiceImpl device = new KnoxServiceImpl(app);
        AppHost.signIn(AppHost.launcher(), "sam", "sam-pass");
        AppHost.policyUpdatesSubscribed(backend, "1001");
        AppHost.fireAlarm(AlarmService.SERVER_SYNC_ACTION);
        // Today's window began at midnight, so once the synced rule is scheduled its alarm is
        // already due.
        AppHost.until("the school day's alarm", () -> alarms.getScheduledAlarms().stream().anyMatch(a -> a.triggerAtTime <= System.currentTimeMillis()));
        // Still play mode: the sync alone schedules the alarm but does not switch.
        assertTrue(device.isMultiUserAllowed());

        AppHost.fireDueAlarms();
        AppHost.until("school mode", () -> !device.isMultiUserAllowed());
    }

    @Test
    public void nextWindowIsTodaysUntilItEndsThenTheNextSchoolDayAndNoneOnceTheRangeIsOver() throws Exception {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar today = Calendar.getInstance(utc);
        CalendarRule allDay = schoolDayAroundNow("x").getTriggerRule().getCalendar().get(0);
        // allDay covers now, so its next event is today's window, starting at today's UTC
        // midnight.
        assertEquals(midnight(today), new SchoolCalendar(allDay).getNextEvent().getStartAt() / 1000 * 1000);

        CalendarRule ended = schoolDayAroundNow("x").getTriggerRule().getCalendar().get(0);
        // The window now ends one second after midnight, so today's window is over.
        ended.weekdays.get(0).toTime = "00:00:01";
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(utc);
        // Eight days ahead keeps next week's same weekday, seven days on, inside the range.
        ended.toDate = day.format(today.getTimeInMillis() + 8 * 86400000L);
        Calendar nextWeek = (Calendar) today.clone();
        nextWeek.add(Calendar.DATE, 7);
        assertEquals(midnight(nextWeek), new SchoolCalendar(ended).getNextEvent().getStartAt() / 1000 * 1000);

        // With toDate yesterday the range is over and no window is left.
        ended.toDate = day.format(today.getTimeInMillis() - 86400000L);
        assertNull(new SchoolCalendar(ended).getNextEvent());
    }

    @Test
    public void aRuleDayBeginsAtMidnightInTheRulesTimeZone() throws Exception {
        TimeZone la = TimeZone.getTimeZone("America/Los_Angeles");
        Calendar first = Calendar.getInstance(la);
        first.add(Calendar.DATE, 10);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(la);
        CalendarRule rule = new CalendarRule();
        rule.timeZoneId = la.getID();
        rule.fromDate = day.format(first.getTime());
        rule.toDate = day.format(first.getTimeInMillis() + 7 * 86400000L);
        for (String code : new String[] {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"}) rule.addWeekDay("09:00:00", "10:00:00", code);

        // Ten days ahead in Los Angeles time, the expected start is that day's local midnight plus
        // nine hours, showing the rule's own zone is used rather than UTC.
        assertEquals((midnight(first) + 9 * 3600000L) / 1000, new SchoolCalendar(rule).getNextEvent().getStartAt() / 1000);
    }

    private static long midnight(Calendar day) {
        // Working on a clone leaves the caller's Calendar unchanged; the fields are cleared in the
        // calendar's own time zone.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private void fireNextAlarm() {
        // The earliest scheduled alarm; the assert fails the test if nothing is scheduled.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("no alarm scheduled", alarm);
        alarms.fireAlarm(alarm);
        // Runs the work the fired alarm posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void schoolHourRuleBroadcastsSchoolHourWhenItsWindowStarts() {
        SchoolHourService schoolHours = EduServiceFactory.getInstance(app).getSchoolHourService();
        assertNotNull("the Knox device builds the school-hour service", schoolHours);
        List<TriggerEvent> rules = new ArrayList<>();
        rules.add(schoolDayAroundNow("school-day"));

        schoolHours.update(rules);
        // The window covers now, yet update alone does not set school hour; the alarm must fire
        // first.
        assertFalse(schoolHours.isSchoolHour());
        fireNextAlarm();

        assertTrue(schoolHours.isSchoolHour());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = null;
        // Keeps only the last school-hour broadcast, so earlier ones do not decide the result.
        for (Intent i : sent) {
            if (SchoolHourService.SCHOOLHOUR_TRIGGER_ACTION.equals(i.getAction())) last = i;
        }
        assertNotNull(last);
        assertTrue((Boolean) last.getSerializableExtra(SchoolHourService.SCHOOLHOUR_TRIGGER_EXTRA));
    }

    @Test
    public void autoSwitchRuleTurnsSchoolModeOnButTheRefusedLicenceKeepsTheDeviceUntouched() {
        EduServiceFactory factory = EduServiceFactory.getInstance(app);
        // No licence check is faked in this test, unlike the first one.
        ForceSchoolModePolicy policy = new ForceSchoolModePolicy(factory.getOemService(), factory.getAdminManager(), factory.getUserManager());

        policy.update(schoolDayAroundNow("auto-switch"));
        assertFalse(policy.isTriggerSchoolMode());
        fireNextAlarm();

        assertTrue(policy.isTriggerSchoolMode());
        assertFalse("the Knox licence is never accepted", factory.getUserManager().isKnoxLicenseAccepted());
        // The trigger is on, but with the licence not accepted the switch returns false and the
        // device stays as it was.
        assertFalse(policy.switchToSchoolMode());
    }
}
