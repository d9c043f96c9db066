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

/**
 * A blog post row. identifier holds the remote "blogID", and assignmentPK ties the post to an
 * assignment for joins.
 */
public class EPBlogPost extends EPGenericAssignmentRowModel {

    // Primary Keys
    public int primaryKey;

    // Properties
    public String title;
    public Boolean deleted;
    public String identifier;

    // Foreign Keys
    public int personPK;
    public int assignmentPK;   // for assignment table join

    // Class methods

    /**
     * methods that create a new blog post object given (i) a JSONObject
     * containing data representing a blog post and (ii) optionally, an assignment;
     * all attributes for the object are initialized according to the data
     * in the JSONObject; additionally, if there is an 'association' with a person,
     * comments and media,
     * those objects are created as well.
     *
     * @param jsonObj a JSONObject containing the blog object's data
     * @param assignment the assignment the blog post belongs to, if any
     * @return the instantiated blog post object.
     */
    public static EPBlogPost blogPostWithJSONObject (JSONObject jsonObj, EPAssignment assignment) {
        EPBlogPost blogPost = null;

        // the JSONObject must have an identifier in order to continue
        String identifier;
        try {
            identifier = jsonObj.getString("blogID");
        }
        catch (JSONException ex) {
            // Without "blogID" nothing is read or stored, and null is returned.
            return blogPost;
        }

        // a version of the object is either available in the DB or not
        EPDBHelper dbHelper = EPApplication.dbHelper();
        // Looking up by identifier first makes repeated imports of the same post update one row
        // instead of adding duplicates.
        blogPost = dbHelper.getBlogPostForIdentifier(identifier);

        // if the version of the object is not in the DB, create a new at this point
        if (blogPost == null) {
            blogPost = new EPBlogPost();
            blogPost.identifier = identifier;
        }

        // regardless of whether the object was retrieved from the DB or not,
        // if the JSONObject contains any information add it to the retrieved or
        // the newly created object

        try {
            blogPost.title = jsonObj.getString("title");
        }
        catch (JSONException ignored) {
        }

        try {
            blogPost.message = jsonObj.getString("content");
        }
        catch (JSONException ignored) {
        }

        // dates are parsed from ISO-8601 dates into Java dates
        // according to the only one possible format
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        try {
            // Uses the same format as the other dates, e.g. 2015-03-01T10:00:00+0000. A missing or
            // bad value leaves created unchanged.
            blogPost.created = sdf.parse(jsonObj.getString("_created"));
        }
        catch (ParseException | JSONException ignored) {
        }

        // check to see if the blogpost is deleted; a deleted post takes
        // the deletion date as its updated date
        try {
            // A missing or JSON-null "_deleted" means the post is live: deleted is false and
            // updated comes from "_updated". Any other value marks the post deleted and is used as
            // its updated date. An unparsable value still marks it deleted but keeps the old
            // updated date.
            if (!jsonObj.has("_deleted") || jsonObj.isNull("_deleted")) {
                blogPost.deleted = false;
                try {
                    blogPost.updated = sdf.parse(jsonObj.getString("_updated"));
                }
                catch (ParseException | JSONException ignored) {
                }
            }
            else {
                String updated = jsonObj.getString("_deleted");
                blogPost.deleted = true;
                try {
                    blogPost.updated = sdf.parse(updated);
                }
                catch (ParseException ignored) {
                }
            }
        }
        catch (JSONException ignored) {
        }

        // if a 'person' is associated with this post, make sure the person record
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
                    blogPost.personPK = person.primaryKey;
                }
            }
        }
        catch (JSONException ignored) {
        }

        // if a 'assignment' is associated with this post, store that information
        if (assignment != null) {
            // A null assignment keeps any stored assignmentPK.
            blogPost.assignmentPK = assignment.primaryKey;
        }

        // now that all the information has been handled, the object is either
        // updated in or added to the DB
        if (blogPost.primaryKey > 0) {
            // A new object keeps the int default 0, so only a row loaded from the DB has a
            // positive key here.
            dbHelper.updateBlogPost(blogPost);
        }
        else {
            dbHelper.insertBlogPost(blogPost);
            // Re-read so that the comments and media below link to the key of the stored row.
            blogPost = dbHelper.getBlogPostForIdentifier(identifier);
        }

        // now we look at any comments related to this blog post

        JSONArray commentArray;
        try {
            if (jsonObj.has("comments")) {
                commentArray = jsonObj.getJSONArray("comments");
                // Comments are stored after the post so that each one gets the post's key. An
                // entry that is not an object throws and stops the remaining entries; earlier
                // comments stay stored.
                for (int index = 0; index < commentArray.length(); index++) {
                    JSONObject commentObj = commentArray.getJSONObject(index);
                    EPBlogComment.blogCommentWithJSONObject(commentObj, blogPost.primaryKey);
                }
            }
        }
        catch (JSONException ignored) {
        }

        // now we look at any media related to this blog post

        JSONArray mediaArray;
        try {
            if (jsonObj.has("media")) {
                mediaArray = jsonObj.getJSONArray("media");
                // An empty media array is not passed on.
                if (mediaArray.length() > 0) {
                    EPMediaFile.mediaSetWithJSONArray(mediaArray, "blogPost", blogPost.primaryKey);
                }
            }
        }
        catch (JSONException ignored) {
        }

        return blogPost;
    }

    /**
     * Returns the collection of blog comments related to this post, order if ordered flag
     * is true
     *
     * @param order whether to order the collection
     * @return the collection of blog comments related to this post
     */
    public ArrayList<EPBlogComment> getBlogCommentsWithOrder (boolean order) {
        EPDBHelper dbHelper = EPApplication.dbHelper();

        ArrayList<EPBlogComment> blogCommentsList = dbHelper.getAllBlogCommentsForBlogPost(this);
        // An empty list is turned into null, so callers only need to test for null.
        if (blogCommentsList == null || blogCommentsList.size() == 0) {
            blogCommentsList = null;
        }
        else if (order) {
            // Dated comments sort oldest first, and comments without a created date come after
            // them. When order is false, the DB's sequence is kept.
            Collections.sort(blogCommentsList, new Comparator<EPBlogComment>() {
                public int compare(EPBlogComment obj1, EPBlogComment obj2) {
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

        return blogCommentsList;
    }

    /**
     * returns the 'latest' date for this blog post
     * @return the latest creation/updated date
     */
    public Date lastEventDate () {
        // Returns updated when created is null or updated is strictly later: created 10:00 with updated
        // 09:30 gives 10:00, and a null updated gives created. For a deleted post, updated holds
        // the deletion date.
        Date eventDate = created;
        if ((updated != null) && ((created == null) || updated.after(created))) {
            eventDate = updated;
        }

        return eventDate;
    }

    /**
     * Returns a collection of ordered media files for a blog post
     * @return the ordered collection of media files
     */
    @Override
    public ArrayList<EPMediaFile> getOrderedMediaFiles () {

        EPDBHelper dbHelper = EPApplication.dbHelper();

        ArrayList<EPMediaFile> mediaFilesList = dbHelper.getAllMediaFilesForBlogPost(this);
        if (mediaFilesList != null) {
            // Sorts ascending by order. Collections.sort is stable, so files with equal order keep
            // the DB's sequence.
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
