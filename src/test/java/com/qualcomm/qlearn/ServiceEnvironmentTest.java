/*
 * Robolectric test of the hidden environment switch on the login screen. It taps the transparent
 * button until the environment label shows, then picks stage from the label's popup menu. It
 * checks the label's text and visibility, the stored preference and both base URLs. Signing in
 * afterwards must still reach the login progress screen.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPUserDefaults;
import com.qualcomm.qlearn.helper.Environments;
import com.qualcomm.qlearn.helper.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** Seven taps on the hidden button reveal the environment label; its menu stores the choice and resets the network context. */
@RunWith(RobolectricTestRunner.class)
public class ServiceEnvironmentTest {

    @Before
    public void setUp() {
        // Runs before each test, so the first assertion below sees the default EEC host before any
        // switch.
        AppHost.start();
    }

    @Test
    public void choosingStageMovesTheAppToTheStageHosts() {
        EPLoginActivity login = AppHost.launcher();
        TextView label = (TextView) login.findViewById(R.id.environment_textView);
        assertEquals("https://eec.eduservice.example", Environments.getInstance().getEecBaseUrl());

        // Six taps must leave the label hidden, so the seventh click below is the one that reveals
        // it; this pins the exact count.
        for (int i = 0; i < 6; i++) login.findViewById(R.id.transparentButton).performClick();
        assertEquals(View.INVISIBLE, label.getVisibility());
        login.findViewById(R.id.transparentButton).performClick();
        assertEquals(View.VISIBLE, label.getVisibility());

        label.performClick();
        // The label's click shows a PopupMenu, and Robolectric keeps the latest one. Its listener
        // is called directly because the shadow menu is never drawn.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.stage));

        assertEquals("Service Env:  stage", label.getText().toString());
        // Picking an item hides the label again, while its text keeps the chosen environment.
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertEquals("stage", EPUserDefaults.getString("serviceEnvironment"));
        assertEquals("https://api.stage.service.example/api", AppConstants.getApiBaseUrl());
        assertEquals("https://eec.stage.eduservice.example", Environments.getInstance().getEecBaseUrl());

        // The token cookie now carries the stage host as its domain: the tenant call on that host only passes with it.
        AppHost.signIn(login, "sam", "sam-pass");
        assertEquals("1001", Utilities.getObjFrmShared("personID"));
        // Reaching the progress screen confirms that sign-in finished after the switch.
        AppHost.next(login, EPLoginProgressActivity.class);
    }
}
