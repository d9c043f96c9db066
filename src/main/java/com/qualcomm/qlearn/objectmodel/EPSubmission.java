/*
 * Creates or updates a stored submission from a server JSON object and reads back its media files
 * in display order. submissionWithJSONObject matches the stored row by "escSubmissionID" and
 * overwrites only the fields present in the JSON. It saves through the shared EPDBHelper and then
 * stores any attached media under the saved row's primary key, so saving must come first.
 * getOrderedMediaFiles reads those media rows back and sorts them.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPSubmission {

    /**
     * Zero until stored; a positive value makes submissionWithJSONObject update instead of insert.
     */
    public int primaryKey;
    public String identifier;
    /**
     * Server-side assignment number, as opposed to assignmentPK, the local row key taken from the
     * EPAssignment argument.
     */
    public int assignmentID;
    public int assignmentPK;
    public String personID;
    public Date jsDate;
    public String status;
    public String submissiontype;
    public Date submittedDate;
    public String title;
    public String content;
    public String content_type;
    public String submissionUrl;
    public int sectionID;
    public String sectionTitle;
    public int numTries;
    public String errorMessage;
    public String errorStatus;
    public boolean syncedToCanvas;

    public static EPSubmission submissionWithJSONObject(JSONObject jsonObj, EPAssignment assignment) {
        String identifier;
        try {
            // Rejected with null when the identifier is missing, since nothing else can match the
            // stored row.
            identifier = jsonObj.getString("escSubmissionID");
        } catch (JSONException e) {
            return null;
        }

        EPDBHelper dbHelper = EPApplication.dbHelper();

        EPSubmission submission = dbHelper.getSubmissionForIdentifier(identifier);
        if (submission == null) {
            submission = new EPSubmission();
            submission.identifier = identifier;
        }

        try {
            submission.syncedToCanvas = jsonObj.getBoolean("_syncedToCanvas");
        } catch (JSONException e) {}

        try {
            submission.assignmentID = jsonObj.getInt("assignmentID");
        } catch (JSONException e) {}

        try {
            submission.content = jsonObj.getString("content");
        } catch (JSONException e) {}

        try {
            // Only an object-valued "error" is read; if "message" is present but "status" is not,
            // the message is kept and the status stays as before.
            if (jsonObj.has("error")) {
                if (jsonObj.get("error") instanceof JSONObject) {
                    JSONObject errorObj = jsonObj.getJSONObject("error");
                    submission.errorMessage = errorObj.getString("message");
                    submission.errorStatus = errorObj.getString("status");
                }
            }
        } catch (JSONException e) {}

        try {
            submission.sectionID = jsonObj.getInt("sectionID");
        } catch (JSONException e) {}

        try {
            submission.personID = jsonObj.getString("personID");
        } catch (JSONException e) {}

        try {
            submission.numTries = jsonObj.getInt("numTries");
        } catch (JSONException e) {}

        try {
            submission.status = jsonObj.getString("status");
        } catch (JSONException e) {}

        try {
            submission.submissiontype = jsonObj.getString("submission_type");
        } catch (JSONException e) {}

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        try {
            // The literal string "null" from the server is treated as no date and stores null,
            // while a missing key or unparsable text leaves the earlier value.
            submission.submittedDate = (!jsonObj.getString("submitted_date").equals(null) &&
                                         !jsonObj.getString("submitted_date").equalsIgnoreCase("null")) ?
                                        sdf.parse(jsonObj.getString("submitted_date")) :
                                        null;
        } catch (ParseException | JSONException ignored) {}

        try {
            submission.title = jsonObj.getString("title");
        } catch (JSONException e) {}

        try {
            submission.sectionTitle = jsonObj.getString("sectionTitle");
        } catch (JSONException e) {}

        try {
            submission.content_type = jsonObj.getString("content_type");
        } catch (JSONException e) {}

        try {
            submission.submissionUrl = jsonObj.getString("submissionUrl");
        } catch (JSONException e) {}

        // A null assignment keeps whatever assignmentPK was already stored.
        if (assignment != null) {
            submission.assignmentPK = assignment.primaryKey;
        }

        // New objects are inserted and re-read by identifier to obtain the generated primary key
        // that the media step below needs.
        if (submission.primaryKey > 0) {
            dbHelper.updateSubmission(submission);
        } else {
            dbHelper.insertSubmission(submission);
            submission = dbHelper.getSubmissionForIdentifier(identifier);
        }

        // Media
        try {
            if (jsonObj.has("media")) {
                JSONArray mediaArray = jsonObj.getJSONArray("media");
                // An empty array makes no call, so media stored earlier are not touched.
                if (mediaArray.length() > 0) {
                    EPMediaFile.mediaSetWithJSONArray(mediaArray, "submission", submission.primaryKey);
                }
            }
        } catch (JSONException e) {}

        return submission;
    }


    /**
     * Returns null when the helper returns null; otherwise sorts that list in place in ascending
     * order, for example orders 3, 1, 2 become 1, 2, 3.
     */
    public ArrayList<EPMediaFile> getOrderedMediaFiles() {
        EPDBHelper dbHelper = EPApplication.dbHelper();
        ArrayList<EPMediaFile> mediaFilesList = dbHelper.getAllMediaFilesForSubmission(this);
        if (mediaFilesList == null) {
            return null;
        } else {
            Collections.sort(mediaFilesList, new Comparator<EPMediaFile>() {
                @Override
                public int compare(EPMediaFile obj1, EPMediaFile obj2) {
                    // Equal orders compare as 0, and Collections.sort is stable, so ties keep the
                    // order the helper returned.
                    return obj1.order.intValue() < obj2.order.intValue() ? -1 :
                            obj1.order.intValue() > obj2.order.intValue() ? 1 : 0;
                }
            });
            return mediaFilesList;
        }
    }
}
