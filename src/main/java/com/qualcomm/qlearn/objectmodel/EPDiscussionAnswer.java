package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer under a discussion. discussionID keeps the remote ID as sent, and discussionPK is the
 * local join key.
 */
public class EPDiscussionAnswer extends EPGenericAssignmentRowModel {

    // primary Keys
    public int primaryKey;

    // properties
    public String identifier;
    public String discussionID;
    public String type;

    // foreign keys
    public int personPK;
    public int discussionPK;   // for discussion table join

    // class methods

    /**
     * methods that create a new discussion answer object given (i) a JSONObject
     * containing data representing a discussion answer and (ii) optionally, a discussion PK;
     * all attributes for the object are initialized according to the data
     * in the JSONObject; additionally, if there is an 'association' with a person,
     * and media,
     * those objects are created as well.
     *
     * @param jsonObj a JSONObject containing the answer object's data
     * @param discussionPK the primary key of the discussion
     * @return the instantiated discussion answer object.
     */
    public static EPDiscussionAnswer discussionAnswerWithJSONObject (JSONObject jsonObj, int discussionPK) {
        EPDiscussionAnswer discussionAnswer = null;

        // the JSONObject must have an identifier in order to continue

        String identifier;
        try {
            identifier = jsonObj.getString("answerID");
        }
        catch (JSONException ex) {
            // Without "answerID" nothing is read or stored, and null is returned.
            return discussionAnswer;
        }

        // a version of the object is either available in the DB or not

        EPDBHelper dbHelper = EPApplication.dbHelper();
        // Looking up by identifier first makes repeated imports update one row instead of adding
        // duplicates.
        discussionAnswer = dbHelper.getDiscussionAnswerForIdentifier(identifier);

        // if the version of the object is not in the DB, create a new at this point

        if (discussionAnswer == null) {
            discussionAnswer = new EPDiscussionAnswer();
            discussionAnswer.identifier = identifier;
        }

        // regardless of whether the object was retrieved from the DB or not,
        // if the JSONObject contains any information add it to the retrieved or
        // the newly created object

        try {
            discussionAnswer.discussionID = jsonObj.getString("discussionID");
        }
        catch (JSONException ignored) {
        }

        try {
            discussionAnswer.message = jsonObj.getString("message");
        }
        catch (JSONException ignored) {
        }

        try {
            discussionAnswer.type = jsonObj.getString("type");
        }
        catch (JSONException ignored) {
        }

        // dates are parsed from ISO-8601 dates into Java dates
        // according to the only one possible format

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        try {
            // Reads "created" in the same format, e.g. 2015-03-01T10:00:00+0000. A missing or bad
            // value leaves created unchanged.
            discussionAnswer.created = sdf.parse(jsonObj.getString("created"));
        } catch (ParseException | JSONException ignored) {
        }

        if (discussionPK > 0) {
            // A zero or negative key keeps any stored discussion link.
            discussionAnswer.discussionPK = discussionPK;
        }

        // if a 'person' is associated with this discussion answer, make sure the person
        // record exists (only minimal personal data at this point, if all the
        // data exists, the following code will simply 'fall through')

        try {
            JSONObject personObj = jsonObj.getJSONObject("person");
            // Only a nested "person" object is read. When it is absent, personPK keeps its stored
            // value.
            EPPerson person = EPPerson.personWithJSONObject(personObj);

            // we only need to worry about the personPK
            discussionAnswer.personPK = person.primaryKey;
        }
        catch (JSONException ignored) {
        }

        // now that all the information has been handled, the object is
        // either updated in or added to the DB

        if (discussionAnswer.primaryKey > 0) {
            // A new object keeps the int default 0, so only a row loaded from the DB has a
            // positive key here.
            dbHelper.updateDiscussionAnswer(discussionAnswer);
        }
        else {
            dbHelper.insertDiscussionAnswer(discussionAnswer);
            // Re-read so the media below, and the comments the caller stores, link to the key of
            // the stored row.
            discussionAnswer = dbHelper.getDiscussionAnswerForIdentifier(identifier);
        }

        // now we look at any media related to this answer

        JSONArray mediaArray;
        try {
            // A missing "media" throws and is caught. An empty array is still passed on.
            mediaArray = jsonObj.getJSONArray("media");
            EPMediaFile.mediaSetWithJSONArray(mediaArray, "discussionAnswer", discussionAnswer.primaryKey);
        } catch (JSONException ignored) {
        }

        return discussionAnswer;
    }

    /**
     * returns the collection of discussion comments for this discussion answer,
     * ordered by creation date
     *
     * @return the collection of discussion comments for this discussion answer
     */
    public ArrayList<EPDiscussionComment> getOrderedDiscussionCommentsForDiscussionAnswer () {
        EPDBHelper dbHelper = EPApplication.dbHelper();

        ArrayList<EPDiscussionComment> commentsList = dbHelper.getAllDiscussionCommentsForDiscussionAnswer(this);
        if (commentsList == null || commentsList.size() == 0) {
            // An empty list is turned into null, so callers only need to test for null.
            commentsList = null;
        }
        else {
            // Dated comments sort oldest first, and comments without a created date come after
            // them.
            Collections.sort(commentsList, new Comparator<EPDiscussionComment>() {
                public int compare(EPDiscussionComment obj1, EPDiscussionComment obj2) {
                    if ((obj1.created != null) && (obj2.created != null)) {
                        return obj1.created.compareTo(obj2.created);
                    }
                    if (obj1.created == null) {
                        return (obj2.created == null) ? 0 : 1;
                    }
                    return -1;
                }
            });
        }

        return commentsList;
    }

    /**
     * Returns a collection of ordered media files for a discussion answer
     * @return the ordered collection of media files
     */
    @Override
    public ArrayList<EPMediaFile> getOrderedMediaFiles () {

        EPDBHelper dbHelper = EPApplication.dbHelper();

        ArrayList<EPMediaFile> mediaFilesList = dbHelper.getAllMediaFilesForDiscussionAnswer(this);
        if (mediaFilesList != null) {
            // Sorts ascending by order; stable, so equal orders keep the DB's sequence.
            Collections.sort(mediaFilesList, new Comparator<EPMediaFile>() {
                @Override
                public int compare(EPMediaFile obj1, EPMediaFile obj2) {
                    if (obj1.order < obj2.order)
                        return -1;
                    if (obj1.order > obj2.order)
                        return 1;
                    return 0;
                }
            });
        }

        return mediaFilesList;
    }
}
