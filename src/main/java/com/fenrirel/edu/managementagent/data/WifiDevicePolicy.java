package com.fenrirel.edu.managementagent.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the Wi-Fi restriction: {"enabled":true,"allowed_wifis":["SSID", ...]}.
 */
public class WifiDevicePolicy extends DevicePolicy {

    @SerializedName("allowed_wifis")
    private List<String> allowedWifis = new ArrayList<>();

    /**
     * Never null: a missing or null "allowed_wifis" gives an empty list, because callers call
     * size() and containsAll() on it.
     */
    public List<String> getAllowedWifis() {
        if (allowedWifis == null) {
            allowedWifis = new ArrayList<>();
        }
        return allowedWifis;
    }
}
