/*
 * Pushes a fixed set of device restrictions to the OEM service. The flags live only in memory and
 * nothing in this file changes them after construction, so apply always sends the declared
 * defaults. clear turns every restriction permissive, and reset only removes the password
 * restriction through adminManager. enablePlaystore, enableUpgrade and enforcePassword act
 * directly on the device without touching the stored flags.
 */
package com.fenrirel.edu.managementagent.policy;

import android.util.Log;

import com.fenrirel.edu.managementagent.EduAdminManager;
import com.fenrirel.edu.managementagent.EduUserManager;
import com.fenrirel.edu.managementagent.OemServiceInterface;

public class RestrictionPolicy implements Policy {
    private static final String TAG = "EduRestrictionPolicy";
    private PolicyData data;
    private OemServiceInterface oemService;
    private EduAdminManager adminManager;
    private EduUserManager userManager;

    /**
     * These field values are exactly what apply sends, because no method here assigns them.
     */
    private class PolicyData {
        int  minPasswordLength = 0;
        boolean developerEnabled = false;
        boolean acceptUnknownSources = false;
        boolean allowTethering = false;
        boolean allowUserCreation = false;
        boolean allowUserRemoval = false;
        boolean allowAndroidMarket = false;
        boolean enableAdminRemoval = false;
        boolean allowWifiModification = false;
        boolean enableBrowserProxy = true;

        @Override
        public String toString() {
            // The log text leaves out enableAdminRemoval and enableBrowserProxy, so those two
            // values do not show in the apply log.
            String minPass = "min password length"+"["+minPasswordLength+"]";
            String developer = "developerEnabled"+"["+developerEnabled+"]";
            String unknownSources = "acceptUnknownSources"+"["+acceptUnknownSources+"]";
            String tethering = "allowTethering"+"["+allowTethering+"]";
            String userCreation = "allowUserCreation"+"["+allowUserCreation +"]";
            String userRemoval = "allowUserRemoval"+"["+allowUserRemoval +"]";
            String market = "allowAndroidMarket"+"["+allowAndroidMarket+"]";
            String wifi = "allowWifiModification"+"["+allowWifiModification+"]";

            return "RestrictionPolicy Policy"+minPass+developer+unknownSources+tethering+userCreation+userRemoval+market+wifi;
        }
    }

    public RestrictionPolicy(OemServiceInterface oemService, EduAdminManager adminManager,
            EduUserManager userManager) {
        this.data = new PolicyData();
        this.oemService = oemService;
        this.adminManager = adminManager;
        this.userManager = userManager;
    }

    @Override
    public void apply() {
        Log.d(TAG, "apply policy " + data);

        oemService.allowDeveloperMode(data.developerEnabled);
        oemService.allowUserCreation(data.allowUserCreation);
        oemService.allowUserRemoval(data.allowUserRemoval);
        oemService.allowTethering(data.allowTethering);
        oemService.allowUnknownSource(data.acceptUnknownSources);
        oemService.enableAndroidMarket(data.allowAndroidMarket);
        oemService.enableAdminRemoval(data.enableAdminRemoval, null);
        oemService.enableWifiApSetting(data.allowWifiModification);
        oemService.enableBrowserProxy(data.enableBrowserProxy);
    }

    @Override
    public void reset() {
        // Only the password restriction is removed; the OEM restriction flags are left as they
        // were set.
        adminManager.removePasswordRestriction();
    }

    @Override
    public void clear() {
        // Reverses apply: every allow flag becomes true, allowMultiUser is also enabled although
        // apply never sets it, and the browser proxy is turned off.
        oemService.allowDeveloperMode(true);
        oemService.allowUserCreation(true);
        oemService.allowUserRemoval(true);
        oemService.allowMultiUser(true);
        oemService.allowTethering(true);
        oemService.allowUnknownSource(true);
        oemService.enableAndroidMarket(true);
        oemService.enableAdminRemoval(true, null);
        oemService.enableWifiApSetting(true);
        oemService.enableBrowserProxy(false);
    }

    @Override
    public void storeState() {
    }

    @Override
    public void handleUserProfileSwitch(boolean profileSwitch) {

    }

    public void enableUpgrade(boolean state) {
        // This bypasses data, so a later apply sets unknown sources back to
        // data.acceptUnknownSources, which is false.
        oemService.allowUnknownSource(state);
    }

    public void enablePlaystore(boolean state) {
        // Like enableUpgrade, this is overridden by the next apply, which sends
        // data.allowAndroidMarket.
        oemService.enableAndroidMarket(state);
    }

    public boolean enforcePassword(String password) {
        // The minimum length, 0 by default, is set before the reset so the new password is checked
        // against it; the method returns the result of resetPassword.
        adminManager.setPasswordConstraint(data.minPasswordLength);
        return adminManager.resetPassword(password);
    }
}
