/*
 * Builds or refreshes a locally stored study group from a server JSON object and keeps it in the
 * database through the shared EPDBHelper. studyGroupWithJSONObject finds the group by its
 * "studygroupID" and copies over whichever optional fields are present. It saves the group, and
 * only then links members and person roles, because those links need the saved row's primary key.
 * The instance getters read related rows back from the same helper on each call rather than
 * caching them.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPStudyGroup {

    /**
     * Zero until the row has been stored; studyGroupWithJSONObject uses a value above zero to
     * choose update over insert.
     */
    public int primaryKey;
    public String identifier;
    public String sectionTitle;
    public Integer weekNumber;
    public Integer assignmentID;
    public String assignmentTitle;
    public String assignmentDescription;
    public Date assignmentDueDate;
    public Integer canvasGroupCategoryID;
    /**
     * Primary key of the linked EPCanvasGroup row, not the server's canvas group number; stays 0
     * when no "canvasGroupID" has arrived.
     */
    public int canvasGroupPK;
    public String adobeConnect;

    public static EPStudyGroup studyGroupWithJSONObject(JSONObject jsonObj) {
        String identifier;
        try {
                // Without an identifier the group cannot be matched to a stored row, so the whole
                // object is rejected with null.
                identifier = jsonObj.getString("studygroupID");
        } catch (JSONException e) {
            return null;
        }

        EPDBHelper dbHelper = EPApplication.dbHelper();

        // Reusing the stored object means any key missing from this JSON leaves the previously
        // saved value in place instead of clearing it.
        EPStudyGroup studyGroup = dbHelper.getStudyGroupForIdentifier(identifier);
        if (studyGroup == null) {
            studyGroup = new EPStudyGroup();
            studyGroup.identifier = identifier;
        }

        try {
            studyGroup.sectionTitle = jsonObj.getString("sectionTitle");
        } catch (JSONException e) {}

        try {
            studyGroup.weekNumber = jsonObj.getInt("weekNum");
        } catch (JSONException e) {}

        try {
            studyGroup.assignmentID = jsonObj.getInt("assignmentID");
        } catch (JSONException e) {}

        try {
            studyGroup.assignmentTitle = jsonObj.getString("assignmentTitle");
        } catch (JSONException e) {}

        try {
            studyGroup.assignmentDescription = jsonObj.getString("assignmentDescription");
        } catch (JSONException e) {}

        // A missing or unparsable due date is ignored, keeping any earlier date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        try {
            studyGroup.assignmentDueDate = sdf.parse(jsonObj.getString("assignmentDueDate"));
        } catch (ParseException | JSONException ignored) {}

        try {
            studyGroup.canvasGroupCategoryID = jsonObj.getInt("canvasGroupCategoryID");
        } catch (JSONException e) {}

        try {
            studyGroup.adobeConnect = jsonObj.getString("adobeConnect");
        } catch (JSONException e) {}

        try {
            // The server number is resolved through EPCanvasGroup.canvasGroupWithNumber so that
            // only its local primary key is kept here.
            int canvasGroupID = jsonObj.getInt("canvasGroupID");
            EPCanvasGroup canvasGroup = EPCanvasGroup.canvasGroupWithNumber(canvasGroupID);
            studyGroup.canvasGroupPK = canvasGroup.primaryKey;
        } catch (JSONException e) {}

        // A fresh object has primaryKey 0, so it is inserted and then re-read by identifier to
        // pick up the primary key the database assigned.
        if (studyGroup.primaryKey > 0) {
            dbHelper.updateStudyGroup(studyGroup);
        } else {
            dbHelper.insertStudyGroup(studyGroup);
            studyGroup = dbHelper.getStudyGroupForIdentifier(identifier);
        }


        // Runs after saving because the association needs studyGroup's primary key; a
        // JSONException part way through skips the association entirely, and entries that
        // personWithJSONObject turns into null are dropped.
        try {
            JSONArray memberArray = jsonObj.getJSONArray("members");
            ArrayList<EPPerson> members = new ArrayList<EPPerson>();
            JSONObject memberObj;
            EPPerson member;
            for (int i=0; i < memberArray.length(); i++) {
                memberObj = memberArray.getJSONObject(i);
                member = EPPerson.personWithJSONObject(memberObj, false);
                if (member != null) {
                    members.add(member);
                }
            }
            if (members.size() > 0) {
                dbHelper.associateMembersToStudyGroup(members, studyGroup);
            }
        } catch (JSONException e) {}

        // "roles" maps person identifiers to role names; identifiers not yet stored as people are
        // skipped, and a failure here does not undo the member step.
        try {
            JSONObject rolesObj = jsonObj.getJSONObject("roles");
            String role;
            for (Iterator<String> keys = rolesObj.keys(); keys.hasNext();) {
                String personID = keys.next();
                role = rolesObj.getString(personID);
                EPPerson person = dbHelper.getPersonForIdentifier(personID);
                if (person != null) {
                    dbHelper.assignStudyGroupRoleToPerson(role, studyGroup, person);
                }
            }
        } catch (JSONException e) {}

        return studyGroup;
    }

    /**
     * Queries the database on every call, so the list reflects the latest
     * associateMembersToStudyGroup calls.
     */
    public List<EPPerson> getMembers() {
        EPDBHelper dbHelper = EPApplication.dbHelper();
        return dbHelper.getMembersForStudyGroup(this);
    }

    /**
     * Looks up by canvasGroupPK, which is 0 when no canvas group has been linked.
     */
    public EPCanvasGroup getCanvasGroup() {
        EPDBHelper dbHelper = EPApplication.dbHelper();
        return dbHelper.getCanvasGroupForPK(this.canvasGroupPK);
    }

}
