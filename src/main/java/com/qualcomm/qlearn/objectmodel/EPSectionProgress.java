package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
*
* EPSectionProgress corresponds to the EPSectionProgress table in the database, which holds progress
* information for a section (class).
*
* The EPSectionProgress table is updated from the server copy of the progress data.
*/
public class EPSectionProgress {

    public int primaryKey;  // database primary key; 0 until the record is inserted
    public Integer maxAssignments;
    public Integer identifier; // sectionID
    public Integer sectionCompleteness;


    public int personPK;


    // ////////////////////////////////////////////////////////////////////////////
    // these calls refer to the record in the database that maps to json passed in;
    // all attributes are updated
    // ////////////////////////////////////////////////////////////////////////////

    public static EPSectionProgress sectionProgressWithJSONObject(JSONObject jsonObj) {
        return EPSectionProgress.sectionProgressWithJSONObjectAndPerson(jsonObj, null);
    }

    public static EPSectionProgress sectionProgressWithJSONObjectAndPerson(JSONObject jsonObj,
                                                         EPPerson currentPerson) {
        Integer identifier;
        EPSectionProgress result = null;

        // without a sectionID nothing is stored
        try {
            identifier = jsonObj.getInt("sectionID");
        } catch (JSONException jsonException) {
            return result;
        }

        //
        // get EPSectionProgress record by mapping sectionID to identifier attribute
        //

        EPDBHelper helper = EPApplication.dbHelper();
        // The lookup is by sectionID alone, not by person, so one progress record per section is
        // shared whoever is passed in.
        result = helper.getSectionProgressForIdentifier(identifier);
        if (result == null) {
            result = new EPSectionProgress();
            result.identifier = identifier;
        }

        //
        // update fields from json object
        //

        try {
            // Each key has its own try, so a missing key leaves the stored value, or null for a
            // new record.
            result.maxAssignments = jsonObj.getInt("maxAssignments");
        } catch (JSONException e) {}

        try {
            result.sectionCompleteness = jsonObj.getInt("sectionCompleteness");
        } catch (JSONException e) {}

        // With no person the stored personPK is kept, which is 0 for a new record.
        if (currentPerson != null) {
            result.personPK = currentPerson.primaryKey;
        }

        // if record already exists in db, update; otherwise insert
        if (0 < result.primaryKey) {
            helper.updateSectionProgress(result);
        } else {
            helper.insertSectionProgress(result);

            // in this case, get the one that was just inserted
            result = helper.getSectionProgressForIdentifier(identifier);
        }

        return result;
    }

}
