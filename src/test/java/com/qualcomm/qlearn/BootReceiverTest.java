package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fenrirel.edu.managementagent.AlarmService;
import com.fenrirel.edu.managementagent.EduService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashSet;
import java.util.Set;

import backend.Backend;

/** When a school-zone device with an accepted licence and a signed-in user boots, the agent's service, the policy
 *  sync and the analytics start again; at shutdown they stop. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsTheAgentAndShutdownStopsIt() {
        Backend backend = AppHost.start();
        AppHost.behindLicenceCheck();
        AppHost.signIn(AppHost.launcher(), "sam", "sam-pass");
        AppHost.policyUpdatesSubscribed(backend, "1001");
        // the device restarts: the process and its alarms are gone, the stored state stays
        AppHost.clearStatics();
        AppHost.schoolZoneDevice();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.until("the boot to be handled", () -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EduService.class.getName(), started.getComponent().getClassName());
        assertEquals(new HashSet<>(java.util.Arrays.asList(AlarmService.SERVER_SYNC_ACTION, AlarmService.ANALYTIC_EVENT_ACTION)), alarmActions(alarms));
        Robolectric.buildService(EduService.class, started).create().startCommand(0, 1);
        // sam opens the app and signs in again; the policy service that the boot started then subscribes to its updates
        AppHost.signIn(AppHost.launcher(), "sam", "sam-pass");
        AppHost.policyUpdatesSubscribed(backend, "1001");

        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        Intent[] stopped = new Intent[1];
        AppHost.until("the shutdown to be handled", () -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
        assertEquals(EduService.class.getName(), stopped[0].getComponent().getClassName());
        assertTrue("the sync and analytics alarms are cancelled", alarmActions(alarms).isEmpty());
    }

    private static Set<String> alarmActions(ShadowAlarmManager alarms) {
        Set<String> actions = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        return actions;
    }
}
