package com.qualcomm.qlearn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualcomm.qlearn.helper.EPHelper;
import com.qualcomm.qlearn.objectmodel.EPTenant;
import com.qualcomm.qlearn.service.ResponseCode;
import com.qualcomm.qlearn.service.ServiceCallback;

import java.io.File;

/**
 * Settings screen opened from the title bar's settings menu. It leads to the email, push (GCM),
 * storage and miscellaneous settings screens, shows the app version, build and offline cache
 * size, and logs the user out. The tenant's settings config removes the rows it turns off.
 */
public class EPSettingsActivity extends EPBaseActivity {

    private TextView settingsCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Button btnDone = (Button) findViewById(R.id.button_done);
        btnDone.setText("Done");
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        TextView lblTitle = (TextView) findViewById(R.id.lbl_title);
        lblTitle.setText("Settings");

        setupRow(R.id.email_notifications, EPSettingsEmailActivityForPhone.class);
        setupRow(R.id.google_notifications, EPSettingsGoogleActivityForPhone.class);
        setupRow(R.id.storage_settings, EPStorageSettingsActivity.class);
        setupRow(R.id.miscellaneous, EPSettingsMiscellaneousActivityForPhone.class);

        Button btnLogout = (Button) findViewById(R.id.button_logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logout();
            }
        });

        applyTenantConfiguration();

        PackageInfo packageInfo = getPackageInfo(this);
        TextView settingsVersion = (TextView) findViewById(R.id.settings_version);
        settingsVersion.setText("Version: " + packageInfo.versionName);
        TextView settingsBuild = (TextView) findViewById(R.id.settings_build);
        settingsBuild.setText("Build: " + packageInfo.versionCode);

        settingsCache = (TextView) findViewById(R.id.settings_cache);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Downloads go on in the background and the storage screen may have changed the cache,
        // so the size is measured each time the screen shows.
        settingsCache.setText(String.format("Offline cache: %.1f MB", offlineCacheMegabytes()));
    }

    private void setupRow(int rowId, final Class<? extends Activity> screen) {
        findViewById(rowId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(EPSettingsActivity.this, screen));
                // The settings screens slide back toward the left when they close.
                overridePendingTransition(R.anim.animation_enter_fromright, R.anim.animation_leave_toleft);
            }
        });
    }

    /**
     * As in EPSettingsMiscellaneousActivityForPhone, only an explicit false in the tenant's
     * settings config turns a row off; a missing app config or settings section keeps them all.
     */
    private void applyTenantConfiguration() {
        EPTenant tenant = EPApplication.permissionsHelper().getEPTenant();
        EPTenant.AppConfig appConfig = tenant.getAppConfig();
        if (appConfig == null || appConfig.getSettings() == null) {
            return;
        }
        EPTenant.AppConfig.Settings settingsConfig = appConfig.getSettings();
        if (!settingsConfig.getNotificationEmail()) {
            findViewById(R.id.email_notifications).setVisibility(View.GONE);
        }
        if (!settingsConfig.getNotificationPush()) {
            findViewById(R.id.google_notifications).setVisibility(View.GONE);
        }
        if (!settingsConfig.getCacheGear()) {
            findViewById(R.id.storage_settings).setVisibility(View.GONE);
        }
        if (!settingsConfig.getSignout()) {
            findViewById(R.id.button_logout).setVisibility(View.GONE);
        }
    }

    /**
     * Logs out and resets the local data, then returns to the login screen on a new task, as
     * EduPolicyService does.
     */
    private void logout() {
        EPHelper.showProgressDialog(this, "Logging out...");
        EPApplication.authService().logout(true, new ServiceCallback<Void>() {
            @Override
            public void success(Void object) {
                gotoLogin();
            }

            @Override
            public void failure(ResponseCode responseCode) {
                gotoLogin();
            }
        });
    }

    private void gotoLogin() {
        EPHelper.dismissProgressDialog();
        Context context = EPApplication.getAppContext();
        Intent loginIntent = new Intent(context, EPLoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(loginIntent);
    }

    /**
     * The offline cache is the Downloads and media_cache_storage folders of the app's data
     * directory, the ones EPHelper.removeAllOfflineCachesWithCompletion deletes.
     */
    private float offlineCacheMegabytes() {
        String dataDir = getApplicationInfo().dataDir;
        long bytes = folderSize(new File(dataDir + "/Downloads"))
                + folderSize(new File(dataDir + "/media_cache_storage"));
        return bytes / (1024 * 1024 * 1.0f);
    }

    /**
     * Total length of the files below directory; 0 when it does not exist.
     */
    private static long folderSize(File directory) {
        long length = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    length += file.length();
                } else {
                    length += folderSize(file);
                }
            }
        }
        return length;
    }

    /**
     * Looking up this app's own package is not expected to fail. If it does, the failure becomes
     * an unchecked exception.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
