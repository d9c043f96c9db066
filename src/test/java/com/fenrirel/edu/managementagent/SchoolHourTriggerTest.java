package com.fenrirel.edu.managementagent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenrirel.edu.managementagent.data.CalendarRule;
import com.fenrirel.edu.managementagent.data.TriggerEvent;
import com.fenrirel.edu.managementagent.policy.ForceSchoolModePolicy;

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

/** F3: a school-hour calendar rule that covers now switches school mode on when its alarm fires. */
@RunWith(RobolectricTestRunner.class)
public class SchoolHourTriggerTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // the agent's singletons keep the first context they see; each test starts with none
        for (Class<?> c : new Class<?>[] {EduServiceFactory.class, AlarmService.class, SchoolCalendarService.class, WifiLocationService.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static TriggerEvent schoolDayAroundNow(String id) {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar now = Calendar.getInstance(utc);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(utc);
        CalendarRule rule = new CalendarRule();
        rule.timeZoneId = "UTC";
        rule.fromDate = day.format(now.getTimeInMillis() - 2 * 86400000L);
        rule.toDate = day.format(now.getTimeInMillis() + 7 * 86400000L);
        String[] codes = {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};
        rule.addWeekDay("00:00:00", "23:59:59", codes[now.get(Calendar.DAY_OF_WEEK) - 1]);
        TriggerEvent event = new TriggerEvent();
        event.setEventId(id);
        event.newTriggerRule().setCalendar(new ArrayList<>(Collections.singletonList(rule)));
        return event;
    }

    private void fireNextAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("no alarm scheduled", alarm);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void schoolHourRuleBroadcastsSchoolHourWhenItsWindowStarts() {
        SchoolHourService schoolHours = EduServiceFactory.getInstance(app).getSchoolHourService();
        assertNotNull("the Knox device builds the school-hour service", schoolHours);
        List<TriggerEvent> rules = new ArrayList<>();
        rules.add(schoolDayAroundNow("school-day"));

        schoolHours.update(rules);
        assertFalse(schoolHours.isSchoolHour());
        fireNextAlarm();

        assertTrue(schoolHours.isSchoolHour());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = null;
        for (Intent i : sent) {
            if (SchoolHourService.SCHOOLHOUR_TRIGGER_ACTION.equals(i.getAction())) last = i;
        }
        assertNotNull(last);
        assertTrue((Boolean) last.getSerializableExtra(SchoolHourService.SCHOOLHOUR_TRIGGER_EXTRA));
    }

    @Test
    public void autoSwitchRuleTurnsSchoolModeOnButTheRefusedLicenceKeepsTheDeviceUntouched() {
        EduServiceFactory factory = EduServiceFactory.getInstance(app);
        ForceSchoolModePolicy policy = new ForceSchoolModePolicy(factory.getOemService(), factory.getAdminManager(), factory.getUserManager());

        policy.update(schoolDayAroundNow("auto-switch"));
        assertFalse(policy.isTriggerSchoolMode());
        fireNextAlarm();

        assertTrue(policy.isTriggerSchoolMode());
        assertFalse("the Knox licence is never accepted", factory.getUserManager().isKnoxLicenseAccepted());
        assertFalse(policy.switchToSchoolMode());
    }
}
