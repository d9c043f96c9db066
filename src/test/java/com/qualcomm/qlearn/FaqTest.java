/*
 * Opens FAQ from the help popup menu after sign-in, checks that a faq event reaches the backend,
 * and checks the WebView's settings, client and loaded URL. Because the WebView renders nothing
 * under Robolectric, the page is fetched directly to check its text. A second test, with
 * AppHost.behindLicenceCheck, checks that a link on the FAQ page is handed to an ACTION_VIEW
 * intent instead of the WebView.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.google.gson.JsonArray;
import com.qualcomm.qlearn.helper.EduWebViewClient;
import com.qualcomm.qlearn.helper.TitleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

/** FAQ from the help menu opens the portal's FAQ page in a WebView. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void helpMenuFaqLoadsThePortalFaq() throws Exception {
        Activity screen = AppHost.signedInAndSynced("sam", "sam-pass").getCurrentActivity();
        screen.findViewById(R.id.button_help).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's click listener is called directly with the FAQ item, since a shadow popup
        // menu is not clicked through its views.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(TitleUtils.FAQ_ITEM));
        FaqActivity faq = AppHost.next(screen, FaqActivity.class);
        // Polls the backend's events until one has the category faq.
        AppHost.until("the faq event to reach the server", () -> reported("faq"));

        // The WebView is the only child placed in the activity's content frame.
        WebView page = (WebView) ((ViewGroup) faq.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(page).getWebViewClient() instanceof EduWebViewClient);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("https://portal.example/faq?/faq", url);

        // Under Robolectric the WebView loads nothing: fetch what it would show from the portal.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("How do I work offline?"));
        }
    }

    @Test
    public void onASchoolZoneDeviceALinkOnTheFaqOpensInTheBrowser() {
        AppHost.behindLicenceCheck();
        Activity screen = AppHost.signedInAndSynced("sam", "sam-pass").getCurrentActivity();
        screen.findViewById(R.id.button_help).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(TitleUtils.FAQ_ITEM));
        FaqActivity faq = AppHost.next(screen, FaqActivity.class);

        WebView page = (WebView) ((ViewGroup) faq.findViewById(android.R.id.content)).getChildAt(0);
        // Returning true means the WebView does not load the link itself; the client starts the
        // ACTION_VIEW intent checked below instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://portal.example/faq/offline"));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://portal.example/faq/offline", browser.getDataString());
    }

    /**
     * Linear scan; true as soon as any event's category equals the argument, and false for an
     * empty array.
     */
    private boolean reported(String category) {
        JsonArray events = backend.array("events");
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getAsJsonObject().get("category").getAsString().equals(category)) return true;
        }
        return false;
    }
}
