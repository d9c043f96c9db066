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
 * A comment row. It is found locally by primaryKey and remotely by the string identifier, and it
 * links to its author and its post through int keys.
 */
public class EPBlogComment extends EPGenericAssignmentRowModel {

    // Primary Keys
    public int primaryKey;

    // Properties
    public String identifier;

    // Foreign Keys
    public int personPK;
    public int blogPostPK;

    // Class methods

    /**
     * methods that create a new blog comment object given (i) a JSONObject
     * containing data representing a blog comment and (ii) optionally a
     * blog post PK; all attributes for the object are initialized
     * according to the data in the JSONObject; additionally, if there
     * is an 'association' with a person, that object is created as well.
     * Moreover, if there are any media files, they are created and stored as well.
     *
     * @param jsonObj a JSONObject containing the blog comment object's data
     * @param blogPostPK the primary key of the blog post, if any
     * @return the instantiated blog comment object.
     */
    public static EPBlogComment blogCommentWithJSONObject (JSONObject jsonObj, int blogPostPK) {
        EPBlogComment blogComment = null;

        // the JSONObject must have an identifier in order to continue
        String identifier;
        try {
            identifier = jsonObj.getString("commentID");
        }
        catch (JSONException ex) {
            // Without "commentID" nothing is read or stored, and null is returned.
            return blogComment;
        }

        // a version of the object is either available in the DB or not
        EPDBHelper dbHelper = EPApplication.dbHelper();
        // Looking up by identifier first makes repeated imports of the same comment update one row
        // instead of adding duplicates.
        blogComment = dbHelper.getBlogCommentForIdentifier(identifier);

        // if the version of the object is not in the DB, create a new at this point
        if (blogComment == null) {
            blogComment = new EPBlogComment();
            blogComment.identifier = identifier;
        }

        // regardless of whether the object was retrieved from the DB or not,
        // if the JSONObject contains any information add it to the retrieved or
        // the newly created object

        try {
            blogComment.message = jsonObj.getString("content");
        }
        catch (JSONException ignored) {
        }

        // dates are parsed from ISO-8601 dates into Java dates
        // according to the only one possible format
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        try {
            // A value such as 2015-03-01T10:00:00+0000 parses. A missing or unparsable "_created"
            // leaves created as it was: null for a new object, the stored date for an existing
            // one.
            blogComment.created = sdf.parse(jsonObj.getString("_created"));
        }
        catch (ParseException | JSONException ignored) {
        }

        // if a 'person' is associated with this comment, make sure the person record
        // exists (only minimal personal data at this point, if all the data exists,
        // the following code will simply 'fall through')
        // we only need to worry about the personPK; everything else is handled
        // by the above code

        try {
            String personID = jsonObj.getString("personID");
            if (personID != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("personID", personID);
                EPPerson person = EPPerson.personWithJSONObject(jsonObject, false);
                if (person != null) {
                    blogComment.personPK = person.primaryKey;
                }
            }
        }
        catch (JSONException ignored) {
        }

        // if a blog post is associated with this comment, store that information
        if (blogPostPK > 0) {
            // A zero or negative key leaves any stored link unchanged, so passing 0 does not
            // detach the comment from its post.
            blogComment.blogPostPK = blogPostPK;
        }

        // now that all the information has been handled, the object is either
        // updated in or added to the DB
        if (blogComment.primaryKey > 0) {
            // A new object keeps the int default 0, so only a row loaded from the DB has a
            // positive key here.
            dbHelper.updateBlogComment(blogComment);
        }
        else {
            dbHelper.insertBlogComment(blogComment);
            // Re-read by identifier so that the returned object, and the media linked below, carry
            // the key of the stored row.
            blogComment = dbHelper.getBlogCommentForIdentifier(identifier);
        }

        // now we look at any media related to this blog comment

        JSONArray mediaArray;
        try {
            if (jsonObj.has("media")) {
                mediaArray = jsonObj.getJSONArray("media");
                // This is called even when the media array is empty.
                EPMediaFile.mediaSetWithJSONArray(mediaArray, "blogComment", blogComment.primaryKey);
            }
        }
        catch (JSONException ignored) {
        }

        return blogComment;
    }

    /**
     * Returns a collection of ordered media files for a blog comment
     * @return the ordered collection of media files
     */
    @Override
    public ArrayList<EPMediaFile> getOrderedMediaFiles () {

        EPDBHelper dbHelper = EPApplication.dbHelper();

        ArrayList<EPMediaFile> mediaFilesList = dbHelper.getAllMediaFilesForBlogComment(this);
        if (mediaFilesList != null) {
            // Sorts ascending by order. Collections.sort is stable, so files with equal order keep
            // the sequence the DB returned.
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

        // A null list from the DB is returned as null.
        return mediaFilesList;
    }
}
