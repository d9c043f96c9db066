/*
 * Gson maps an authorization-token JSON object onto these fields: expiry and access-token strings,
 * plus a nested authRules object holding a person ID and Permissions.
 */
package com.qualcomm.qlearn.contracts;

import com.google.gson.annotations.SerializedName;

/**
 * POJO to map GSON deserialized AuthorizationToken JSON objects to.
 */
public class AuthorizationTokenResponse {
    @SerializedName("expires")
    public String expires;
    @SerializedName("accessToken")
    public String accessToken;
    @SerializedName("authRules")
    public AuthRules authRules;

    public class AuthRules {
        @SerializedName("personID")
        public String personId;
        @SerializedName("permissions")
        public Permissions permissions;
    }
}
