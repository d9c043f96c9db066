/*
 * Holds one note on an assignment and keeps it in step with the local database through EPDBHelper.
 * noteWithJSONObject looks up a stored note by documentID and returns it untouched if it has local
 * changes pending. Otherwise it copies the server JSON over the note, then updates or inserts it.
 * The device-side constructor and markForDelete set localstatus to 2 and 3, which marks the note
 * as having changes not yet on the server.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EPNote {
    private static final String TAG = EPNote.class.getSimpleName();

    public Date created;
    public Date updated;
    public int primaryKey;
    public String identifier;
    public int assignment;
    public String content;
    public String privacy;
    public int personcreatedby;
    public int personupdatedby;
    public String title;
    public int ispublic;
    /**
     * 0 means the row matches the server, and only then does noteWithJSONObject overwrite it; this
     * class sets 2 for a new local note and 3 for a deletion.
     */
    public int localstatus;

    public EPNote() {}

    public EPNote(int assetID, String noteContent, String inPrivacy, int creatingPersonPk) {
        assignment = assetID;
        content = noteContent;
        privacy = inPrivacy;
        personcreatedby = creatingPersonPk;
        personupdatedby = personcreatedby;
        created = new Date();
        updated = created;
        // inPrivacy must not be null; only the exact string "public" gives 1.
        ispublic = privacy.equals("public") ? 1 : 0;
        // Local status of a note created on this device
        localstatus = 2;
    }

    public static EPNote noteWithJSONObject(JSONObject jsonObject) {
        EPNote ret = null;
        EPDBHelper dbHelper = EPApplication.dbHelper();

        String identifier = null;
        try {
            identifier = jsonObject.getString("documentID");
        } catch (JSONException e) {
        }

        EPNote note = null;
        // Without a documentID the lookup is skipped and a fresh note is built.
        if (identifier != null)
            note = dbHelper.getNoteForIdentifier(identifier);

        if (note == null) {
            note = new EPNote();
            note.identifier = identifier;
        } else if (note.localstatus != 0) {
            // An edit or deletion made on this device keeps its values until the sync uploads it.
            return note;
        }

        try {
            try {
                // getBoolean throws if the key is absent or not a boolean, so the note falls back
                // to 0 (not public).
                note.ispublic = (jsonObject.getBoolean("public") ? 1 : 0);
            } catch (Exception e) {
                EPLog.e(TAG, String.format("public field not present in assignment=%d", note.assignment));
                note.ispublic = 0;
            }

            // A missing assetID throws JSONException, which skips the save below and makes the
            // method return null.
            note.assignment = jsonObject.getInt("assetID");

            try {
                JSONObject personObj = jsonObject.getJSONObject("personCreatedBy");
                // On failure the field keeps its previous value, 0 for a fresh note.
                EPPerson person = EPPerson.personWithJSONObject(personObj);
                note.personcreatedby = person.primaryKey;
            } catch (Exception e) {
                EPLog.e(TAG,String.format("Error trying to set personCreatedBy for note %s: %s", note.assignment, e.getLocalizedMessage()));
            }

            try {
                JSONObject personObj = jsonObject.getJSONObject("personUpdatedBy");
                EPPerson person = EPPerson.personWithJSONObject(personObj);
                EPLog.v(TAG,String.format("+++++Person updated note was %s in assignment %d",person.username,note.assignment));
                note.personupdatedby = person.primaryKey;
            } catch (Exception e) {
                EPLog.e(TAG,String.format("Error trying to set personUpdatedBy for note %s: %s", note.assignment, e.getLocalizedMessage()));
            }

            // Z parses an RFC 822 offset such as +0000; other offset forms raise ParseException,
            // which aborts the save.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

            // getString throws on a missing key rather than returning null, so only the literal
            // text "null" yields a null Date.
            note.created = (jsonObject.getString("_created") != null && !jsonObject.getString("_created").equalsIgnoreCase("null")) ? sdf.parse(jsonObject.getString("_created")) : null;
            note.updated = (jsonObject.getString("_updated") != null && !jsonObject.getString("_updated").equalsIgnoreCase("null"))? sdf.parse(jsonObject.getString("_updated")) : null;
            note.content = jsonObject.getString("content");

            if (jsonObject.has("privacy")) {
                // The server may send privacy either as an object whose id holds the value or as a
                // plain string.
                if (jsonObject.get("privacy") instanceof JSONObject)
                    note.privacy = jsonObject.getJSONObject("privacy").getString("id");
                else
                    note.privacy = jsonObject.getString("privacy");
            }
            else{
                // With no privacy field, it is derived from ispublic: 0 gives "private", 1 gives
                // "public".
                if(note.ispublic == 0) {
                    note.privacy = "private";

                } else {
                    note.privacy = "public";
                }
            }

            note.title = jsonObject.getString("title");

            // primaryKey is above 0 only for a note read back from the database.
            if (note.primaryKey > 0) {
                dbHelper.updateNote(note);
            } else {
                dbHelper.insertNote(note);
                // The row is read again so the returned note carries its database-assigned
                // primaryKey.
                note = dbHelper.getNoteForIdentifier(identifier);
            }

            // Return a look up of the inserted/updated Note.
            ret = note;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Null when a required field or date failed to parse.
        return ret;
    }

    public void markForDelete() {
        // Local status: marked for deletion
        localstatus = 3;

        // Saved at once with status 3; noteWithJSONObject will not overwrite the row while its
        // status is nonzero.
        EPApplication.dbHelper().updateNote(this);
    }


}
