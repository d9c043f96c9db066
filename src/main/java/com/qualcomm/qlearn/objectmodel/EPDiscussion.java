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
 * A discussion row. contentID and canvasGroupPK come from the caller; every other field comes from
 * the JSON.
 */
public class EPDiscussion extends EPGenericAssignmentRowModel {

    // primary Keys
    public int primaryKey;

    // properties
    public String title;
    public String type;
    public String identifier;
    public Integer sectionID;
    public Boolean locked;
    public Boolean requireInitialPost;
    public Integer contentID;

    // foreign Keys
    public int personPK;
    public int canvasGroupPK;

    // class methods

    /**
     * methods that create a new discussion object given a JSONObject
     * containing (i) data representing a discussion and (ii) optionally data
     * representing a content ID; all attributes for
     * the object are initialized according to the data in the JSONObject.
     *
     * @param jsonObj   a JSONObject containing the discussion object's data
     * @param contentID the content ID for the discussion
     * @return the instantiated discussion object.
     */
    public static EPDiscussion discussionWithJSONObject (JSONObject jsonObj, Integer contentID) {
        // Passes canvasGroupPK 0, which keeps any stored canvas group link on an existing
        // discussion.
        return discussionWithJSONObject(jsonObj, contentID, 0);
    }

    /**
     * methods that create a new discussion object given a JSONObject
     * containing (i) data representing a discussion, (ii) optionally data
     * representing a content ID (iii) optionally a canvas group PK; all
     * other attributes for the object are initialized according to the
     * data in the JSONObject
     *
     * @param jsonObj       a JSONObject containing the discussion object's data
     * @param contentID     the content ID for the discussion
     * @param canvasGroupPK the primary key of the canvas group for the discussion
     * @return the instantiated discussion object.
     */
    public static EPDiscussion discussionWithJSONObject (JSONObject jsonObj,
            Integer contentID, int canvasGroupPK) {
        EPDiscussion discussion = null;

        // the JSONObject must have an identifier in order to continue

        String identifier;
        try {
            identifier = jsonObj.getString("discussionID");
        }
        catch (JSONException ex) {
            // Without "discussionID" nothing is read or stored, and null is returned.
            return discussion;
        }

        // a version of the object is either available in the DB or not

        EPDBHelper dbHelper = EPApplication.dbHelper();
        // Looking up by identifier first makes repeated imports update one row instead of adding
        // duplicates.
        discussion = dbHelper.getDiscussionForIdentifier(identifier);

        // if the version of the object is not in the DB, create a new at this point

        if (discussion == null) {
            discussion = new EPDiscussion();
            discussion.identifier = identifier;
        }

        // regardless of whether the object was retrieved from the DB or not,
        // if the JSONObject contains any information add it to the retrieved or
        // the newly created object

        try {
            discussion.message = jsonObj.getString("message");
        }
        catch (JSONException ignored) {
        }

        try {
            discussion.type = jsonObj.getString("type");
        }
        catch (JSONException ignored) {
        }

        try {
            discussion.sectionID = jsonObj.getInt("sectionID");
        }
        catch (JSONException ignored) {
        }

        // dates are parsed from ISO-8601 dates into Java dates
        // according to the only one possible format

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        try {
            // Reads "created", not "_created" as the blog objects do. The format is the same, e.g.
            // 2015-03-01T10:00:00+0000.
            discussion.created = sdf.parse(jsonObj.getString("created"));
        } catch (ParseException | JSONException ignored) {
        }

        try {
            discussion.locked = jsonObj.getBoolean("locked");
        }
        catch (JSONException ignored) {
        }

        try {
            discussion.requireInitialPost = jsonObj.getBoolean("require_initial_post");
        }
        catch (JSONException ignored) {
        }

        try {
            discussion.title = jsonObj.getString("title");
        }
        catch (JSONException ignored) {
        }

        // Like the JSON fields, these two keep their stored values when the caller passes a null
        // contentID or a key of 0.
        if (contentID != null) {
            discussion.contentID = contentID;
        }
        if (canvasGroupPK != 0) {
            discussion.canvasGroupPK = canvasGroupPK;
        }

        // if a 'person' is associated with this discussion, make sure the person
        // record exists (only minimal personal data at this point, if all the
        // data exists, the following code will simply 'fall through')

        try {
            JSONObject personObj = jsonObj.getJSONObject("person");
            // Only a nested "person" object is read. When it is absent, personPK keeps its stored
            // value.
            EPPerson person = EPPerson.personWithJSONObject(personObj);

            // we only need to worry about the personPK
            discussion.personPK = person.primaryKey;
        }
        catch (JSONException ignored) {
        }

        // now that all the information has been handled, the object is
        // either updated in or added to the DB

        if (discussion.primaryKey > 0) {
            dbHelper.updateDiscussion(discussion);
        }
        else {
            dbHelper.insertDiscussion(discussion);
            // Re-read so the answers and media below link to the key of the stored row.
            discussion = dbHelper.getDiscussionForIdentifier(identifier);
        }

        // now we look at any answers (and their comments) related to this discussion

        JSONArray answerArray;
        try {
            // A missing "answers" throws and is caught, which skips both loops. An entry that is
            // not an object ends the loop for all remaining answers.
            answerArray = jsonObj.getJSONArray("answers");
            for (int aa = 0; aa < answerArray.length(); aa++) {
                JSONObject answerObj;
                answerObj = answerArray.getJSONObject(aa);
                // Each answer links to this discussion's key. Its comments are stored only when
                // the answer was stored, and they are keyed to the answer.
                EPDiscussionAnswer discussionAnswer = EPDiscussionAnswer.discussionAnswerWithJSONObject(answerObj, discussion.primaryKey);
                if (discussionAnswer != null) {
                    JSONArray commentArray;
                    try {
                        // A bad comments array skips only this answer's comments; the outer loop
                        // continues.
                        commentArray = answerObj.getJSONArray("comments");
                        for (int ca = 0; ca < commentArray.length(); ca++) {
                            JSONObject commentObj;
                            commentObj = commentArray.getJSONObject(ca);
                            EPDiscussionComment.discussionCommentWithJSONObject(commentObj, discussionAnswer.primaryKey);
                        }
                    }
                    catch (JSONException ignored) {
                    }
                }
            }
        }
        catch (JSONException ignored) {
        }

        // now we look at any media related to this discussion

        JSONArray mediaArray;
        try {
            // A missing "media" throws and is caught. An empty array is still passed on.
            mediaArray = jsonObj.getJSONArray("media");
            EPMediaFile.mediaSetWithJSONArray(mediaArray, "discussion", discussion.primaryKey);
        } catch (JSONException ignored) {
        }

        return discussion;
    }

    /**
     * returns the collection of discussion answers for this discussion,
     * ordered by creation date
     *
     * @return the collection of discussion answers for this discussion
     */
    public ArrayList<EPDiscussionAnswer> getOrderedDiscussionAnswersForDiscussion () {
        EPDBHelper dbHelper = EPApplication.dbHelper();

        ArrayList<EPDiscussionAnswer> answersList = dbHelper.getAllDiscussionAnswersForDiscussion(this);
        if (answersList == null || answersList.size() == 0) {
            // An empty list is turned into null, so callers only need to test for null.
            answersList = null;
        }
        else {
            // Dated answers sort oldest first, and answers without a created date come after
            // them.
            Collections.sort(answersList, new Comparator<EPDiscussionAnswer>() {
                public int compare(EPDiscussionAnswer obj1, EPDiscussionAnswer obj2) {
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

        return answersList;
    }

    /**
     * Returns a collection of ordered media files for a discussion
     * @return the ordered collection of media files
     */
    @Override
    public ArrayList<EPMediaFile> getOrderedMediaFiles () {

        EPDBHelper dbHelper = EPApplication.dbHelper();

        ArrayList<EPMediaFile> mediaFilesList = dbHelper.getAllMediaFilesForDiscussion(this);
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
