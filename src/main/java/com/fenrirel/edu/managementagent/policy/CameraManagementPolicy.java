/*
 * Controls camera access through the admin manager from a stored disabled flag, which defaults to
 * disabled and is loaded from user storage at construction. update() turns incoming policy data
 * into that flag, applies it only while the owner profile is in the foreground, and persists it.
 * Switching to another profile disables the camera, and clear() turns it back on.
 */
package com.fenrirel.edu.managementagent.policy;

import android.util.Log;

import com.fenrirel.edu.managementagent.EduAdminManager;
import com.fenrirel.edu.managementagent.EduUserManager;
import com.fenrirel.edu.managementagent.OemServiceInterface;
import com.fenrirel.edu.managementagent.data.DevicePolicy;

public class CameraManagementPolicy implements Policy {
    private final static String KEY = "camera";
    private static final String TAG = "EduCameraManagementPolicy";

    /**
     * This stores the disabled flag, so the default true means the camera starts disabled.
     */
    private static final Boolean DEFAULT_VALUE = true;

    private EduUserManager userManager;
    private EduAdminManager adminManager;
    private boolean disabled;
    private OemServiceInterface oemService;

    public CameraManagementPolicy(OemServiceInterface oemService, EduAdminManager adminManager, EduUserManager userManager) {
        this.userManager = userManager;
        this.adminManager = adminManager;
        this.oemService = oemService;
        this.disabled = userManager.getBoolean(KEY, DEFAULT_VALUE);
    }

    @Override
    public void apply() {
        Log.d(TAG, "apply policy " + disabled);
        if (userManager.isAppOwnerForeground()) {
            adminManager.disableCamera(disabled);
        }
    }

    public void update(DevicePolicy data) {
        boolean disabled = DEFAULT_VALUE;
        if (data == null) {
            disabled = DEFAULT_VALUE;
        } else {
            // Policy data carries an enabled flag, so it is inverted: isEnabled() true gives
            // disabled false.
            disabled = !data.isEnabled();
        }

        // Equal values skip both the admin call and the storage write.
        if (this.disabled != disabled) {
            this.disabled = disabled;
            //apply user restriction
            apply();
            //update states in local storage
            userManager.set(KEY, this.disabled);
        }
    }

    @Override
    public void reset() {
        disabled = DEFAULT_VALUE;
        apply();
        userManager.set(KEY, disabled);
    }

    @Override
    public void clear() {
        adminManager.disableCamera(false);
    }

    @Override
    public synchronized void handleUserProfileSwitch(boolean isOwnerForeground) {
        // Only act when the reported state matches the current owner state
        if (userManager.isAppOwnerForeground() == isOwnerForeground) {
            if (userManager.isAppOwnerForeground()) {
                adminManager.disableCamera(disabled);
            } else {
                adminManager.disableCamera(true);
            }
        }
    }

    @Override
    public void storeState() {

    }
}
