package com.qualcomm.qlearn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.fenrirel.edu.managementagent.EduAdmin;
import com.fenrirel.edu.managementagent.EduAdminManager;
import com.fenrirel.edu.managementagent.EduService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Test host: the backend replacement, the app's process-wide state, and the device's part (looper, started services). */
public final class AppHost {

    private AppHost() {
    }

    /** Starts (or resets) the backend replacement and clears what the app's statics kept from an earlier test. */
    public static Backend start() {
        clearStatics();
        return Backend.start();
    }

    static void clearStatics() {
        String[][] fields = {
            {"com.fenrirel.edu.managementagent.EduServiceFactory", "instance"},
            {"com.fenrirel.edu.managementagent.AlarmService", "instance"},
            {"com.fenrirel.edu.managementagent.SchoolCalendarService", "instance"},
            {"com.fenrirel.edu.managementagent.WifiLocationService", "instance"},
            {"com.qualcomm.qlearn.EPApplication", "authService"},
            {"com.qualcomm.qlearn.EPApplication", "permissionsHelper"},
            {"com.qualcomm.qlearn.helper.EPNetworkUtility", "_securityToken"},
            {"com.qualcomm.qlearn.helper.EPNetworkUtility", "_authorizationToken"},
            {"com.qualcomm.qlearn.helper.EPNetworkUtility", "_localContext"},
            {"com.qualcomm.qlearn.helper.EPHelper", "_dialogbox"},
            {"com.qualcomm.qlearn.helper.Environments", "instance"},
            {"com.qualcomm.qlearn.helper.EPNotificationManager", "instance"},
            {"com.qualcomm.qlearn.helper.EPCalendarManager", "sharedManager"},
            {"com.qualcomm.qlearn.helper.SocketIOFacade", "instance"},
            {"com.qualcomm.qlearn.helper.EPGoogleDriveHelper", "flow"},
            {"com.qualcomm.qlearn.helper.EPGoogleDriveHelper", "service"},
            {"com.qualcomm.qlearn.helper.EPGoogleDriveHelper", "accessToken"},
            {"com.qualcomm.qlearn.service.EduPolicyService", "instance"},
        };
        stopDataSync();
        // what the ended pass started on its way out (the offline downloads) belonged to the old process
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        com.qualcomm.qlearn.helper.SocketIOFacade.getInstance().disconnect();
        // socket.io-client keeps its connection (and the listeners on it) per host for the process; a new one has none
        try {
            Field managers = com.github.nkzawa.socketio.client.IO.class.getDeclaredField("managers");
            managers.setAccessible(true);
            ((Map<?, ?>) managers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the tab the main screen opens on (a new process starts on the first tab)
        com.qualcomm.qlearn.helper.AppConstants.selectedTabId = 0;
        for (String[] f : fields) {
            try {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(f[0] + "." + f[1], e);
            }
        }
        // pictures an earlier test loaded are fetched again
        com.qualcomm.qlearn.helper.EPImageCache.getInstance().clearCache();
    }

    /** The data sync's timers and state are static and outlive a test: cancel them and set the state back to stopped,
     *  so that the next sign-in starts a sync of its own. */
    private static void stopDataSync() {
        try {
            Class<?> sync = Class.forName("com.qualcomm.qlearn.helper.EPDataSync");
            // a pass an earlier test started runs to its end first (it writes the database and the preferences)
            Field inProgress = sync.getDeclaredField("dataSyncInProgress");
            inProgress.setAccessible(true);
            for (int i = 0; i < 1000 && (Boolean) inProgress.get(null); i++) Thread.sleep(20);
            for (String name : new String[] {"dataSyncTimer", "onlineStatusTimer"}) {
                Field timer = sync.getDeclaredField(name);
                timer.setAccessible(true);
                if (timer.get(null) != null) ((java.util.Timer) timer.get(null)).cancel();
                timer.set(null, null);
            }
            Object[][] values = {{"currentState", 0}, {"currentCoreDataSyncInterval", 0}, {"dataSyncInProgress", false}, {"stopCompletionHandler", null}};
            for (Object[] v : values) {
                Field field = sync.getDeclaredField((String) v[0]);
                field.setAccessible(true);
                field.set(null, v[1]);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (background work such as AsyncTasks runs meanwhile). */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login screen, as the launcher opens it. */
    public static EPLoginActivity launcher() {
        return Robolectric.buildActivity(EPLoginActivity.class).setup().get();
    }

    /** Types the credentials into the login screen and taps Start; returns when the sign-in dialog has gone. */
    public static void signIn(EPLoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username_edit)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.start_button).performClick();
        until("sign-in to finish", () -> login.isFinishing() || org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                || !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
    }

    /** The activity that the given one started last, created and resumed as the device would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + expected.getSimpleName() + " to be started", intent != null
                && intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Signs in through the launcher (first login), runs the sync the progress screen starts until the program has loaded,
     *  and returns the tabs that the progress screen then opens. */
    public static TabEmpowerActivity signedInAndSynced(String user, String password) {
        EPLoginActivity login = launcher();
        signIn(login, user, password);
        EPLoginProgressActivity progress = next(login, EPLoginProgressActivity.class);
        // this screen's own profile request (one that an earlier sign-in left running may end first) starts the sync
        until("the profile to load and the sync to start",
                () -> ((android.os.AsyncTask<?, ?, ?>) (Object) progress.getProfileTask).getStatus() == android.os.AsyncTask.Status.FINISHED);
        runStartedServices();
        until("the program to load", progress::isFinishing);
        return next(progress, TabEmpowerActivity.class);
    }

    /** Runs the IntentServices the app started (the device would run them on their worker thread). */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                if (!IntentService.class.isAssignableFrom(cls)) continue;
                IntentService service = (IntentService) Robolectric.buildService((Class<IntentService>) cls, intent).create().get();
                Method handle = cls.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Opens the course in the given row of the Courses tab (tab 3 for a student, 2 for an instructor) as a tap does. */
    public static EPAssignmentListActivity openCourse(TabEmpowerActivity tabs, int coursesTab, int row) {
        tabs.getTabHost().setCurrentTab(coursesTab);
        Activity courses = tabs.getCurrentActivity();
        android.widget.ListView list = courses.findViewById(R.id.courses_listView);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        return next(courses, EPAssignmentListActivity.class);
    }

    /** Picks the module (its title as the spinner shows it) and taps the assignment row with the given title (what the
     *  course screen opened by itself before, such as the help layer, is passed over). */
    public static void tapAssignment(EPAssignmentListActivity course, String module, String title) {
        while (shadowOf(course).getNextStartedActivity() != null) {
            // passed over
        }
        course._menuListSpinner.setSelection(course._menuTitleList.indexOf(module));
        until("the module to be listed", () -> course._currentModule != null && module.equalsIgnoreCase(course._currentModule.title)
                && course._assignmentListView.getAdapter() != null);
        android.widget.ListView rows = course._assignmentListView;
        for (int i = 0; i < course._currentAssignments.size(); i++) {
            if (course._currentAssignments.get(i).title.equals(title)) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
                return;
            }
        }
        throw new AssertionError("no assignment " + title + " in " + module);
    }

    /** Signs in and synced as {@link #signedInAndSynced}, then opens the last tab, Groups. */
    public static EPGroupsActivity groupsTab(String user, String password) {
        TabEmpowerActivity tabs = signedInAndSynced(user, password);
        tabs.getTabHost().setCurrentTab(tabs.getTabHost().getTabWidget().getTabCount() - 1);
        return (EPGroupsActivity) tabs.getCurrentActivity();
    }

    /** Opens the notification centre from the screen's bell, taps the notification with the title, and returns the
     *  screen that it opened. */
    public static <T extends Activity> T fromNotification(Activity screen, String title, Class<T> expected) {
        screen.findViewById(R.id.notify_imageView).performClick();
        until("the notification centre to open", () -> screen.getFragmentManager().findFragmentByTag("Create Notification Center") != null);
        android.app.DialogFragment centre = (android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("Create Notification Center");
        android.widget.ListView list = centre.getDialog().findViewById(R.id.example_swipe_lv_list);
        int[] row = {-1};
        until("the notification " + title, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                android.view.View view = list.getAdapter().getView(i, null, list);
                if (title.equals(((android.widget.TextView) view.findViewById(R.id.notification_row_title_label)).getText().toString())) row[0] = i;
            }
            return row[0] >= 0;
        });
        list.performItemClick(null, row[0], 0);
        return next(screen, expected);
    }

    /** Opens my profile through the title bar's settings menu (its first item, Profile). */
    public static EPProfileActivity myProfile(Activity screen) {
        screen.findViewById(R.id.button_settings).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        return next(screen, EPProfileActivity.class);
    }

    /** Sets this host up as a school-zone device (DESIGN.md): Knox present (the stand-ins are on the class path), the
     *  app's owner user 0 (Robolectric's own user), and the support app com.fenrirel.edu.support an active device admin. */
    public static void schoolZoneDevice() {
        try {
            Field started = EduService.class.getDeclaredField("isServiceStarted");
            started.setAccessible(true);
            started.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(devicePolicyManager()).setActiveAdmin(new ComponentName(EduAdminManager.SUPPORT_PACKAGE_NAME, "com.fenrirel.edu.support.Admin"));
    }

    /** A school-zone device as a test that begins behind the Knox licence check finds it (the stand-in refuses every
     *  licence): this app's device admin active, the licence marked accepted, and EduService started the way
     *  EduUserManager.accepted starts it. */
    public static void behindLicenceCheck() {
        schoolZoneDevice();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(devicePolicyManager()).setActiveAdmin(new ComponentName(app, EduAdmin.class));
        app.getSharedPreferences("edu", 0).edit().putBoolean("KEY_KNOX_LICENSE_ACCEPTED", true).commit();
        Robolectric.buildService(EduService.class, new Intent(app, EduService.class)).create().startCommand(0, 1);
    }

    public static DevicePolicyManager devicePolicyManager() {
        return (DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /** Fires the alarm that the app set for the action (once it is set), as the device's alarm manager does when it is due. */
    public static void fireAlarm(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm[] due = new ShadowAlarmManager.ScheduledAlarm[1];
        until("an alarm for " + action, () -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) due[0] = alarm;
            }
            return due[0] != null;
        });
        alarms.fireAlarm(due[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires every alarm that is due now (set for a time already reached), as the device's alarm manager does. */
    public static void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime <= System.currentTimeMillis()) alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the title bar's settings menu: Profile 0, Settings 1, and for a school-zone manager Tools 2, Data 3. */
    public static void settingsMenu(Activity screen, int item) {
        screen.findViewById(R.id.button_settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
    }

    /** Signs in and opens the settings screen from the title bar's settings menu. */
    public static EPSettingsActivity settingsScreen(String user, String password) {
        Activity screen = signedInAndSynced(user, password).getCurrentActivity();
        settingsMenu(screen, 1);
        return next(screen, EPSettingsActivity.class);
    }

    /** The policy service waits a minute after it starts before it subscribes to pushed policy updates (socket.io): that
     *  minute passes now, and this returns once the server has the person's device subscribed. */
    public static void policyUpdatesSubscribed(Backend backend, String personID) {
        until("the policy service's minute", () -> {
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : t.getValue()) {
                    if (!frame.getMethodName().equals("subscribePushNodtification")) continue;
                    t.getKey().interrupt();
                    return true;
                }
            }
            return false;
        });
        // a message that is no policy event: the device passes it over
        until("the subscription", () -> backend.push(personID, "{}"));
    }

    /** A request to the backend replacement as another person's device sends it (token cookie, JSON body). */
    public static void send(String method, String token, String path, String json) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://api.service.example" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Cookie", "token=" + token);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        assertTrue(path + " answered " + c.getResponseCode(), c.getResponseCode() / 100 == 2);
    }
    /** Types the text into the screen's open rich text editor, taps Submit and confirms with Send. */
    public static void write(Activity screen, String text) {
        until("the editor to open", () -> screen.findViewById(R.id.EPRichTextEdit) != null);
        ((EditText) screen.findViewById(R.id.EPRichTextEdit)).setText(text);
        screen.findViewById(R.id.btnSubmit).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
