/*
 * Keeps the device's network policy (mobile data on or off, Wi-Fi filter on or off, and a list of
 * allowed school SSIDs) and pushes it to the OEM service. The policy is stored as Gson JSON under
 * one key through userManager and reloaded in the constructor, or defaults are used if nothing is
 * stored. update builds a new policy and applies and stores it only when it differs from the
 * current one. apply always sends the allow list, but it switches mobile data and the filter and
 * asks WifiLocationService to connect only while userManager.isAppOwnerForeground() is true.
 */
package com.fenrirel.edu.managementagent.policy;

import android.util.Log;

import com.google.gson.Gson;
import com.fenrirel.edu.managementagent.EduAdminManager;
import com.fenrirel.edu.managementagent.EduUserManager;
import com.fenrirel.edu.managementagent.EduUtils;
import com.fenrirel.edu.managementagent.OemServiceInterface;
import com.fenrirel.edu.managementagent.WifiLocationService;
import com.fenrirel.edu.managementagent.data.WifiDevicePolicy;

import java.util.ArrayList;
import java.util.List;

public class NetworkConnectionPolicy implements Policy {
    private static final String KEY_NETWORK_POLICY = "KEY_NETWORK_POLICY";
    private static final String TAG = "EduNetworkConnectionPolicy";
    private WifiPolicyData data;
    private OemServiceInterface oemService;
    private EduAdminManager adminManager;
    private EduUserManager userManager;
    private WifiLocationService wifiLocationService;

    /**
     * Defaults are mobile data on, filter off and an empty SSID list; toString gives the JSON form
     * that is stored and read back.
     */
    private class WifiPolicyData {
        boolean mobileDataEnabled = true;
        boolean wifiFilterEnabled = false;
        List<String> schoolSsids = new ArrayList<>();

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }

        @Override
        public boolean equals(Object obj) {
            boolean result=false;

            if (obj instanceof WifiPolicyData) {
                WifiPolicyData wifiData = (WifiPolicyData) obj;
                // SSID lists are compared as sets through containsAll in both directions, so order
                // and duplicates are ignored: ["a","b"] equals ["b","a","a"].
                result = (this.mobileDataEnabled == wifiData.mobileDataEnabled) &&
                        (this.wifiFilterEnabled == wifiData.wifiFilterEnabled) &&
                        (this.schoolSsids.containsAll(wifiData.schoolSsids) && wifiData.schoolSsids.containsAll(this.schoolSsids));
            }
            return result;
        }
    }

    public NetworkConnectionPolicy(OemServiceInterface oemService, EduAdminManager adminManager,
            EduUserManager userManager) {
        this.userManager = userManager;
        this.oemService = oemService;
        this.adminManager = adminManager;

        if(getNetworkPolicy() != null) {
            data = EduUtils.parseJson(getNetworkPolicy(), WifiPolicyData.class);
        } else {
            data = new WifiPolicyData();
        }
        wifiLocationService = WifiLocationService.getInstance(adminManager.getContext());
    }

    @Override
    public void apply() {
        Log.d(TAG, "apply policy "+data);

        // The allow list is sent even when the owner is not in the foreground; only the steps
        // below depend on that check.
        oemService.setWifiAllowList(data.schoolSsids);

        if (userManager.isAppOwnerForeground()) {
            Log.d(TAG, "Update network policy");
            enableMobileData(data.mobileDataEnabled);
            oemService.enableWifiFilter(data.wifiFilterEnabled);
            // A connect is skipped only when the filter is on and the list is empty, for example
            // after update with a null policy.
            if (data.schoolSsids.size() > 0 || data.wifiFilterEnabled == false ) {
                wifiLocationService.connect();
            }

        }
    }

    @Override
    public void reset() {
        // Defaults are applied first and then written over the stored JSON.
        data = new WifiPolicyData();
        apply();
        storeNetworkPolicy(data.toString());
    }

    @Override
    public void clear() {
        // Lifts the restrictions on the device only; the stored policy and the in-memory data are
        // left as they are.
        enableMobileData(true);
        oemService.enableWifiFilter(false);
        wifiLocationService.stopService();
    }

    @Override
    public void storeState() {

    }

    @Override
    public synchronized void handleUserProfileSwitch(boolean profileSwitch) {}

    public void update(WifiDevicePolicy policyData) {
        WifiPolicyData wifiData = new WifiPolicyData();

        // Both flags are forced on whatever policyData holds; only the SSID list comes from the
        // input.
        wifiData.mobileDataEnabled = true;
        wifiData.wifiFilterEnabled = true;

        if(policyData != null) {
            wifiData.schoolSsids = policyData.getAllowedWifis();
        }

        // When the new policy equals the current one, nothing is applied or stored, so repeated
        // identical updates cost nothing.
        if(!data.equals(wifiData)) {
            data = wifiData;
            apply();
            storeNetworkPolicy(data.toString());
        }
    }

    /**
     * The same state goes to both the OEM service and EduUtils.
     */
    private void enableMobileData(boolean state){
        oemService.enableMobileData(state);
        EduUtils.enableMobileData(adminManager.getContext(), state);
    }

    private void removeNetworkPolicy() {
        Log.d(TAG, "Network Policy has been reset.");
        userManager.remove(KEY_NETWORK_POLICY);
    }

    private String getNetworkPolicy() {
        return userManager.getString(KEY_NETWORK_POLICY);
    }

    private void storeNetworkPolicy(String serializeData) {
        Log.d(TAG, "Network Policy has been stored.");
        userManager.set(KEY_NETWORK_POLICY, serializeData);
    }
}
