package com.fenrirel.edu.managementagent.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one device restriction, for example {"enabled":true}. Being a primitive, enabled
 * is false when the key is absent.
 */
public class DevicePolicy {

    @SerializedName("enabled")
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
