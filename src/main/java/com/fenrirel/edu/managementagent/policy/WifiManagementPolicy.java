/*
 * Stores whether Wi-Fi should be on (key "wifi", default true), plus a separate personal-profile
 * Wi-Fi flag. apply switches Wi-Fi through WifiManager only while the app owner is in the
 * foreground, and then blocks user Wi-Fi changes. clear turns Wi-Fi on and allows changes again.
 * update and reset write the main flag back to storage after applying it.
 */
package com.fenrirel.edu.managementagent.policy;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.fenrirel.edu.managementagent.EduAdminManager;
import com.fenrirel.edu.managementagent.EduUserManager;
import com.fenrirel.edu.managementagent.OemServiceInterface;
import com.fenrirel.edu.managementagent.data.DevicePolicy;

public class WifiManagementPolicy implements Policy {

    private static final String TAG = "EduWifiManagementPolicy";
    private static final String KEY_PERSONAL_PROFILE_WIFI_ENABLED = "KEY_PERSONAL_PROFILE_WIFI_ENABLED";
    private boolean enabled;
    private OemServiceInterface oemService;
    private EduAdminManager adminManager;
    private WifiManager wifiManager;
    private EduUserManager userManager;
    /**
     * Read once in the constructor and written back by storeState; nothing here changes it in
     * between.
     */
    private boolean personalWifiEnabled = true;

    private static final Boolean DEFAULT_VALUE = true;
    private static final String KEY = "wifi";

    public WifiManagementPolicy(OemServiceInterface oemService, EduAdminManager adminManager,
            EduUserManager userManager){
        this.userManager = userManager;
        this.oemService = oemService;
        this.adminManager = adminManager;
        enabled = userManager.getBoolean(KEY, DEFAULT_VALUE);
        wifiManager = (WifiManager)adminManager.getContext().
                getSystemService(Context.WIFI_SERVICE);
        personalWifiEnabled = isPersonalWifiEnabled();
    }

    @Override
    public void apply() {
        Log.d(TAG, "apply policy "+ enabled);

        if (userManager.isAppOwnerForeground()) {
            Log.d(TAG, "Update WIFI");
            // Passing false for wifiChange leaves Wi-Fi changes blocked after the switch.
            enableWifi(enabled, false);
        }
    }

    @Override
    public void storeState() {
        setPersonalWifiEnabled(personalWifiEnabled);
    }

    @Override
    public void reset() {
        enabled = DEFAULT_VALUE;
        apply();
        userManager.set(KEY,enabled);
    }

    @Override
    public void clear() {
        // Unlike apply, clear runs without the foreground check and leaves changes allowed.
        enableWifi(true, true);
    }

    @Override
    public synchronized void  handleUserProfileSwitch(boolean profileSwitch){
        boolean newProfileState = userManager.isAppOwnerForeground();

        if(newProfileState == profileSwitch) {
            return;
        }
    }

    public void update(DevicePolicy policyData) {
        // A null policy falls back to Wi-Fi on.
        boolean state = DEFAULT_VALUE;

        if(policyData != null) {
            state = policyData.isEnabled();
        }

        if(enabled != state) {
            enabled = state;
            apply();
            userManager.set(KEY,enabled);
        }
    }

    public  boolean isPersonalWifiEnabled(){
        return userManager.getBoolean(KEY_PERSONAL_PROFILE_WIFI_ENABLED,true);
    }

    public void setPersonalWifiEnabled(boolean enable){
        userManager.set(KEY_PERSONAL_PROFILE_WIFI_ENABLED,enable);
    }

    private void enableWifi(boolean state, boolean wifiChange) {
        // Changes are allowed only while the state actually has to flip.
        if(wifiManager.isWifiEnabled() != state) {
            oemService.allowWifiChange(true);

            // Retry until the wifi manager accepts the new state
            retryWifiReset(state);
        }
        // This runs even when no flip was needed, so the allow state always ends as wifiChange.
        oemService.allowWifiChange(wifiChange);
    }

    private void retryWifiReset(boolean state) {

        // Up to 100 attempts 100 ms apart, which blocks the caller for about 10 seconds at most.
        // If every attempt fails, the method returns with no error, and interrupts during the
        // sleep are ignored.
        for(int i=0; i<100; i++) {
            if(wifiManager.setWifiEnabled(state)) {
                Log.d(TAG, "tried "+i);
                break;
            }

            try {
                Thread.sleep(100);
            } catch(Exception e) {

            }
        }
    }
}
