/*
 * Holds the selected note types and section IDs as string lists, and converts them to and from
 * JSON with the shared Gson instance. The JSON keys come from the SerializedName annotations, not
 * from the field names. EPSettings parses the filter with notesFilterFromJSON and writes it out
 * through toJSONObject.
 */
package com.qualcomm.qlearn.objectmodel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.qualcomm.qlearn.helper.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EPSettingsNotesFilter {
    private static final String TAG = EPSettingsNotesFilter.class.getSimpleName();

    /**
     * The JSON key is singular "selectedType" even though the field is plural, so incoming JSON
     * must use the singular name.
     */
    @SerializedName("selectedType")
    private List<String> selectedTypes = new ArrayList<>();

    @SerializedName("selectedSectionIDs")
    private List<String> selectedSectionIds = new ArrayList<>();

    /**
     * Returns null for empty input, such as the "" that optString gives for a missing key.
     */
    public static EPSettingsNotesFilter notesFilterFromJSON(String notesFilterAsJson) {
        Gson gson = Utilities.gsonInstance();
        EPSettingsNotesFilter filter = gson.fromJson(notesFilterAsJson, EPSettingsNotesFilter.class);
        return filter;
    }

    public String toJSON() {
        Gson gson = Utilities.gsonInstance();
        return gson.toJson(this);
    }

    /**
     * Re-parses the Gson text into an org.json object; if that fails, an empty object is returned.
     */
    public JSONObject toJSONObject() {
        JSONObject object;
        try {
            object = new JSONObject(toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
            object = new JSONObject();
        }

        return object;
    }

    public List<String> getSelectedTypes() {
        return selectedTypes;
    }

    public void setSelectedTypes(List<String> selectedTypes) {
        this.selectedTypes = selectedTypes;
    }

    public List<String> getSelectedSectionIds() {
        return selectedSectionIds;
    }

    public void setSelectedSectionIds(List<String> selectedSectionIds) {
        this.selectedSectionIds = selectedSectionIds;
    }
}
