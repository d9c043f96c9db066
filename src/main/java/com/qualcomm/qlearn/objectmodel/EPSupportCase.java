/*
 * Mirrors a support case and its comment thread from a server JSON object into the local database.
 * supportCaseWithJSONObject upserts the case row keyed by "Id", then deletes all of its stored
 * comments and rebuilds them. The case's Description becomes the first comment, followed by every
 * record in each "queryResult" entry. Authors without person data are shown as "Student Support"
 * with the avatar URL passed in by the caller. getAuthorName shortens a person's name for display,
 * and orderedComments reads the stored thread back.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPSupportCase {

    public int primaryKey;
    public String identifier;
    public Date created;
    public Boolean closed;
    public String subject;
    /**
     * Always taken from the caller's ownerPK argument rather than from the JSON.
     */
    public int ownerPK;

    //
    // Json
    // ----
    // {
    //  "Id": ...,
    //  "fields": {
    //       "CreatedDate": ...,
    //       "IsClosed": ...,
    //       "Description": ...,
    //       "person": { "firstName", "lastName", "email", "avatarURL" },
    //       "Subject": ...
    //   },
    //   "queryResult": [
    //       {
    //           "records": [
    //               {
    //                   "fields": { "CommentBody", "CreatedDate", "person" },
    //                   "Id": ...
    //               }
    //           ]
    //       }
    //   ]
    //  }

    public static EPSupportCase supportCaseWithJSONObject(JSONObject jsonObj, String supportAvatarURL, int ownerPK) {
        String identifier;
        try {
            // A case without "Id" cannot be matched and yields null.
            identifier = jsonObj.getString("Id");
        } catch (JSONException e) {
            return null;
        }

        EPDBHelper dbHelper = EPApplication.dbHelper();

        EPSupportCase supportCase = dbHelper.getSupportCaseForIdentifier(identifier);
        if (supportCase == null) {
            supportCase = new EPSupportCase();
            supportCase.identifier = identifier;
        }

        JSONObject fields;

        try {
            // Without "fields" the method returns null before any database write, so a stored case
            // is left unchanged.
            fields = jsonObj.getJSONObject("fields");
        } catch (JSONException e) {
            return null;
        }

        try {
            supportCase.subject = fields.getString("Subject");
        } catch (JSONException e) {}

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        try {
            supportCase.created = sdf.parse(fields.getString("CreatedDate"));
        } catch (ParseException | JSONException ignored) {}
        // A missing or unreadable "IsClosed" defaults to true, so such cases are treated as
        // closed.
        supportCase.closed = fields.optBoolean("IsClosed", true);
        supportCase.ownerPK = ownerPK;
        // New cases are inserted and re-read by identifier so the comments below can use the
        // assigned primary key.
        if (supportCase.primaryKey > 0) {
            dbHelper.updateSupportCase(supportCase);
        } else {
            dbHelper.insertSupportCase(supportCase);
            supportCase = dbHelper.getSupportCaseForIdentifier(identifier);
        }

        // Comments

        // Clear the old comments
        dbHelper.deleteSupportCaseCommentsForCasePK(supportCase.primaryKey);

        // Add the initial case description as the first comment (comes with the response outside of the queryResult)
        String message = fields.optString("Description");
        String authorName;
        String avatarURL;
        String authorEmail;
        JSONObject personData = fields.optJSONObject("person");

        if (personData != null) {
            authorName = EPSupportCase.getAuthorName(personData);
            avatarURL = personData.optString("avatarURL", null);
            authorEmail = personData.optString("email", null);
        } else {
            authorName = "Student Support";
            avatarURL = supportAvatarURL;
            authorEmail = null;
        }

        // The description comment reuses the case's creation date, which is null on a new case
        // whose CreatedDate was missing or unparsable; optString gives an empty message when
        // Description is absent.
        EPSupportCaseComment comment = new EPSupportCaseComment();
        comment.message = message;
        comment.authorName = authorName;
        comment.avatarURL = avatarURL;
        comment.authorEmail = authorEmail;
        comment.created = supportCase.created;
        comment.supportCasePK = supportCase.primaryKey;
        dbHelper.insertSupportCaseComment(comment);

        // Add the subsequent comments returned in the queryResult
        JSONArray commentObjects = jsonObj.optJSONArray("queryResult");
        // "queryResult" is optional; each entry holds a "records" array, and each record becomes
        // one comment with its own Id.
        if (commentObjects != null) {
            JSONObject commentObject;
            for (int i = 0; i < commentObjects.length(); i ++) {
                commentObject = commentObjects.optJSONObject(i);
                JSONArray records = commentObject.optJSONArray("records");
                for (int j = 0; j < records.length(); j++) {
                    JSONObject commentDataObject = records.optJSONObject(j);
                    comment = new EPSupportCaseComment();
                    comment.commentID = commentDataObject.optString("Id");
                    fields = commentDataObject.optJSONObject("fields");
                    // A comment without "CreatedDate", or with text sdf cannot parse, is stored
                    // with a null created date.
                    if (fields.has("CreatedDate")) {
                        try {
                            comment.created = sdf.parse(fields.getString("CreatedDate"));
                        } catch (ParseException | JSONException ignored) {}
                    }
                    message = fields.optString("CommentBody");
                    // Author values are recomputed for each record, so one record's author never
                    // carries over to the next.
                    JSONObject thePersonData = fields.optJSONObject("person");
                    if (thePersonData != null) {
                        authorName = EPSupportCase.getAuthorName(thePersonData);
                        avatarURL = thePersonData.optString("avatarURL", null);
                        authorEmail = thePersonData.optString("email", null);
                    } else {
                        authorName = "Student Support";
                        avatarURL = supportAvatarURL;
                        authorEmail = null;
                    }
                    comment.message = message;
                    comment.authorName = authorName;
                    comment.avatarURL = avatarURL;
                    comment.authorEmail = authorEmail;
                    comment.supportCasePK = supportCase.primaryKey;
                    dbHelper.insertSupportCaseComment(comment);
                }
            }
        }

        return supportCase;
    }

    /**
     * Builds "first L." from the person object: the first name, a space, the upper-cased first
     * letter of the last name and a period; for example firstName "jo" and lastName "doe" give "jo
     * D.". An empty last name gives "jo ." and a null object gives an empty string.
     */
    private static String getAuthorName(JSONObject personObj) {
        String authorName = "";
        if (personObj != null) {
            String firstName = personObj.optString("firstName");
            String lastName = personObj.optString("lastName");
            if (lastName.length() > 0) {
                lastName = lastName.toUpperCase().substring(0, 1);
            }
            authorName = firstName + " " + lastName + ".";
        }
        return authorName;
    }

    /**
     * Returns the rows in whatever order getAllSupportCaseCommentsForCase yields; nothing is
     * sorted here.
     */
    public List<EPSupportCaseComment> orderedComments() {
        EPDBHelper dbHelper = EPApplication.dbHelper();
        return dbHelper.getAllSupportCaseCommentsForCase(this);
    }
}
