/*
 * Stores one enabled flag under the key "USB" (default true). apply always blocks USB storage and
 * uses the flag only to enable or disable the LIGHTSPEED_BROWSER package. update and reset change
 * the flag, apply it and store it. clear re-allows USB storage and enables the package.
 */
package com.fenrirel.edu.managementagent.policy;

import android.util.Log;

import com.fenrirel.edu.managementagent.EduAdminManager;
import com.fenrirel.edu.managementagent.EduUserManager;
import com.fenrirel.edu.managementagent.OemServiceInterface;
import com.fenrirel.edu.managementagent.data.DevicePolicy;

public class USBManagementPolicy implements Policy {

    private static final String TAG = "EduUSBManagementPolicy";
    private static final String LIGHTSPEED_BROWSER = "com.lightspeedsystems.androidbrowser";
    private boolean enabled = true;
    private OemServiceInterface oemService;
    private EduAdminManager adminManager;
    private EduUserManager userManager;

    private static final Boolean DEFAULT_VALUE = true;
    private static final String KEY = "USB";

    public USBManagementPolicy(OemServiceInterface oemService, EduAdminManager adminManager,
            EduUserManager userManager){
        this.userManager = userManager;
        this.oemService = oemService;
        this.adminManager = adminManager;
        // The stored value is read at construction, so apply can be called before any update.
        enabled = userManager.getBoolean(KEY, DEFAULT_VALUE);
    }

    @Override
    public void apply() {

        Log.d(TAG, "apply policy "+ enabled);

        // USB storage is blocked whatever the flag is; enabled controls only the package.
        oemService.allowUsbStorage(false);
        oemService.enableApplication(LIGHTSPEED_BROWSER, enabled);
    }

    @Override
    public void storeState() {

    }

    @Override
    public void reset() {
        enabled = DEFAULT_VALUE;
        apply();
        userManager.set(KEY,enabled);
    }

    @Override
    public void clear() {
        oemService.allowUsbStorage(true);
        oemService.enableApplication(LIGHTSPEED_BROWSER, true);
    }

    @Override
    public synchronized void  handleUserProfileSwitch(boolean profileSwitch){}

    public void update(DevicePolicy policyData) {
        // A null policy falls back to the default, which enables the package.
        boolean state = DEFAULT_VALUE;

        if(policyData != null) {
            state = policyData.isEnabled();
        }

        // Applying and storing happen only when the value changes.
        if(enabled != state) {
            enabled = state;
            apply();
            userManager.set(KEY,enabled);
        }
    }
}
