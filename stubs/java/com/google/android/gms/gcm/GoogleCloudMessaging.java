/*
 * Stand-in for Google Cloud Messaging's client (com.google.android.gms.gcm.GoogleCloudMessaging), an outside library
 * that no package registry serves here. Registering hands out this device's registration id: the app's package
 * name and a UUID made once and kept in the app's SharedPreferences, so the same device always gets the same id and
 * the backend can address pushes to it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final String PREFERENCE = "com.google.android.gms.gcm";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Registers this device for messages from the given senders and returns its registration id.
     *
     * @throws IOException when the device's id could not be stored
     */
    public String register(String... senderIds) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        String deviceUuid = prefs.getString(KEY_DEVICE_UUID, null);
        if (deviceUuid == null) {
            deviceUuid = UUID.randomUUID().toString();
            if (!prefs.edit().putString(KEY_DEVICE_UUID, deviceUuid).commit()) {
                throw new IOException("SERVICE_NOT_AVAILABLE");
            }
        }
        return context.getPackageName() + ":" + deviceUuid;
    }
}
