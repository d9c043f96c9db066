/*
 * Keeps a stored flag that decides whether the user may change Bluetooth, and pushes it to the OEM
 * service only while the owner profile is in the foreground. Whenever another profile takes over,
 * Bluetooth changes are opened again. The flag is read from user storage at construction, replaced
 * by update() or reset(), and written back after each change. The class also remembers whether the
 * adapter was on in the owner profile. If that differs from the live adapter state when switching
 * away, it reports this through notifyBluetoothReset, and storeState() persists the remembered
 * value.
 */
package com.fenrirel.edu.managementagent.policy;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.fenrirel.edu.managementagent.EduAdminManager;
import com.fenrirel.edu.managementagent.EduUserManager;
import com.fenrirel.edu.managementagent.OemServiceInterface;
import com.fenrirel.edu.managementagent.data.DevicePolicy;

public class BluetoothManagementPolicy implements Policy {

    private static final String TAG = "EduBluetoothManagementPolicy";

    private final static String KEY = "bluetooth";
    private final static String KEY_PERSONAL_PROFILE_BLUETOOTH_ENABLED = "KEY_PERSONAL_PROFILE_BLUETOOTH_ENABLED";

    /**
     * Bluetooth changes are disallowed when neither a stored value nor policy data exists.
     */
    private static final Boolean DEFAULT_VALUE = false;

    private OemServiceInterface oemService;
    private EduUserManager userManager;
    private EduAdminManager adminManager;

    private boolean enabled;

    private BluetoothAdapter bluetoothAdapter;

    private boolean personalBleEnabled;

    public BluetoothManagementPolicy(OemServiceInterface oemService, EduAdminManager adminManager, EduUserManager userManager) {
        this.userManager = userManager;
        this.oemService = oemService;
        this.adminManager = adminManager;

        this.enabled = userManager.getBoolean(KEY, DEFAULT_VALUE);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        this.personalBleEnabled = isPersonalBleEnabled();
    }

    @Override
    public void apply() {
        Log.d(TAG, "apply policy " + enabled);
        // Outside the owner profile the flag is kept but not pushed; handleUserProfileSwitch
        // pushes it when the owner returns.
        if (userManager.isAppOwnerForeground()) {
            Log.d(TAG, "Update BLE");
            oemService.allowBluetoothChange(enabled);
        }
    }

    public void update(DevicePolicy data) {
        // A null policy counts as disabled. For example, data == null while the stored flag is
        // true flips it to false, applies it and persists it.
        boolean enabled = DEFAULT_VALUE;
        if (data == null) {
            enabled = DEFAULT_VALUE;
        } else {
            enabled = data.isEnabled();
        }

        // Equal values skip the OEM call and the storage write.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            //apply user restriction
            apply();
            //update states in local storage
            userManager.set(KEY, this.enabled);
        }
    }

    @Override
    public void reset() {
        enabled = DEFAULT_VALUE;
        apply();
        userManager.set(KEY, enabled);
    }

    @Override
    public void clear() {
        // Lifts the restriction regardless of the stored flag, which stays unchanged.
        oemService.allowBluetoothChange(true);
    }

    @Override
    public synchronized void handleUserProfileSwitch(boolean isOwnerForeground) {
        // Only act when the reported state matches the current owner state
        if (userManager.isAppOwnerForeground() == isOwnerForeground) {
            if (userManager.isAppOwnerForeground()) {
                // Captured on each switch to the owner so the other branch can compare against it
                // later.
                personalBleEnabled = bluetoothAdapter.isEnabled();
                Log.d(TAG, "foreground personal ble state: " + personalBleEnabled);
                oemService.allowBluetoothChange(enabled);
            } else {
                oemService.allowBluetoothChange(true);
                // For example, if the owner had Bluetooth on and the adapter is now off, the reset
                // is reported with true.
                if (personalBleEnabled != bluetoothAdapter.isEnabled()) {
                    userManager.notifyBluetoothReset(personalBleEnabled);
                }
            }
        }
    }

    @Override
    public void storeState() {
        setPersonalBleEnabled(personalBleEnabled);
    }

    private boolean isPersonalBleEnabled() {
        return userManager.getBoolean(KEY_PERSONAL_PROFILE_BLUETOOTH_ENABLED, false);
    }

    private void setPersonalBleEnabled(boolean bleEnabled) {
        userManager.set(KEY_PERSONAL_PROFILE_BLUETOOTH_ENABLED, bleEnabled);
    }
}
