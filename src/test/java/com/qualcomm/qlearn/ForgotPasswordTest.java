/*
 * Checks the forgot-password link end to end: a click on the launcher screen's link must start a
 * view intent for the portal's reset address, and fetching that address must return status 200
 * with a body containing the phrase "Forgot password".
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The forgot-password link hands the portal's page to the browser. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void setUp() {
        // Called before every test; the returned backend is not kept because this test inspects
        // only the started intent and the fetched page.
        AppHost.start();
    }

    @Test
    public void linkOpensThePortalPageInTheBrowser() throws Exception {
        EPLoginActivity login = AppHost.launcher();
        login.findViewById(R.id.forgotPass_textView).performClick();

        // getNextStartedActivity gives the intent the click passed to startActivity, or null if
        // nothing was started, in which case the next line fails.
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://portal.example/forgot-password", browser.getDataString());

        // What the browser then loads from the portal.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
        // try-with-resources closes the response stream even when the assertion inside it fails.
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Forgot password"));
        }
    }
}
