/*
 * Runs sign-in from the launcher login screen against a backend started fresh for each test, then
 * checks what is stored locally and which requests the backend logged. The success path compares
 * the stored person ID with the person the backend maps the saved security token to. The failure
 * paths read the latest alert dialog's message or title.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** Logging in with user name and password runs the token chain on the replacement; errors are shown. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set by setUp before each test so request logs and tokens start empty.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void firstLoginRunsTheTokenChainAndOpensTheProgressScreen() {
        EPLoginActivity login = AppHost.launcher();
        AppHost.signIn(login, "sam", "sam-pass");

        // 1001 is the student account's person ID, read back from the saved preferences.
        assertEquals("1001", Utilities.getObjFrmShared("personID"));
        // The token saved on the client maps back to the same person in the backend's token table,
        // so it was issued for this sign-in.
        assertEquals("1001", backend.tokens.get(EPNetworkUtility.getSecurityToken()));
        // containsAll ignores order and repeats; it checks only that every step of the chain was
        // called.
        assertTrue(backend.requests().containsAll(java.util.Arrays.asList("POST /api/auth/login", "POST /api/auth/accesstoken",
                "POST /api/security/createtoken", "GET /api/tenant")));
        AppHost.next(login, EPLoginProgressActivity.class);
    }

    @Test
    public void emptyFieldsAndNoNetworkAreReportedWithoutCallingTheServer() {
        EPLoginActivity login = AppHost.launcher();
        ((android.widget.EditText) login.findViewById(R.id.username_edit)).setText("sam");
        login.findViewById(R.id.start_button).performClick();
        assertEquals("Please enter both user name and password",
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) login.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the client see no connection; the password is filled next,
        // so only the network check can fail.
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        ((android.widget.EditText) login.findViewById(R.id.password_edit)).setText("sam-pass");
        login.findViewById(R.id.start_button).performClick();
        // This alert carries its text as the title, not the message.
        assertEquals("You are not connected to internet",
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // no sign-in reached the server (a request an earlier test left running may still land)
        assertTrue(backend.requests().toString(), backend.requests().stream().noneMatch(r -> r.startsWith("POST /api/auth/")));
    }

    @Test
    public void wrongPasswordIsReportedAndNothingIsSaved() {
        EPLoginActivity login = AppHost.launcher();
        AppHost.signIn(login, "sam", "not-the-password");

        assertEquals("Login failed due to incorrect username or password",
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed sign-in leaves personID unset, which the getter reports as an empty string.
        assertEquals("", Utilities.getObjFrmShared("personID"));
    }
}
