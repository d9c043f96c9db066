/*
 * Checks the help overlay that follows sign-in, and the help menu on the tab screen. The overlay's
 * image switcher is driven by synthetic swipes, and its page is read back as a drawable resource
 * id. The menu is opened from the help button and driven through its item listener. It leads to
 * the help layers again and to the instructor's profile, and the profile opening must be reported
 * to the backend as an event.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ViewAnimator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualcomm.qlearn.helper.TitleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The first tab screen shows the help overlay (swipe, close); the help menu offers FAQ, help layers and the instructor. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HelpTest.RealViewAnimator.class)
public class HelpTest {

    /** Robolectric's ViewAnimator shadow keeps its own page number, which ImageSwitcher never reads: let the real one run. */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    private Backend backend;

    @Before
    public void setUp() {
        backend = AppHost.start();
    }

    @Test
    public void overlayPagesAndClosesAndTheHelpMenuLeadsOn() {
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        // The overlay is the activity the tab screen starts after sign-in, so it is taken from
        // that screen.
        EPHelpLayerActivity overlay = AppHost.next(tabs, EPHelpLayerActivity.class);
        ImageSwitcher pages = (ImageSwitcher) overlay.findViewById(R.id.image_switcher);
        // page returns the resource id of the drawable the switcher currently shows.
        assertEquals(R.drawable.whatsnext1_phone_portrait, page(pages));
        // A right-to-left move from 500 to 300 advances to page 2.
        swipe(pages, 500, 300);
        assertEquals(R.drawable.whatsnext2_phone_portrait, page(pages));
        // Two left-to-right moves follow: the first returns to page 1, and the assertion after the
        // second shows that paging back from page 1 does not wrap.
        swipe(pages, 300, 500);
        swipe(pages, 300, 500);
        assertEquals(R.drawable.whatsnext1_phone_portrait, page(pages));
        overlay.findViewById(R.id.close_button).performClick();
        assertTrue(overlay.isFinishing());

        Activity screen = tabs.getCurrentActivity();
        PopupMenu menu = openHelpMenu(screen);
        // The third entry is built from "Instructor" and the instructor's name.
        assertEquals(Arrays.asList("FAQ", "Help Layers", "Instructor Ian Instructor"), titles(menu.getMenu()));
        // findItem(TitleUtils.HELP_ITEM) picks the Help Layers entry by id, and its handler opens
        // the overlay again.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(TitleUtils.HELP_ITEM));
        AppHost.next(screen, EPHelpLayerActivity.class);

        menu = openHelpMenu(screen);
        // Item index 2 is the instructor entry; its click starts the profile screen for that
        // person.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(2));
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(EPUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The person's id travels in the PERSON extra, here 2001.
        assertEquals("2001", profile.getStringExtra("com.qualcomm.qlearn.PERSON"));
        // The backend must record an instructor_profile event whose data names teacher 2001.
        AppHost.until("the instructor profile event", () -> reported("instructor_profile", "2001"));
    }

    private static int page(ImageSwitcher pages) {
        // The current view is an ImageView, and its drawable's shadow gives the resource the
        // drawable was created from.
        return shadowOf(((ImageView) pages.getCurrentView()).getDrawable()).getCreatedFromResId();
    }

    /** A horizontal fling across the overlay, as a finger would make it. */
    private static void swipe(View v, float fromX, float toX) {
        // All three events share one down time, and their event times step 20 ms apart.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        // Each event is made at y 300 with metaState 0; the move passes through the midpoint, for
        // example 400 for a swipe from 500 to 300.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private static PopupMenu openHelpMenu(Activity screen) {
        // The help button shows a popup menu, and ShadowPopupMenu returns the most recently shown
        // one.
        screen.findViewById(R.id.button_help).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /**
     * Scans the backend's events for one with the given category whose data.teacherID equals the
     * given id.
     */
    private boolean reported(String category, String teacherID) {
        JsonArray events = backend.array("events");
        for (int i = 0; i < events.size(); i++) {
            JsonObject event = events.get(i).getAsJsonObject();
            // Both category and teacher must match, and the scan returns at the first match.
            if (event.get("category").getAsString().equals(category)
                    && event.getAsJsonObject("data").get("teacherID").getAsString().equals(teacherID)) return true;
        }
        return false;
    }
}
