/*
 * Holds tenant configuration read from JSON with Gson: the tenant id, display labels for roles,
 * app settings, profile switches and a feature flag. Each field's @SerializedName gives the JSON
 * key it is filled from. The nested Labels, AppConfig, Settings and Profile classes mirror the
 * nested JSON objects, and public getters expose the values read-only. toString turns the object
 * back into JSON with Gson.
 */
package com.qualcomm.qlearn.objectmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
TENANT
 {
    "tenantID": "TENANT_ID_PLACEHOLDER",
    "labels": {
         "instructor": "Instructor",
         "ta": "Mentor"
     },
     "app_config": {
         "settings": {
            "reload_data": true,
            "notification_push": true,
            "notification_email": true,
            "email_draft": false,
            "cache_gear": true,
            "calendar": true,
            "signout": true
         },
         "profile": {
            "edit_picture": true,
            "send_message": true
         }
     },
     "schoolzone_feature_enabled": true
 }
 */

@SuppressWarnings({"EmptyMethod", "FieldCanBeLocal"})
public class EPTenant {
    @SerializedName("tenantID")
    String tenantId;
    @SerializedName("labels")
    Labels                      labels;
    @SerializedName("app_config")
    AppConfig                   appConfig;
    // A missing key leaves the Java default false.
    @SerializedName("schoolzone_feature_enabled")
    boolean                     schoolzoneFeature;

    //*** PUBLIC ***

    public boolean isSchoolzoneFeature() {
        return schoolzoneFeature;
    }

    public String getTenantId() {
        return tenantId;
    }

    public Labels getLabels() {
        return labels;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    @Override
    public String toString() {
        // Serializes with the same @SerializedName keys, so the output uses JSON names such as
        // "tenantID" rather than the Java field names.
        return new Gson().toJson(this).toString();
    }

    public class Labels {
        @SerializedName("instructor")
        String instructor;
        @SerializedName("ta")
        String ta;

        public String getTa() {
            return ta;
        }

        public String getInstructor() {
            return instructor;
        }
    }

    // Either getter returns null when its object is missing from the JSON.
    public class AppConfig {
        @SerializedName("settings")
        Settings settings;
        @SerializedName("profile")
        Profile profile;

        public Settings getSettings() {
            return settings;
        }

        public Profile getProfile() {
            return profile;
        }

        /**
         * Every boolean defaults to false when its key is absent; "gmail_visible" is read like the
         * others even though the sample above has no such key.
         */
        public class Settings {

            @SerializedName("reload_data")
            boolean reloadData;
            @SerializedName("gmail_visible")
            boolean gmailVisible;
            @SerializedName("notification_push")
            boolean notificationPush;
            @SerializedName("notification_email")
            boolean notificationEmail;
            @SerializedName("email_draft")
            boolean emailDraft;
            @SerializedName("cache_gear")
            boolean cacheGear;
            boolean calendar;
            boolean signout;

            public boolean getNotificationEmail() {
                return notificationEmail;
            }

            public boolean getNotificationPush() {
                return notificationPush;
            }

            public boolean getCalendar() {
                return calendar;
            }

            public boolean getCacheGear() {
                return cacheGear;
            }

            public boolean getGmailVisible() {
                return gmailVisible;
            }

            public boolean getSignout() {
                return signout;
            }

            public boolean getReloadData() {
                return reloadData;
            }

            public boolean getEmailDraft() {
                return emailDraft;
            }
        }

        /**
         * Each switch reads false when its key is missing from the "profile" object.
         */
        public class Profile {
            @SerializedName("edit_picture")
            boolean editPicture;
            @SerializedName("send_message")
            boolean sendMessage;

            public boolean getEditPicture() {
                return editPicture;
            }

            public boolean getSendMessage() {
                return sendMessage;
            }
        }
    }

}
