/*
 * Exercises the allowed-wifi screen that a school-zone manager reaches from the Tools dialog. The
 * first test waits for the persona's networks, then feeds a fake scan through the shadow
 * WifiManager and a scan-results broadcast. It ticks a network in the found dialog and deletes a
 * listed one, checking each change against the persona stored in the backend. The second test
 * closes and destroys the screen, then checks that no scan receiver of that class is still
 * registered with the application.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** A school-zone manager opens the allowed wifi list from Tools, sees the class persona's networks, adds one found by
 *  a scan and deletes another; each change goes to the server. */
@RunWith(RobolectricTestRunner.class)
public class WifiListTest {

    @Test
    public void teacherAddsAScannedNetworkAndDeletesOne() {
        Backend backend = AppHost.start();
        Activity screen = AppHost.signedInAndSynced("ian", "ian-pass").getCurrentActivity();
        // Item 2 of the settings menu opens the Tools dialog, whose wifi button starts the list
        // screen.
        AppHost.settingsMenu(screen, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.wifi_button).performClick();
        EPWifiListActivity wifi = AppHost.next(screen, EPWifiListActivity.class);
        ListView list = (ListView) wifi.findViewById(R.id.list_view);
        // The list fills asynchronously, so its rendered SSIDs are polled and compared in order.
        AppHost.until("the persona's networks", () -> shown(list).equals(Arrays.asList("School-WiFi", "Library")));

        WifiManager manager = (WifiManager) wifi.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scan = new ArrayList<>();
        // Three results with one SSID repeated give two rows in the found dialog: repeats
        // collapse, scan order is kept, and an already allowed network still appears.
        for (String ssid : new String[] {"Gym", "Library", "Gym"}) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            scan.add(result);
        }
        // The results are set before the add button starts a scan, and the broadcast is sent by
        // hand because Robolectric raises no scan event of its own.
        shadowOf(manager).setScanResults(scan);
        wifi.findViewById(R.id.add_button).performClick();
        wifi.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The found dialog is recognised by its done button, because until the scan is handled the
        // latest dialog can still be the Tools one.
        AppHost.until("the scanned networks", () -> ShadowDialog.getLatestDialog().findViewById(R.id.done_button) != null);
        Dialog found = ShadowDialog.getLatestDialog();
        ViewGroup rows = (ViewGroup) found.findViewById(R.id.linear_layout);
        assertEquals(2, rows.getChildCount());
        assertEquals("Gym", ((TextView) rows.getChildAt(0).findViewById(R.id.text_view)).getText().toString());
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.check_box)).setChecked(true);
        found.findViewById(R.id.done_button).performClick();
        // Ticking the first row and pressing done appends that network to the end of the stored
        // allowed list.
        AppHost.until("the added network to reach the server", () -> allowed(backend).equals(Arrays.asList("School-WiFi", "Library", "Gym")));

        // Deleting row 0 removes it from the view at once, before the server round trip that the
        // next wait covers.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_button).performClick();
        assertEquals(Arrays.asList("Library", "Gym"), shown(list));
        AppHost.until("the deletion to reach the server", () -> allowed(backend).equals(Arrays.asList("Library", "Gym")));
    }

    @Test
    public void closedScreenNoLongerListensForScans() {
        AppHost.start();
        Activity screen = AppHost.signedInAndSynced("ian", "ian-pass").getCurrentActivity();
        AppHost.settingsMenu(screen, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.wifi_button).performClick();
        ActivityController<EPWifiListActivity> wifi =
                Robolectric.buildActivity(EPWifiListActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        wifi.get().findViewById(R.id.button_done).performClick();
        wifi.pause().stop().destroy();
        // Walks every receiver still registered with the application; one of the screen's
        // scan-receiver class fails the test.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver() instanceof EPWifiListActivity.WiFiScanReceiver);
        }
    }

    /**
     * Builds each row from the adapter, so every row is read and not only the laid-out ones.
     */
    private static List<String> shown(ListView list) {
        List<String> ssids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ssids.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_view)).getText().toString());
        }
        return ssids;
    }

    /**
     * Reads the allowed SSIDs straight from the first persona's default mode in the store; it
     * throws if any level of that path is missing.
     */
    private static List<String> allowed(Backend backend) {
        List<String> ssids = new ArrayList<>();
        for (JsonElement e : backend.store.getAsJsonArray("personas").get(0).getAsJsonObject().getAsJsonObject("modes")
                .getAsJsonObject("default").getAsJsonObject("restrictions").getAsJsonObject("wifi").getAsJsonArray("allowed_wifis")) {
            ssids.add(e.getAsString());
        }
        return ssids;
    }
}
