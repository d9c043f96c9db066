package com.qualcomm.qlearn.objectmodel;

import android.text.TextUtils;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the compact-view flag and two selections stored as comma-joined strings, linked to a
 * settings row through settingsPK.
 */
public class EPSettingsWhatsNextFilter {

    /**
     * PrimaryKey integer value
     */
    public int primaryKey;

    /**
     * If we have compact view enabled or not
     */
    public boolean compactView;

    /**
     * Concated string saved into DB with section Ids
     */
    public String selectedSectionIDs;

    /**
     * Concated string saved into DB with typemenu titles
     */
    public String selectedTypeMenuTitles;

    /**
     * PK of the settings object
     */
    public int settingsPK;

    /**
     * Delimiter to use in whats next filter db table lists
     */
    public static final String LIST_DELIMITER = ",";

    public static EPSettingsWhatsNextFilter whatsNextFilterWithJSONObject(JSONObject jsonObj, EPSettings settings) {

        // A null JSON object returns null and writes nothing.
        EPSettingsWhatsNextFilter whatsNextFilter = null;

        if (jsonObj != null && jsonObj instanceof JSONObject) {
            // Check first if preference already exist in db

            EPDBHelper dbHelper = EPApplication.dbHelper();
            if (settings != null) {
                // Starting from the stored filter means any field not overwritten below keeps its
                // stored value.
                whatsNextFilter = settings.getWhatsNextFilter();
            }

            if (whatsNextFilter == null) {
                // We don't have a previous filter so we need to create a new one
                whatsNextFilter = new EPSettingsWhatsNextFilter();
            }
            // Set data to whatsNextFilter object
            // Check if we have compactView property
            if (jsonObj.has("compactView")) {
                try {
                    // A missing or non-boolean compactView keeps the current value.
                    whatsNextFilter.compactView = jsonObj.getBoolean("compactView");
                } catch (JSONException e) {
                    // do nothing keep current value
                }
            }
            // Check if we have selectedSectionIDs property
            try {
                JSONArray sectionIds = null;
                // A missing or null key clears the selection to null instead of keeping the old
                // value, unlike compactView.
                if (jsonObj.has("selectedSectionIDs") && !jsonObj.isNull("selectedSectionIDs")) {
                    sectionIds = jsonObj.getJSONArray("selectedSectionIDs");
                }
                if (sectionIds != null && sectionIds instanceof JSONArray) {
                    ArrayList<String> listdata = new ArrayList<String>();

                    for (int i = 0; i < sectionIds.length(); i++) {
                        // Each element is converted with toString(), so a number such as 42 is
                        // stored as "42". Empty strings are dropped here but not for menu titles.
                        String id = sectionIds.get(i).toString();
                        if (id != null && !id.isEmpty()) {
                            listdata.add(id);
                        }
                    }

                    // Set array to filter
                    whatsNextFilter.setSelectedSectionIDArrayFromArrayList(listdata);
                } else {
                    whatsNextFilter.setSelectedSectionIDArrayFromArrayList(null);
                }
            } catch (JSONException e) {
                // do nothing, keep current value
            }

            try {
                JSONArray menuTitles = null;
                // "selectedMenuTitles" wins when both keys exist; "selectedTypeMenuTitles" is only
                // a fallback.
                if (jsonObj.has("selectedMenuTitles") && !jsonObj.isNull("selectedMenuTitles")) {
                    menuTitles = jsonObj.getJSONArray("selectedMenuTitles");
                } else if (jsonObj.has("selectedTypeMenuTitles") && !jsonObj.isNull("selectedTypeMenuTitles")) {
                    menuTitles = jsonObj.getJSONArray("selectedTypeMenuTitles");
                }
                if (menuTitles != null && menuTitles instanceof JSONArray) {
                    ArrayList<String> listdata = new ArrayList<String>();

                    for (int i = 0; i < menuTitles.length(); i++) {
                        listdata.add(menuTitles.get(i).toString());

                    }

                    // Set array to filter
                    whatsNextFilter.setSelectedTypeMenuTitleArrayFromArrayList(listdata);
                } else {
                    whatsNextFilter.setSelectedTypeMenuTitleArrayFromArrayList(null);
                }
            } catch (JSONException e) {
                // do nothing, keep current value
            }

            // If we have primary key means we have a previous item in DB so we have
            // to just update it and not insert it
            if (settings != null) {
                whatsNextFilter.settingsPK = settings.primaryKey;
            }

            // A primary key above 0 means the filter was loaded from the database, so the row is
            // updated instead of inserted.
            if (whatsNextFilter.primaryKey > 0) {
                // Update filter
                dbHelper.updateSettingsWhatsNextFilter(whatsNextFilter);
            } else {
                // Save filter and retrieve it again to get the primary key
                dbHelper.insertSettingsWhatsNextFilter(whatsNextFilter);

                // Re-reading by settings PK is how the new row's primary key reaches the returned
                // object. settingsPK, set above, is what links the row to its settings.
                if (settings != null) {
                    whatsNextFilter = dbHelper.getSettingsWhatsNextFilterForSettingPK(settings.primaryKey);
                }
            }
        }

        return whatsNextFilter;
    }

    public EPSettingsWhatsNextFilter() {
        /**
         * Class default constructor
         */
    }

    public ArrayList<String> selectedSectionIDArray() {
        /**
         * Deserialize settings as string into an array
         */
        return (this.selectedSectionIDs == null) ? null : this.deserializeStringToArray(this.selectedSectionIDs);
    }

    public void setSelectedSectionIDArrayFromArrayList(ArrayList<String> sectionIDs) {
        /**
         * Cache an array of section IDs to string
         *
         * @param {Array} sectionIDs
         */
        if (sectionIDs == null) {
            this.selectedSectionIDs = null;
        } else {
            String str = serializeArrayToString(sectionIDs);
            this.selectedSectionIDs = str;
        }
    }

    /**
     * HashSet iteration order is unspecified, so equal sets can be stored as strings in different
     * orders.
     */
    public void setSelectedSectionIDArrayFromHashSet(HashSet<String> sectionIDs) {
        /**
         * Cache an array of section IDs to string
         *
         * @param {Array} sectionIDs
         */
        if (sectionIDs == null) {
            this.selectedSectionIDs = null;
        } else {
            ArrayList<String> list = new ArrayList<String>(sectionIDs);
            String str = serializeArrayToString(list);
            this.selectedSectionIDs = str;
        }
    }

    public ArrayList<String> selectedTypeMenuTitleArray() {
        /**
         * Deserialize settings as string into an array
         */
        return (this.selectedTypeMenuTitles == null) ? null : this.deserializeStringToArray(this.selectedTypeMenuTitles);
    }

    public void setSelectedTypeMenuTitleArrayFromArrayList(ArrayList<String> menuTitles) {
        /**
         * Cache an array of type menu titles to string so we can save it to db
         *
         * @param {Array} menuTitles
         */

        if (menuTitles == null) {
            this.selectedTypeMenuTitles = null;
        } else {
            String str = this.serializeArrayToString(menuTitles);
            this.selectedTypeMenuTitles = str;
        }

    }

    public void setSelectedTypeMenuTitleArrayFromHashSet(HashSet<String> menuTitles) {
        /**
         * Cache an array of type menu titles to string so we can save it to db
         *
         * @param {Array} menuTitles
         */

        if (menuTitles == null) {
            this.selectedTypeMenuTitles = null;
        } else {
            ArrayList<String> list = new ArrayList<String>(menuTitles);
            String str = this.serializeArrayToString(list);
            this.selectedTypeMenuTitles = str;
        }

    }

    /**
     * Entries are joined with a comma and split on it when read, so an entry containing a comma
     * comes back as several entries.
     */
    private String serializeArrayToString(ArrayList<String> strings) {
        /**
         * Convert an array of strings into a comma separated string.
         */
        String str = TextUtils.join(",", strings);

        return str;
    }

    private ArrayList<String> deserializeStringToArray(String string) {
        /**
         * Convert a string into an array of arbitrary values.
         */
        if (TextUtils.isEmpty(string)) {
            return new ArrayList<String>();
        }
        String [] stringArr = string.split(EPSettingsWhatsNextFilter.LIST_DELIMITER);

        ArrayList<String> arr = new ArrayList<String>(Arrays.asList(stringArr));

        return arr;
    }

    public JSONObject serializeToJSONObject(){
        /**
         * Convert this class to a serialized JSON object. The structure of the serialized JSONObject
         * must be compatible with the backend API specification.
         *
         */
        JSONObject json = new JSONObject();
        // Each field is put in its own try block, so one failing put does not drop the others.
        try {
            json.put("selectedTypeMenuTitles", new JSONArray(selectedTypeMenuTitleArray()));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("compactView", this.compactView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("selectedSectionIDs", new JSONArray(selectedSectionIDArray()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
