/*
 * Implements every OemServiceInterface operation shown here as a no-op, so callers can run without
 * a device-specific backend. Nothing is stored, and the constructor ignores its Context. The only
 * observable behavior comes from the four value-returning methods, which return fixed results no
 * matter what any earlier setter received.
 */
package com.fenrirel.edu.managementagent.mock;

import android.content.Context;

import com.fenrirel.edu.managementagent.LicenseListner;
import com.fenrirel.edu.managementagent.OemServiceInterface;

import java.util.List;

public class MockServiceImpl implements OemServiceInterface {
    public MockServiceImpl(Context context) {
    }

    @Override
    public void acceptLicense(LicenseListner listener) {
    }

    @Override
    public void enforcePasswordChange() {
    }

    @Override
    public void allowFactoryReset(boolean isEnabled) {
    }

    @Override
    public void allowDeveloperMode(boolean isEnabled) {
    }

    @Override
    public void allowUsbStorage(boolean isEnabled) {
    }

    @Override
    public void allowUserCreation(boolean isEnabled) {
    }

    @Override
    public void allowUserRemoval(boolean isEnabled) {
    }

    @Override
    public void allowMultiUser(boolean isEnabled) {
    }

    /**
     * Reports multi-user as allowed even after allowMultiUser(false).
     * ForceSchoolModePolicy.handleUserProfileSwitch compares against this value. In the owner
     * profile during school mode, that policy therefore calls allowMultiUser(false) on every
     * matching switch. In other profiles it never calls allowMultiUser(true).
     */
    @Override
    public boolean isMultiUserAllowed() {
        return true;
    }

    @Override
    public void allowUnknownSource(boolean isEnabled) {
    }

    @Override
    public void allowTethering(boolean isEnabled) {
    }

    @Override
    public void enableMobileData(boolean isEnabled) {
    }

    @Override
    public void setWifiAllowList(List<String> allowList) {
    }

    @Override
    public void enableWifiFilter(boolean isEnabled) {
    }

    @Override
    public void enableAndroidMarket(boolean isEnabled) {
    }

    @Override
    public void enableAndroidBrowser(boolean isEnabled) {
    }

    @Override
    public void enableAdminRemoval(boolean isEnabled, String packageName) {
    }

    @Override
    public void changeLockStringMessage(String message) {
    }

    @Override
    public void allowWifiChange(boolean isEnabled) {
    }

    @Override
    public void allowBluetoothChange(boolean isEnabled) {
    }

    /**
     * Both change-permission queries report false regardless of what allowBluetoothChange or
     * allowWifiChange last received.
     */
    @Override
    public boolean isBlueToothChangeAllowed() {
        return false;
    }

    @Override
    public boolean isChangeWifiAllowed() {
        return false;
    }

    @Override
    public void creatShortcut(String source) {
    }

    @Override
    public void enableYoutube(boolean isEnabled) {
    }

    @Override
    public void enableWifiApSetting(boolean isEnabled) {
    }

    @Override
    public void enableApplication(String application, boolean isEnabled) {
    }

    /**
     * Reports success for any proxy request without acting on it.
     */
    @Override
    public boolean enableBrowserProxy(boolean isEnabled) {
        return true;
    }
}
