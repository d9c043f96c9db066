package com.qualcomm.qlearn.contracts;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class type for both an authorization token's permissions and for authRules permissions.
 */
public class Permissions {
    @SerializedName("manage_schoolzone")
    public List<Integer> manageSchoolzone;
    /**
     * The JSON key "view_analytics" fills this field; the field name has no effect on mapping.
     */
    @SerializedName("view_analytics")
    public List<Integer> viewAnalyticsSectionIds;
}
