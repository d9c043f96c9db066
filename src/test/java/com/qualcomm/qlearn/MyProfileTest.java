/*
 * Signs a user in, opens the profile from the activity the tab host is showing, and checks each
 * text field against the values the synced server data supplies, including one row of the
 * education list. It then taps Done and expects the activity to finish. The two static text
 * helpers read a TextView's text by id, one from an activity's window and one from any view.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My profile, from the settings menu's Profile: my fields as the server gave them; Done closes it. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Before
    public void setUp() {
        // The returned backend is not kept, because this test only reads the screen.
        AppHost.start();
    }

    @Test
    public void myProfileShowsMyFields() {
        // The profile opens from whichever activity the tab host shows after sign-in and sync, so
        // every asserted value comes from synced data rather than from anything typed here.
        EPProfileActivity profile = AppHost.myProfile(AppHost.signedInAndSynced("sam", "sam-pass").getCurrentActivity());
        assertEquals("Profile", text(profile, R.id.mytext));
        assertEquals("Sam", text(profile, R.id.name_label));
        assertEquals("sam@school.example", text(profile, R.id.email_label));
        assertEquals("sam@gmail.example", text(profile, R.id.google_email_label));
        assertEquals("sam_learns", text(profile, R.id.twitter_id_label));
        assertEquals("555-0101", text(profile, R.id.phone_label));
        assertEquals("Second-year student teacher.", text(profile, R.id.profileTextView));
        assertEquals("Reading, Robotics", text(profile, R.id.personalInterestsTextView));
        LinearLayout education = profile.findViewById(R.id.education_container);
        // There are two children, and only the entry at index 1 is checked below.
        assertEquals(2, education.getChildCount());
        assertEquals("City College", text(education.getChildAt(1), R.id.school_name_textView));
        assertEquals("BA Education", text(education.getChildAt(1), R.id.school_degree_textView));
        assertEquals("2021 - 2024", text(education.getChildAt(1), R.id.school_period_textView));

        // performClick runs the Done listener at once, so isFinishing can be asserted straight
        // after without waiting.
        profile.findViewById(R.id.button_done).performClick();
        assertTrue(profile.isFinishing());
    }

    static String text(Activity screen, int id) {
        // Searching from the decor view covers the whole window. The View overload's cast throws
        // if the id is not a TextView, and a missing id gives a null that fails on getText.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }
}
