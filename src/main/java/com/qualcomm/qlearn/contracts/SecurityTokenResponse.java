/*
 * Gson maps a security-token JSON object onto these fields: a top-level token string and a nested
 * authorization_token object with its own expiry, token, tenant and Permissions.
 */
package com.qualcomm.qlearn.contracts;

import com.google.gson.annotations.SerializedName;

/**
 * POJO to map GSON deserialized Security Token JSON objects to.
 */
public class SecurityTokenResponse {
    @SerializedName("authorization_token")
    public AuthorizationToken authorizationToken;
    @SerializedName("token")
    public String token;

    public class AuthorizationToken {
        @SerializedName("expires")
        public String expires;
        @SerializedName("token")
        public String token;
        /**
         * The plural JSON key maps to a single String, not a list.
         */
        @SerializedName("personIDs")
        public String personID;
        @SerializedName("tenant")
        public String tenant;
        @SerializedName("permissions")
        public Permissions permissions;
    }
}
