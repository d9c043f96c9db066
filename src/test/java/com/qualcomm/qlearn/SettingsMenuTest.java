/*
 * Robolectric tests of the title bar's settings popup for two signed-in users. Each test opens the
 * menu from the current tab's screen and compares the item titles in order. It then clicks one
 * item through the shadow listener and waits until the backend's events array holds a viewed event
 * for that page. sam gets two items and ian gets four.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.PopupMenu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The title bar's settings menu offers Profile and Settings, and Tools and Data only to a school-zone manager. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    /**
     * Set in setUp from AppHost.start; reported reads the events the app posted to it.
     */
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void studentGetsProfileAndSettingsAndProfileOpens() {
        Activity screen = AppHost.signedInAndSynced("sam", "sam-pass").getCurrentActivity();
        PopupMenu menu = openSettingsMenu(screen);
        assertEquals(Arrays.asList("Profile", "Settings"), titles(menu.getMenu()));

        // Index 0 is Profile, since the title list above fixes the order.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        AppHost.next(screen, EPProfileActivity.class);
        AppHost.until("the profile event to reach the server", () -> reported("profile"));
    }

    @Test
    public void schoolZoneManagerAlsoGetsToolsAndData() {
        Activity screen = AppHost.signedInAndSynced("ian", "ian-pass").getCurrentActivity();
        PopupMenu menu = openSettingsMenu(screen);
        assertEquals(Arrays.asList("Profile", "Settings", "Tools", "Data"), titles(menu.getMenu()));

        // Index 3 is Data in ian's four-item list, so this click only works for the manager's
        // menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(3));
        AppHost.next(screen, EPDataActivity.class);
        AppHost.until("the data event to reach the server", () -> reported("data"));
    }

    /**
     * Clicks the screen's settings button and returns the popup Robolectric recorded last, so the
     * click must show one for the result to be this menu.
     */
    private static PopupMenu openSettingsMenu(Activity screen) {
        screen.findViewById(R.id.button_settings).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Reads every item's title in menu order, so the assertions check both which items exist and
     * where they sit.
     */
    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /**
     * True once any event has this category and the action viewed. The array is scanned from the
     * start on each call, so AppHost.until can poll it.
     */
    private boolean reported(String category) {
        for (JsonElement e : backend.array("events")) {
            JsonObject event = e.getAsJsonObject();
            if (event.get("category").getAsString().equals(category) && event.get("action").getAsString().equals("viewed")) return true;
        }
        return false;
    }
}
