/*
 * Wraps DevicePolicyManager calls for this app's EduAdmin component: setting a password and
 * locking, wiping, password-quality limits and camera control. It decides once, in the
 * constructor, whether the device is supported. For that, the OEM check must pass, the app owner
 * must be user 0, and a package named SUPPORT_PACKAGE_NAME must hold an active device admin.
 */
package com.fenrirel.edu.managementagent;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class EduAdminManager {

    private static final String TAG = "EduAdminManager";
    public static final String  SUPPORT_PACKAGE_NAME = "com.fenrirel.edu.support";
    private Context context;
    private DevicePolicyManager devicePolicyManager;
    private ComponentName deviceAdmin;
    private boolean isSchoolZoneDevice;

    public EduAdminManager(Context context){
        this.context = context;
        deviceAdmin  = new ComponentName(context, EduAdmin.class);
        this.devicePolicyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Computed only once, so later changes in admins or ownership do not show up in
        // isSZSupportedDevice.
        isSchoolZoneDevice = OemServiceFactory.isSchoolZoneDevice(context) && isDeviceOwner() && isSupportAppInstalled();
        Log.d(TAG, "Is schoolzone supported device ? " + isSchoolZoneDevice);
    }

    public boolean isAdminActive(){
       return devicePolicyManager.isAdminActive(deviceAdmin);
    }

    public DevicePolicyManager getDevicePolicyManager() {
        return devicePolicyManager;
    }

    public void setDevicePolicyManager(DevicePolicyManager devicePolicyManager) {
        this.devicePolicyManager = devicePolicyManager;
    }

    public ComponentName getDeviceAdmin() {
        return deviceAdmin;
    }

    public void setDeviceAdmin(ComponentName deviceAdmin) {
        this.deviceAdmin = deviceAdmin;
    }

    public void removeAdmin(){
        if(isAdminActive()){
            devicePolicyManager.removeActiveAdmin(deviceAdmin);
        }
    }

    /**
     * Intent for the system screen that asks the user to activate EduAdmin as a device admin; the
     * caller must start it.
     */
    public Intent enableAdminIntent(){
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, getDeviceAdmin());
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Some reason.");
        return intent;

    }

    public boolean isSZSupportedDevice() {
        return isSchoolZoneDevice;
    }

    /**
     * Sets the new password with RESET_PASSWORD_REQUIRE_ENTRY, which blocks other admins from
     * changing it until the user has entered it, then locks the screen only if that step
     * succeeded. A null or empty password changes nothing and returns false.
     */
    public boolean lock(String password){
        boolean success = false;
        if(password != null && !password.isEmpty()) {
            success = devicePolicyManager.resetPassword(password, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
            if (success) {
                devicePolicyManager.lockNow();
            } else{
                Log.e(TAG, "Unable to reset password.");
            }
        }else{
            Log.d(TAG, "Invalid remote command.");
        }
        return success;
    }

    public boolean resetPassword(String password){
        boolean success = false;
        if(password != null && !password.isEmpty()){
            // Flag 0 sets the password with no extra restriction; null or empty input leaves the
            // password untouched and returns false.
            success = devicePolicyManager.resetPassword(password, 0);
        }else{
            Log.d(TAG, "Password is empty.");
        }
        return success;
    }

    public void wipe(){
        Log.d(TAG, "Wipeing device.");
        // Flag 0 erases user data without also asking to erase external storage.
        devicePolicyManager.wipeData(0);
    }

    public boolean isSupportAppInstalled(){
        boolean installed = false;
       // A null list means no admin is active, which counts as not installed.
       List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();
        if(activeAdmins != null){
            for (ComponentName admin : activeAdmins) {
                if(SUPPORT_PACKAGE_NAME.equals(admin.getPackageName())){
                    installed = true;
                    break;
                }
            }
        }else{
            return false;
        }
        return installed;
    }

    public boolean isDeviceOwner(){
        int appOwnerId = EduUtils.getAppOwnerId(context);
        Log.d(TAG, "App owner id: " + appOwnerId);
        // User 0 is the primary (system) user
        return appOwnerId == 0;
    }

    /**
     * A length of 0 or less keeps the current minimum length, but the quality is set to numeric in
     * every case.
     */
    public void setPasswordConstraint(int minimumLength){
        if(minimumLength > 0){
            devicePolicyManager.setPasswordMinimumLength(deviceAdmin, minimumLength);
        }
        devicePolicyManager.setPasswordQuality(deviceAdmin, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
    }

    /**
     * Length 0 and PASSWORD_QUALITY_UNSPECIFIED clear both limits that setPasswordConstraint sets.
     */
    public void removePasswordRestriction(){
        devicePolicyManager.setPasswordMinimumLength(deviceAdmin, 0);
        devicePolicyManager.setPasswordQuality(deviceAdmin, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
    }

    public void disableCamera(boolean disabled) {
        // Skips the policy call when the camera is already in the requested state.
        if (isCameraDisabled() != disabled) {
            devicePolicyManager.setCameraDisabled(getDeviceAdmin(), disabled);
        }
    }

    public boolean isCameraDisabled() {
       return devicePolicyManager.getCameraDisabled(getDeviceAdmin());
    }

    public Context getContext() {
        return context;
    }
}
