/*
 * Signs in twice across a simulated restart, opens settings from the popup menu, logs out, then
 * checks the started login intent, the saved flags and the static state of the sync, offline-cache
 * and notification helpers. staticField reads private static fields by reflection. startedLast
 * peeks at the next recorded started activity without consuming it, so a later
 * getNextStartedActivity still returns it. The test ends by signing in again on a login screen
 * built from the intent that logout started.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupMenu;

import com.qualcomm.qlearn.helper.EPDataSync;
import com.qualcomm.qlearn.helper.EPNotificationManager;
import com.qualcomm.qlearn.helper.EPOfflineCacheManager;
import com.qualcomm.qlearn.helper.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;

/** Logout from the settings screen stops sync and downloads, resets the data and returns to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void logoutStopsTheBackgroundWorkAndReturnsToLogin() throws Exception {
        // An earlier session by the instructor account leaves its state in place before the
        // restart below.
        AppHost.signedInAndSynced("ian", "ian-pass");
        AppHost.start(); // the app's process ends; sam signs in on the next start
        Activity screen = AppHost.signedInAndSynced("sam", "sam-pass").getCurrentActivity();
        screen.findViewById(R.id.button_settings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 1 of the popup menu opens settings, as the expected activity on the next line
        // confirms.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        EPSettingsActivity settings = AppHost.next(screen, EPSettingsActivity.class);

        settings.findViewById(R.id.button_logout).performClick();
        // The login screen may start after the click returns, so the wait polls startedLast until
        // it does.
        AppHost.until("the login screen to open", () -> startedLast(EPLoginActivity.class));

        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Exact equality allows no other flags. Clearing the task drops the signed-in screens
        // beneath the login screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // The login status is stored as the string "false".
        assertEquals("false", Utilities.getObjFrmShared("loginStatus"));
        // A null timer means the periodic sync was both cancelled and dropped.
        assertNull(staticField(EPDataSync.class, "dataSyncTimer"));
        assertEquals(EPOfflineCacheManager.EPOfflineCacheManagerState.STATE_STOPPED, EPOfflineCacheManager.offlineCacheManagerState);
        assertEquals(EPNotificationManager.NotificationLoadingStatus.NOT_LOADING, EPNotificationManager.getInstance().getLoadingOlderStatus());

        // 1001 is the student who signed in last; no stored person means the database was cleared.
        assertNull("the data was reset", EPApplication.dbHelper().getPersonForIdentifier("1001"));

        // The login screen comes back ready for the next sign-in, which loads the program again, for every user.
        EPLoginActivity again = Robolectric.buildActivity(EPLoginActivity.class, login).setup().get();
        AppHost.signIn(again, "ian", "ian-pass");
        AppHost.next(again, EPLoginProgressActivity.class);
    }

    private static boolean startedLast(Class<?> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(cls.getName());
    }

    private static Object staticField(Class<?> cls, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on that class. setAccessible opens a private
        // one, and get(null) works because the field is static.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
