/*
 * Stand-in for the OEM binding to Samsung Knox firmware (com.fenrirel.edu.managementagent.knox.KnoxServiceImpl),
 * which OemServiceFactory loads by name when the firmware class android.app.enterprise.EnterpriseDeviceManager is
 * present. It plays the device: every setting it is given is kept in SharedPreferences of its own, so that a new
 * instance (the factory builds one per call) answers the getters from what was set before. The Knox licence is
 * granted by a licence server; this stand-in has none, so acceptLicense always refuses.
 */
package com.fenrirel.edu.managementagent.knox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fenrirel.edu.managementagent.LicenseListner;
import com.fenrirel.edu.managementagent.OemServiceInterface;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KnoxServiceImpl implements OemServiceInterface {
    private static final String PREFERENCE = "knox_device";

    private static final String KEY_LOCK_STRING_MESSAGE = "lock_string_message";
    private static final String KEY_BROWSER_PROXY = "browser_proxy_enabled";
    private static final String KEY_WIFI_ALLOW_LIST = "wifi_allow_list";
    private static final String KEY_PASSWORD_CHANGE_ENFORCED = "password_change_enforced";
    private static final String KEY_ADMIN_REMOVABLE = "admin_removable_";
    private static final String KEY_TETHERING = "tethering_allowed";
    private static final String KEY_MOBILE_DATA = "mobile_data_enabled";
    private static final String KEY_BLUETOOTH_CHANGE = "bluetooth_change_allowed";
    private static final String KEY_WIFI_CHANGE = "wifi_change_allowed";
    private static final String KEY_WIFI_AP_SETTING = "wifi_ap_setting_enabled";
    private static final String KEY_WIFI_FILTER = "wifi_filter_enabled";
    private static final String KEY_MULTI_USER = "multi_user_allowed";
    private static final String KEY_USER_CREATION = "user_creation_allowed";
    private static final String KEY_USER_REMOVAL = "user_removal_allowed";
    private static final String KEY_UNKNOWN_SOURCE = "unknown_source_allowed";
    private static final String KEY_APPLICATION_ENABLED = "application_enabled_";
    private static final String KEY_DEVELOPER_MODE = "developer_mode_allowed";
    private static final String KEY_FACTORY_RESET = "factory_reset_allowed";
    private static final String KEY_ANDROID_BROWSER = "android_browser_enabled";
    private static final String KEY_YOUTUBE = "youtube_enabled";
    private static final String KEY_ANDROID_MARKET = "android_market_enabled";
    private static final String KEY_USB_STORAGE = "usb_storage_allowed";
    private static final String KEY_SHORTCUTS = "home_screen_shortcuts";

    private final Context context;
    private final SharedPreferences sharedPrefs;

    public KnoxServiceImpl(Context context) {
        this.context = context;
        sharedPrefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    private boolean set(String key, boolean value) {
        return sharedPrefs.edit().putBoolean(key, value).commit();
    }

    @Override
    public void changeLockStringMessage(String message) {
        sharedPrefs.edit().putString(KEY_LOCK_STRING_MESSAGE, message).commit();
    }

    @Override
    public boolean enableBrowserProxy(boolean enable) {
        return set(KEY_BROWSER_PROXY, enable);
    }

    @Override
    public void setWifiAllowList(List<String> wifiAllowList) {
        sharedPrefs.edit().putStringSet(KEY_WIFI_ALLOW_LIST, new HashSet<String>(wifiAllowList)).commit();
    }

    @Override
    public void enforcePasswordChange() {
        // The user must change the password at the next unlock.
        set(KEY_PASSWORD_CHANGE_ENFORCED, true);
    }

    /**
     * Whether the device admin of the given package (this app when null) may be removed.
     */
    @Override
    public void enableAdminRemoval(boolean status, String packageName) {
        set(KEY_ADMIN_REMOVABLE + (packageName == null ? context.getPackageName() : packageName), status);
    }

    @Override
    public void allowTethering(boolean status) {
        set(KEY_TETHERING, status);
    }

    @Override
    public void enableMobileData(boolean status) {
        set(KEY_MOBILE_DATA, status);
    }

    @Override
    public void allowBluetoothChange(boolean status) {
        set(KEY_BLUETOOTH_CHANGE, status);
    }

    @Override
    public void allowWifiChange(boolean status) {
        set(KEY_WIFI_CHANGE, status);
    }

    @Override
    public void enableWifiApSetting(boolean status) {
        set(KEY_WIFI_AP_SETTING, status);
    }

    @Override
    public boolean isBlueToothChangeAllowed() {
        // A device nobody has restricted allows the change.
        return sharedPrefs.getBoolean(KEY_BLUETOOTH_CHANGE, true);
    }

    @Override
    public boolean isChangeWifiAllowed() {
        return sharedPrefs.getBoolean(KEY_WIFI_CHANGE, true);
    }

    @Override
    public void enableWifiFilter(boolean status) {
        set(KEY_WIFI_FILTER, status);
    }

    @Override
    public void allowMultiUser(boolean status) {
        set(KEY_MULTI_USER, status);
    }

    @Override
    public void allowUserCreation(boolean status) {
        set(KEY_USER_CREATION, status);
    }

    @Override
    public void allowUserRemoval(boolean status) {
        set(KEY_USER_REMOVAL, status);
    }

    @Override
    public void allowUnknownSource(boolean status) {
        set(KEY_UNKNOWN_SOURCE, status);
    }

    @Override
    public void enableApplication(String packageName, boolean status) {
        set(KEY_APPLICATION_ENABLED + packageName, status);
    }

    @Override
    public void allowDeveloperMode(boolean status) {
        set(KEY_DEVELOPER_MODE, status);
    }

    @Override
    public void allowFactoryReset(boolean status) {
        set(KEY_FACTORY_RESET, status);
    }

    @Override
    public boolean isMultiUserAllowed() {
        return sharedPrefs.getBoolean(KEY_MULTI_USER, true);
    }

    @Override
    public void enableAndroidBrowser(boolean status) {
        set(KEY_ANDROID_BROWSER, status);
    }

    @Override
    public void enableYoutube(boolean status) {
        set(KEY_YOUTUBE, status);
    }

    @Override
    public void enableAndroidMarket(boolean status) {
        set(KEY_ANDROID_MARKET, status);
    }

    @Override
    public void allowUsbStorage(boolean status) {
        set(KEY_USB_STORAGE, status);
    }

    /**
     * Puts a home-screen shortcut for the given application (a package name) on the device.
     */
    @Override
    public void creatShortcut(String appName) {
        Set<String> shortcuts = new HashSet<String>(sharedPrefs.getStringSet(KEY_SHORTCUTS, new HashSet<String>()));
        shortcuts.add(appName);
        sharedPrefs.edit().putStringSet(KEY_SHORTCUTS, shortcuts).commit();
    }

    /**
     * Asks the licence server to activate the Knox licence. There is none, so the answer, given later on the main
     * thread as a server's would be, is always a refusal.
     */
    @Override
    public void acceptLicense(final LicenseListner licenseLisnter) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                licenseLisnter.accepted(false);
            }
        });
    }
}
