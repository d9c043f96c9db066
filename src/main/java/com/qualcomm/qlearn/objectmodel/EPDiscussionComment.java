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
 * A comment on a discussion answer. discussionID and answerID keep the remote IDs, and answerPK is
 * the local join key.
 */
public class EPDiscussionComment extends EPGenericAssignmentRowModel {

    // primary Keys
    public int primaryKey;

    // properties
    public String identifier;
    public String discussionID;
    public String answerID;

    // foreign Keys
    public int personPK;
    public int answerPK;

    // class methods

    /**
     * methods that create a new discussion comment object given (i) a JSONObject
     * containing data representing a discussion comment and (ii) optionally, a discussion answer PK;
     * all attributes for the object are initialized according to the data
     * in the JSONObject; additionally, if there is an 'association' with a person,
     * and media,
     * those objects are created as well.
     *
     * @param jsonObj a JSONObject containing the comment object's data
     * @param discussionAnswerPK the primary key of the discussion answer
     * @return the instantiated discussion comment object.
     */
    public static EPDiscussionComment discussionCommentWithJSONObject (JSONObject jsonObj, int discussionAnswerPK) {

        EPDiscussionComment discussionComment = null;

        // the JSONObject must have an identifier in order to continue

        String identifier;
        try {
            identifier = jsonObj.getString("commentID");
        }
        catch (JSONException ex) {
            // Without "commentID" nothing is read or stored, and null is returned.
            return discussionComment;
        }

        // a version of the object is either available in the DB or not

        EPDBHelper dbHelper = EPApplication.dbHelper();
        // Looking up by identifier first makes repeated imports update one row instead of adding
        // duplicates.
        discussionComment = dbHelper.getDiscussionCommentForIdentifier(identifier);

        // if the version of the object is not in the DB, create a new at this point

        if (discussionComment == null) {
            discussionComment = new EPDiscussionComment();
            discussionComment.identifier = identifier;
        }

        // regardless of whether the object was retrieved from the DB or not,
        // if the JSONObject contains any information add it to the retrieved or
        // the newly created object

        try {
            discussionComment.discussionID = jsonObj.getString("discussionID");
        }
        catch (JSONException ignored) {
        }

        try {
            discussionComment.answerID = jsonObj.getString("answerID");
        }
        catch (JSONException ignored) {
        }

        try {
            discussionComment.message = jsonObj.getString("message");
        }
        catch (JSONException ignored) {
        }

        // dates are parsed from ISO-8601 dates into Java dates
        // according to the only one possible format

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        try {
            // Reads "created" in the same format, e.g. 2015-03-01T10:00:00+0000. A missing or bad
            // value leaves created unchanged.
            discussionComment.created = sdf.parse(jsonObj.getString("created"));
        } catch (ParseException | JSONException ignored) {
        }

        if (discussionAnswerPK > 0) {
            // A zero or negative key keeps any stored answer link.
            discussionComment.answerPK = discussionAnswerPK;
        }

        // if a 'person' is associated with this discussion comment, make sure the person
        // record exists (only minimal personal data at this point, if all the
        // data exists, the following code will simply 'fall through')

        try {
            JSONObject personObj = jsonObj.getJSONObject("person");
            // Only a nested "person" object is read. When it is absent, personPK keeps its stored
            // value.
            EPPerson person = EPPerson.personWithJSONObject(personObj);

            // we only need to worry about the personPK
            discussionComment.personPK = person.primaryKey;
        }
        catch (JSONException ignored) {
        }

        // now that all the information has been handled, the object is
        // either updated in or added to the DB

        if (discussionComment.primaryKey > 0) {
            // A new object keeps the int default 0, so only a row loaded from the DB has a
            // positive key here.
            dbHelper.updateDiscussionComment(discussionComment);
        }
        else {
            dbHelper.insertDiscussionComment(discussionComment);
            // Re-read so the media below link to the key of the stored row.
            discussionComment = dbHelper.getDiscussionCommentForIdentifier(identifier);
        }

        // now we look at any media related to this comment

        JSONArray mediaArray;
        try {
            // A missing "media" throws and is caught. An empty array is still passed on.
            mediaArray = jsonObj.getJSONArray("media");
            EPMediaFile.mediaSetWithJSONArray(mediaArray, "discussionComment", discussionComment.primaryKey);
        } catch (JSONException ignored) {
        }

        return discussionComment;
    }

    /**
     * Returns a collection of ordered media files for a discussion comment
     * @return the ordered collection of media files
     */
    @Override
    public ArrayList<EPMediaFile> getOrderedMediaFiles () {

        EPDBHelper dbHelper = EPApplication.dbHelper();

        ArrayList<EPMediaFile> mediaFilesList = dbHelper.getAllMediaFilesForDiscussionComment(this);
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
