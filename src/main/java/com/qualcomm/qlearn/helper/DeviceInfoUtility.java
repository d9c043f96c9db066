package com.qualcomm.qlearn.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about this app and device that EPNetworkUtility sends as the app_version, device_id and
 * model cookies.
 */
public class DeviceInfoUtility {

    private final Context context;

    public DeviceInfoUtility(Context context) {
        this.context = context;
    }

    /**
     * The versionName of this app's own package. Looking up the own package is not expected to
     * fail; if it does, the failure becomes an unchecked exception.
     */
    public String getApplicationVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * The device's Settings.Secure.ANDROID_ID. It is not the persisted "deviceId" UUID that the
     * login and push registration send.
     */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }
}
