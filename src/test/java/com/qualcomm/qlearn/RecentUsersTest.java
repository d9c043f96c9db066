/*
 * Checks the launcher's recent-user handling. Two accounts sign in one after the other, and each
 * time the test waits until the progress screen has stored the profile. Fresh launchers then show
 * the last user's name, clear the field for a new user, list both users, fill in the one picked
 * and toggle password visibility. Signing in as the picked account stores that account's personID.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher pre-fills the last user, lists the recent users to pick from, clears for a new user, shows the password. */
@RunWith(RobolectricTestRunner.class)
public class RecentUsersTest {

    @Before
    public void setUp() {
        // Each test begins from a freshly started host and backend.
        AppHost.start();
    }

    /** Signs in on the launcher and lets the progress screen store the user's profile. */
    private static void signInAndLoadProfile(EPLoginActivity login, String user, String password, String personID) {
        // Later launchers read users back, so each sign-in waits until the profile row for that
        // personID exists.
        AppHost.signIn(login, user, password);
        AppHost.next(login, EPLoginProgressActivity.class);
        AppHost.until("profile of " + personID, () -> EPApplication.dbHelper().getPersonForIdentifier(personID) != null);
    }

    @Test
    public void launcherOffersTheUsersWhoSignedInBefore() {
        signInAndLoadProfile(AppHost.launcher(), "sam", "sam-pass", "1001");

        EPLoginActivity second = AppHost.launcher();
        // The launcher pre-fills the display name of the account that signed in last.
        assertEquals("Sam Student", text(second, R.id.username_text));
        // New user shows an empty editable field and hides the name label.
        second.findViewById(R.id.newUser_button).performClick();
        assertEquals("", text(second, R.id.username_edit));
        assertEquals(View.VISIBLE, second.findViewById(R.id.username_edit).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.username_text).getVisibility());
        signInAndLoadProfile(second, "stella", "stella-pass", "1002");

        EPLoginActivity third = AppHost.launcher();
        // After the second sign-in, that account becomes the pre-filled one.
        assertEquals("Stella Student", text(third, R.id.username_text));
        third.findViewById(R.id.switch_button).performClick();
        assertEquals(View.VISIBLE, third.findViewById(R.id.relative_Layout_userList).getVisibility());
        ListView users = (ListView) third.findViewById(R.id.user_list);
        // Both accounts that signed in are offered; index 0 is the account that signed in first.
        assertEquals(2, users.getAdapter().getCount());
        // Picking a user hides the list, shows that user's name and puts the account's address
        // into the now-hidden edit field.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        assertEquals(View.INVISIBLE, third.findViewById(R.id.relative_Layout_userList).getVisibility());
        assertEquals("Sam Student", text(third, R.id.username_text));
        assertEquals("sam@school.example", text(third, R.id.username_edit));
        assertEquals(View.GONE, third.findViewById(R.id.username_edit).getVisibility());

        Button show = (Button) third.findViewById(R.id.show_button);
        EditText password = (EditText) third.findViewById(R.id.password_edit);
        // The first press shows the password and relabels the button; the second press masks it
        // again.
        show.performClick();
        assertEquals("HIDE PASSWORD", show.getText().toString());
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        show.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        password.setText("sam-pass");
        third.findViewById(R.id.start_button).performClick();
        // Sign-in completes asynchronously, so the test waits for the launcher to finish before
        // reading the stored personID.
        AppHost.until("sign-in as the picked user", third::isFinishing);
        assertEquals("1001", Utilities.getObjFrmShared("personID"));
    }

    private static String text(EPLoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }
}
