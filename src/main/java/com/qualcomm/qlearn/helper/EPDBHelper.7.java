package com.qualcomm.qlearn.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPBlogComment;
import com.qualcomm.qlearn.objectmodel.EPBlogPost;
import com.qualcomm.qlearn.objectmodel.EPDiscussion;
import com.qualcomm.qlearn.objectmodel.EPDiscussionAnswer;
import com.qualcomm.qlearn.objectmodel.EPDiscussionComment;
import com.qualcomm.qlearn.objectmodel.EPSubmission;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the Z-prefixed tables for discussions, answers, comments, blog posts, blog
 * comments and submissions. Each entity has one where-clause reader that maps rows to objects,
 * plus lookups built on that reader. Each also has one ContentValues builder shared by insert and
 * update, so both write the same column set.
 */
public class EPDBHelper extends SQLiteOpenHelper {

    private static final String TAG = EPDBHelper.class.getSimpleName();


    /*********************************************************/
    /* EPDiscussion CRUD operations */

    /**
     * @param primaryKey
     * @return discussion object with the given primary key
     */
    public EPDiscussion getDiscussionForPK(int primaryKey) {
        EPDiscussion discussion = null;
        // Only the first matching row is returned, and null when none match. Unlike the blog
        // lookups, a primary key of zero or less still runs the query.
        List<EPDiscussion> discussions = getAllDiscussionsWithWhereClause("Z_PK = '" + primaryKey + "'");
        if (discussions.size() > 0) {
            discussion = discussions.get(0);
        }
        return discussion;
    }

    /**
     * @param epAssignment
     * @return discussion object for the given assignment
     */
    public EPDiscussion getDiscussionForAssignment(EPAssignment epAssignment) {
        EPDiscussion discussion = null;
        // A contentID of 0 is treated as absent, so null is returned without querying.
        if (epAssignment != null && epAssignment.contentID != 0) {
            List<EPDiscussion> discussions = getAllDiscussionsWithWhereClause("ZCONTENTID = '" + epAssignment.contentID + "'");
            if (discussions.size() > 0) {
                discussion = discussions.get(0);
            }
        }
        return discussion;
    }

    /**
     * Dates are stored as epoch milliseconds, so a Date with getTime() of 1500 is written as 1500.
     * Booleans are stored as 0 or 1.
     */
    private ContentValues contentValuesForDiscussion(EPDiscussion epDiscussion) {
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", epDiscussion.identifier);
        values.put("ZCONTENTID", epDiscussion.contentID);
        values.put("ZTYPE", epDiscussion.type);
        values.put("ZTITLE", epDiscussion.title);
        values.put("ZMESSAGE", epDiscussion.message);

        // A null date becomes SQL NULL rather than 0. This lets readers leave the field null
        // instead of producing a Date at the epoch.
        if (epDiscussion.created != null) {
            values.put("ZCREATED", epDiscussion.created.getTime());
        } else {
            values.putNull("ZCREATED");
        }

        values.put("ZSECTIONID", epDiscussion.sectionID);
        int locked = 0;
        // A null Boolean is written as 0, the same as false. The stored value cannot tell the two
        // apart.
        if (epDiscussion.locked != null && epDiscussion.locked == true) {
            locked = 1;
        }
        values.put("ZLOCKED", locked);
        int requireInitialPost = 0;
        if (epDiscussion.requireInitialPost != null && epDiscussion.requireInitialPost == true) {
            requireInitialPost = 1;
        }
        values.put("ZREQUIREINITIALPOST", requireInitialPost);
        values.put("ZCANVASGROUP", epDiscussion.canvasGroupPK);
        values.put("ZPERSON", epDiscussion.personPK);
        return values;
    }

    public void insertDiscussion(EPDiscussion epDiscussion) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = contentValuesForDiscussion(epDiscussion);

        // insert returns -1 on failure. The failure is only logged and is not reported to the
        // caller.
        long insert = db.insert("ZEPDISCUSSION", null, values);
        if (insert == -1) {
            EPLog.e(TAG, "Error in inserting EPDiscussion");
        }
    }

    public void updateDiscussion(EPDiscussion epDiscussion) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = contentValuesForDiscussion(epDiscussion);

        // Matches on primaryKey only and rewrites every column from the object. A null created
        // therefore clears any stored ZCREATED.
        int update = db.update("ZEPDISCUSSION", values, "Z_PK = '" + epDiscussion.primaryKey + "'", null);
        if (update == -1) {
            EPLog.e(TAG,"Error in updating EPDiscussion");
        }
    }

    /**
     * getters for EPDiscussionAnswer
     */

    /**
     * @param whereClause
     * @return array of Discussion Answers matching the given condition
     */
    protected ArrayList<EPDiscussionAnswer> getAllDiscussionAnswersWithWhereClause(

            String whereClause) {
        // whereClause is appended verbatim after WHERE, and null selects every row. Callers must
        // pass values already quoted or escaped, as the identifier lookups do with
        // sqlEscapeString.
        SQLiteDatabase db = getReadableDatabase();

        String query = "SELECT Z_PK, ZIDENTIFIER, ZDISCUSSIONID, ZTYPE, ZMESSAGE, ZCREATED, ZDISCUSSION, ZPERSON FROM ZEPDISCUSSIONANSWER";
        if (whereClause != null) {
            query = query + " WHERE " + whereClause;
        }
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<EPDiscussionAnswer> epDiscussionAnswers = new ArrayList<>();
        // moveToFirst is false for an empty result, so this reader returns an empty list, never
        // null.
        if (cursor.moveToFirst()) {
            do {
                EPDiscussionAnswer epDiscussionAnswer = new EPDiscussionAnswer();
                // Columns are read by position, so the order here must match the SELECT list
                // exactly. For example, ZCREATED is index 5, ZDISCUSSION 6 and ZPERSON 7. Adding a
                // column to the query without shifting these reads misassigns every later field.
                int itr = 0;
                epDiscussionAnswer.primaryKey = cursor.getInt(itr++);
                epDiscussionAnswer.identifier = cursor.getString(itr++);
                epDiscussionAnswer.discussionID = cursor.getString(itr++);
                epDiscussionAnswer.type = cursor.getString(itr++);
                epDiscussionAnswer.message = cursor.getString(itr++);
                // The index is advanced outside the null check so that a NULL ZCREATED still moves
                // past its column. In that case created keeps its default.
                if (!cursor.isNull(itr)) {
                    epDiscussionAnswer.created = new Date(cursor.getLong(itr));
                }
                itr++;
                epDiscussionAnswer.discussionPK = cursor.getInt(itr++);
                epDiscussionAnswer.personPK = cursor.getInt(itr++);

                epDiscussionAnswers.add(epDiscussionAnswer);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied into plain objects.
        cursor.close();
        return epDiscussionAnswers;
    }

    /**
     * @param epDiscussion
     * @return arraylist of all the Discussion Answers for the given Discussion object
     */
    public ArrayList<EPDiscussionAnswer> getAllDiscussionAnswersForDiscussion(EPDiscussion epDiscussion) {
        ArrayList<EPDiscussionAnswer> epDiscussionAnswers = null;
        // Returns null both for a null discussion and when there are no answers, never an empty
        // list. Callers must check for null.
        if (epDiscussion == null) {
            return null;
        }
        epDiscussionAnswers = getAllDiscussionAnswersWithWhereClause("ZDISCUSSION = '" + epDiscussion.primaryKey + "'");
        if (epDiscussionAnswers.size() <= 0) {
            epDiscussionAnswers = null;
        }
        return epDiscussionAnswers;
    }

    /**
     * @param discussionAnswerID
     * @return discussion answer object with the given identifier
     */
    public EPDiscussionAnswer getDiscussionAnswerForIdentifier(String discussionAnswerID) {
        EPDiscussionAnswer epDiscussionAnswer = null;
        // Null or empty identifiers return null without running a query. sqlEscapeString wraps the
        // value in single quotes and doubles any quote inside, so a'b becomes 'a''b' and is
        // matched literally.
        if (discussionAnswerID == null || discussionAnswerID.length() == 0) {
            return null;
        }
        List<EPDiscussionAnswer> discussionAnswers = getAllDiscussionAnswersWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(discussionAnswerID));
        if (discussionAnswers.size() > 0) {
            epDiscussionAnswer = discussionAnswers.get(0);
        }
        return epDiscussionAnswer;
    }

    /**
     * @param primaryKey
     * @return discussion answer object with given primary key
     */
    public EPDiscussionAnswer getDiscussionAnswerForPK(int primaryKey) {
        EPDiscussionAnswer epDiscussionAnswer = null;
        List<EPDiscussionAnswer> discussionAnswers = getAllDiscussionAnswersWithWhereClause("Z_PK = '" + primaryKey + "'");
        if (discussionAnswers.size() > 0) {
            epDiscussionAnswer = discussionAnswers.get(0);
        }
        return epDiscussionAnswer;
    }

    /**
     * insert and update calls for EPDiscussionAnswer
     */

    private ContentValues contentValuesForDiscussionAnswer(EPDiscussionAnswer epDiscussionAnswer) {
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", epDiscussionAnswer.identifier);
        values.put("ZDISCUSSIONID", epDiscussionAnswer.discussionID);
        values.put("ZTYPE", epDiscussionAnswer.type);
        values.put("ZMESSAGE", epDiscussionAnswer.message);
        if (epDiscussionAnswer.created != null) {
            values.put("ZCREATED", epDiscussionAnswer.created.getTime());
        } else {
            values.putNull("ZCREATED");
        }
        // discussionPK goes into ZDISCUSSION, the column getAllDiscussionAnswersForDiscussion
        // filters on.
        values.put("ZDISCUSSION", epDiscussionAnswer.discussionPK);
        values.put("ZPERSON", epDiscussionAnswer.personPK);
        return  values;
    }

    public void insertDiscussionAnswer(EPDiscussionAnswer epDiscussionAnswer) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = contentValuesForDiscussionAnswer(epDiscussionAnswer);
        long insert = db.insert("ZEPDISCUSSIONANSWER", null, values);
        if (insert == -1) {
            EPLog.e(TAG, "Error in inserting EPDiscussionAnswer");
        }
    }

    public void updateDiscussionAnswer(EPDiscussionAnswer epDiscussionAnswer) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = contentValuesForDiscussionAnswer(epDiscussionAnswer);

        int update = db.update("ZEPDISCUSSIONANSWER", values, "Z_PK = '" + epDiscussionAnswer.primaryKey + "'", null);
        if (update == -1) {
            EPLog.e(TAG,"Error in updating EPDiscussionAnswer");
        }
    }

    /**
     * getters for EPDiscussionComment
     */

    /**
     * @param whereClause
     * @return arraylist of comments for the given condition
     */
    protected ArrayList<EPDiscussionComment> getAllDiscussionCommentsWithWhereClause(String whereClause) {
        SQLiteDatabase db = getReadableDatabase();

        String query = "SELECT Z_PK, ZIDENTIFIER, ZDISCUSSIONID, ZANSWERID, ZMESSAGE, ZCREATED, ZANSWER, ZPERSON FROM ZEPDISCUSSIONCOMMENT";
        if (whereClause != null) {
            query = query + " WHERE " + whereClause;
        }
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<EPDiscussionComment> epDiscussionComments = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                EPDiscussionComment epDiscussionComment = new EPDiscussionComment();
                // This follows the same positional rule as the answer reader. Here ZANSWERID is
                // index 3, ZCREATED 5 and ZANSWER 6.
                int itr = 0;
                epDiscussionComment.primaryKey = cursor.getInt(itr++);
                epDiscussionComment.identifier = cursor.getString(itr++);
                epDiscussionComment.discussionID = cursor.getString(itr++);
                epDiscussionComment.answerID = cursor.getString(itr++);
                epDiscussionComment.message = cursor.getString(itr++);
                if (!cursor.isNull(itr)) {
                    epDiscussionComment.created = new Date(cursor.getLong(itr));
                }
                itr++;
                epDiscussionComment.answerPK = cursor.getInt(itr++);
                epDiscussionComment.personPK = cursor.getInt(itr++);

                epDiscussionComments.add(epDiscussionComment);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return epDiscussionComments;
    }

    /**
     * @param epDiscussionAnswer
     * @return array of Discussion Comments for the given discussion answer object
     */
    public ArrayList<EPDiscussionComment> getAllDiscussionCommentsForDiscussionAnswer(EPDiscussionAnswer epDiscussionAnswer) {
        ArrayList<EPDiscussionComment> epDiscussionComments = null;
        if (epDiscussionAnswer == null) {
            return null;
        }
        epDiscussionComments = getAllDiscussionCommentsWithWhereClause("ZANSWER = '" + epDiscussionAnswer.primaryKey + "'");
        if (epDiscussionComments.size() <= 0) {
            epDiscussionComments = null;
        }
        return epDiscussionComments;
    }

    /**
     * @param commentID
     * @return discussion comment object with the given identifier
     */
    public EPDiscussionComment getDiscussionCommentForIdentifier(String commentID) {
        EPDiscussionComment contentComment = null;
        if (commentID == null || commentID.length() == 0) {
            return null;
        }
        ArrayList<EPDiscussionComment> contentComments = getAllDiscussionCommentsWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(commentID));
        if (contentComments.size() > 0) {
            contentComment = contentComments.get(0);
        }
        return contentComment;
    }

    /**
     * @param primaryKey
     * @return discussion comment object with the given primary key
     */
    public EPDiscussionComment getDiscussionCommentForPK(int primaryKey) {
        EPDiscussionComment epDiscussionComment = null;
        ArrayList<EPDiscussionComment> contentComments = getAllDiscussionCommentsWithWhereClause("Z_PK = '" + primaryKey + "'");
        if (contentComments.size() > 0) {
            epDiscussionComment = contentComments.get(0);
        }
        return epDiscussionComment;
    }

    /**
     * insert and update calls for EPDiscussionComment
     */

    private ContentValues contentValuesForDiscussionComment(EPDiscussionComment epDiscussionComment) {
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", epDiscussionComment.identifier);
        values.put("ZDISCUSSIONID", epDiscussionComment.discussionID);
        values.put("ZANSWERID", epDiscussionComment.answerID);
        values.put("ZMESSAGE", epDiscussionComment.message);
        if (epDiscussionComment.created != null) {
            values.put("ZCREATED", epDiscussionComment.created.getTime());
        } else {
            values.putNull("ZCREATED");
        }
        // answerPK goes into ZANSWER, the column getAllDiscussionCommentsForDiscussionAnswer
        // filters on.
        values.put("ZANSWER", epDiscussionComment.answerPK);
        values.put("ZPERSON", epDiscussionComment.personPK);
        return values;
    }

    public void insertDiscussionComment(EPDiscussionComment epDiscussionComment) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = contentValuesForDiscussionComment(epDiscussionComment);
        long insert = db.insert("ZEPDISCUSSIONCOMMENT", null, values);
        if (insert == -1) {
            EPLog.e(TAG, "Error in inserting EPDiscussionAnswer");
        }
    }

    public void updateDiscussionComment(EPDiscussionComment epDiscussionComment) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = contentValuesForDiscussionComment(epDiscussionComment);

        int update = db.update("ZEPDISCUSSIONCOMMENT", values, "Z_PK = '" + epDiscussionComment.primaryKey + "'", null);
        if (update == -1) {
            EPLog.e(TAG,"Error in updating EPDiscussionComment");
        }
    }

    /**
     * getters for EPBlogPost
     */

    /**
     * @param whereClause
     * @return array of blog posts for the given condition
     */
    protected ArrayList<EPBlogPost> getAllBlogPostsWithWhereClause(String whereClause) {
        SQLiteDatabase db = getReadableDatabase();

        String query = "SELECT Z_PK, ZIDENTIFIER, ZTITLE, ZBODY, ZCREATED, ZUPDATED, ZDELETED, ZAUTHOR, ZASSIGNMENT FROM ZEPBLOGPOST";
        if (whereClause != null) {
            query = query + " WHERE " + whereClause;
        }
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<EPBlogPost> epBlogPosts = new ArrayList<EPBlogPost>();
        if (cursor.moveToFirst()) {
            do {
                EPBlogPost epBlogPost = new EPBlogPost();
                // ZBODY feeds message and ZAUTHOR feeds personPK. ZDELETED at index 6 comes after
                // two nullable dates, each of which advances the index once whether or not it is
                // NULL.
                int itr = 0;
                epBlogPost.primaryKey = cursor.getInt(itr++);
                epBlogPost.identifier = cursor.getString(itr++);
                epBlogPost.title = cursor.getString(itr++);
                epBlogPost.message = cursor.getString(itr++);
                if (!cursor.isNull(itr)) {
                    epBlogPost.created = new Date(cursor.getLong(itr));
                }
                itr++;
                if (!cursor.isNull(itr)) {
                    epBlogPost.updated = new Date(cursor.getLong(itr));
                }
                itr++;
                // Any positive value counts as deleted, and 0 reads as false.
                int deleted = cursor.getInt(itr++);
                if(deleted > 0){
                    epBlogPost.deleted = true;
                }
                else{
                    epBlogPost.deleted =false;
                }
                epBlogPost.personPK = cursor.getInt(itr++);
                epBlogPost.assignmentPK = cursor.getInt(itr++);

                epBlogPosts.add(epBlogPost);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return epBlogPosts;
    }

    /**
     * @param blogPostID
     * @return blog post object with the given identifier
     */
    public EPBlogPost getBlogPostForIdentifier(String blogPostID) {
        EPBlogPost epBlogPost = null;
        if (blogPostID == null || blogPostID.length() == 0) {
            return null;
        }
        ArrayList<EPBlogPost> epBlogPosts = getAllBlogPostsWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(blogPostID));
        if (epBlogPosts.size() > 0) {
            epBlogPost = epBlogPosts.get(0);
        }
        return epBlogPost;
    }

    /**
     * @param primaryKey
     * @return blog post object with the given primary key
     */
    public EPBlogPost getBlogPostForPK(int primaryKey) {
        EPBlogPost epBlogPost = null;
        // Keys of zero or less return null without a query.
        if (primaryKey <= 0) {
            return null;
        }
        ArrayList<EPBlogPost> epBlogPosts = getAllBlogPostsWithWhereClause("Z_PK = '" + primaryKey + "'");
        if (epBlogPosts.size() > 0) {
            epBlogPost = epBlogPosts.get(0);
        }
        return epBlogPost;
    }

    /**
     * @param epAssignment
     * @return array of blog posts for the given assignment object
     */
    public ArrayList<EPBlogPost> getAllBlogPostsForAssignment(EPAssignment epAssignment) {
        ArrayList<EPBlogPost> epBlogPosts = null;
        if (epAssignment == null) {
            return null;
        }
        epBlogPosts = getAllBlogPostsWithWhereClause("ZASSIGNMENT = '" + epAssignment.primaryKey + "'");
        if (epBlogPosts.size() <= 0) {
            epBlogPosts = null;
        }
        return epBlogPosts;
    }

    /**
     * Insert and Update methods for EPBlogPost
     */

    private ContentValues contentValuesForBlogPost(EPBlogPost epBlogPost) {
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", epBlogPost.identifier);
        values.put("ZTITLE", epBlogPost.title);
        // The object's message goes into ZBODY and personPK into ZAUTHOR, mirroring the reader.
        values.put("ZBODY", epBlogPost.message);
        if (epBlogPost.created != null) {
            values.put("ZCREATED", epBlogPost.created.getTime());
        } else {
            values.putNull("ZCREATED");
        }
        if (epBlogPost.updated != null) {
            values.put("ZUPDATED", epBlogPost.updated.getTime());
        } else {
            values.putNull("ZUPDATED");
        }
        int deleted = 0;
        // A null deleted flag is written as 0, so it reads back as false.
        if(epBlogPost.deleted != null && epBlogPost.deleted){
            deleted = 1;
        }
        values.put("ZDELETED", deleted);
        values.put("ZAUTHOR", epBlogPost.personPK);
        values.put("ZASSIGNMENT", epBlogPost.assignmentPK);
        return values;
    }

    public void insertBlogPost(EPBlogPost epBlogPost) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = contentValuesForBlogPost(epBlogPost);
        long insert = db.insert("ZEPBLOGPOST", null, values);
        if (insert == -1) {
            EPLog.e(TAG, "Error in inserting EPBlogPost");
        }
    }

    public void updateBlogPost(EPBlogPost epBlogPost) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = contentValuesForBlogPost(epBlogPost);

        int update = db.update("ZEPBLOGPOST", values, "Z_PK = '" + epBlogPost.primaryKey + "'", null);
        if (update == -1) {
            EPLog.e(TAG,"Error updating EPBlogPost table");
        }
    }

    public void deleteBlogPost(EPBlogPost epBlogPost) {
        SQLiteDatabase db = getWritableDatabase();

        // delete returns the number of rows removed. A key that matches no row yields 0 and takes
        // the success branch.
        int delete = db.delete("ZEPBLOGPOST", "Z_PK = '" + epBlogPost.primaryKey + "'", null);
        if (delete == -1) {
            EPLog.w(TAG,"Error in deleting EPBlogPost");
        } else {
            EPLog.v(TAG,"EPBlogPost is deleted");
        }
    }

    /**
     * getters for EPBlogComment
     */

    /**
     * @param whereClause
     * @return array of blog comments for the given condition
     */
    protected ArrayList<EPBlogComment> getAllBlogCommentsWithWhereClause(String whereClause) {
        SQLiteDatabase db = getReadableDatabase();

        // Six columns are read by position. ZCREATED at index 3 is the only one read with an
        // isNull check.
        String query = "SELECT Z_PK, ZIDENTIFIER, ZMESSAGE, ZCREATED, ZAUTHOR, ZBLOGPOST FROM ZEPBLOGCOMMENT";
        if (whereClause != null) {
            query = query + " WHERE " + whereClause;
        }
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<EPBlogComment> epBlogComments = new ArrayList<EPBlogComment>();
        if (cursor.moveToFirst()) {
            do {
                EPBlogComment epBlogComment = new EPBlogComment();
                int itr = 0;
                epBlogComment.primaryKey = cursor.getInt(itr++);
                epBlogComment.identifier = cursor.getString(itr++);
                epBlogComment.message = cursor.getString(itr++);
                if (!cursor.isNull(itr)) {
                    epBlogComment.created = new Date(cursor.getLong(itr));
                }
                itr++;
                epBlogComment.personPK = cursor.getInt(itr++);
                epBlogComment.blogPostPK = cursor.getInt(itr++);

                epBlogComments.add(epBlogComment);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return epBlogComments;
    }

    /**
     * @param blogCommentID
     * @return blogPostcomment object for the given identifier
     */
    public EPBlogComment getBlogCommentForIdentifier(String blogCommentID) {
        EPBlogComment epBlogComment = null;
        if (blogCommentID == null || blogCommentID.length() == 0) {
            return null;
        }
        ArrayList<EPBlogComment> epBlogComments = getAllBlogCommentsWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(blogCommentID));
        if (epBlogComments.size() > 0) {
            epBlogComment = epBlogComments.get(0);
        }
        return epBlogComment;
    }

    /**
     * @param primaryKey
     * @return blog post comment object for the given primary key
     */
    public EPBlogComment getBlogCommentForPK(int primaryKey) {
        EPBlogComment epBlogComment = null;
        // Keys of zero or less return null without a query, as in getBlogPostForPK.
        if (primaryKey <= 0) {
            return null;
        }
        ArrayList<EPBlogComment> epBlogComments = getAllBlogCommentsWithWhereClause("Z_PK = '" + primaryKey + "'");
        if (epBlogComments.size() > 0) {
            epBlogComment = epBlogComments.get(0);
        }
        return epBlogComment;
    }

    /**
     * @param epBlogPost
     * @return array of blog post comments for the given post
     */
    public ArrayList<EPBlogComment> getAllBlogCommentsForBlogPost(EPBlogPost epBlogPost) {
        ArrayList<EPBlogComment> epBlogComments = null;
        if (epBlogPost == null) {
            return null;
        }
        // An empty result becomes null, the same as in the other lookups that take a parent
        // object.
        epBlogComments = getAllBlogCommentsWithWhereClause("ZBLOGPOST = '" + epBlogPost.primaryKey + "'");
        if (epBlogComments.size() <= 0) {
            epBlogComments = null;
        }
        return epBlogComments;
    }

    private ContentValues contentValuesForBlogComment(EPBlogComment epBlogComment) {
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", epBlogComment.identifier);
        values.put("ZMESSAGE", epBlogComment.message);
        if (epBlogComment.created != null) {
            values.put("ZCREATED", epBlogComment.created.getTime());
        } else {
            values.putNull("ZCREATED");
        }
        values.put("ZAUTHOR", epBlogComment.personPK);
        // blogPostPK goes into ZBLOGPOST, the column getAllBlogCommentsForBlogPost filters on.
        values.put("ZBLOGPOST", epBlogComment.blogPostPK);
        return values;
    }

    public void insertBlogComment(EPBlogComment epBlogComment) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = contentValuesForBlogComment(epBlogComment);
        long insert = db.insert("ZEPBLOGCOMMENT", null, values);
        if (insert == -1) {
            EPLog.e(TAG, "Error in inserting EPBlogComment");
        }
    }

    public void updateBlogComment(EPBlogComment epBlogComment) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = contentValuesForBlogComment(epBlogComment);

        int update = db.update("ZEPBLOGCOMMENT", values, "Z_PK = '" + epBlogComment.primaryKey + "'", null);
        if (update == -1) {
            EPLog.e(TAG,"Error in updating EPBlogComment");
        }
    }


    /*********************************************************/
    /* EPSubmission CRUD operations */

    /**
     * getter method for EPSubmission
     */

    /**
     * @param whereClause
     * @return array of submission objects for the given condition
     */
    protected ArrayList<EPSubmission> getAllSubmissionsWithWhereClause(String whereClause) {
        SQLiteDatabase db = getReadableDatabase();

        // Nineteen columns are read by position, 0 to 18. ZSUBMITTEDDATE is index 12, ZJSDATE 15
        // and ZASSIGNMENT 18. Any change to this list must be mirrored in the reads below.
        String query = "SELECT Z_PK, ZIDENTIFIER, ZSYNCEDTOCANVAS, ZASSIGNMENTID, ZCONTENT, ZERRORMESSAGE, ZERRORSTATUS, ZSECTIONID, ZPERSONID, ZNUMTRIES, ZSTATUS, ZSUBMISSIONTYPE, ZSUBMITTEDDATE, ZTITLE, ZSECTIONTITLE, ZJSDATE, ZCONTENT_TYPE, ZSUBMISSIONURL, ZASSIGNMENT FROM ZEPSUBMISSION";
        if (whereClause != null) {
            query = query + " WHERE " + whereClause;
        }
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<EPSubmission> epSubmissions = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                EPSubmission epSubmission = new EPSubmission();
                int itr = 0;
                epSubmission.primaryKey = cursor.getInt(itr++);
                epSubmission.identifier = cursor.getString(itr++);
                // Stored as an integer flag, where any value above 0 means true.
                int syncedToCanvas = cursor.getInt(itr++);
                if(syncedToCanvas > 0){
                    epSubmission.syncedToCanvas = true;
                }
                else{
                    epSubmission.syncedToCanvas = false;
                }
                // assignmentID is a separate stored value. The link used by
                // getAllSubmissionsForAssignment is ZASSIGNMENT at index 18.
                epSubmission.assignmentID = cursor.getInt(itr++);
                epSubmission.content = cursor.getString(itr++);
                epSubmission.errorMessage = cursor.getString(itr++);
                epSubmission.errorStatus = cursor.getString(itr++);
                epSubmission.sectionID = cursor.getInt(itr++);
                epSubmission.personID = cursor.getString(itr++);
                epSubmission.numTries = cursor.getInt(itr++);
                epSubmission.status = cursor.getString(itr++);
                epSubmission.submissiontype = cursor.getString(itr++);
                // Both dates are stored as epoch milliseconds. A NULL leaves the field unset but
                // still advances the index.
                if (!cursor.isNull(itr)) {
                    epSubmission.submittedDate = new Date(cursor.getLong(itr));
                }
                itr++;
                epSubmission.title = cursor.getString(itr++);
                epSubmission.sectionTitle = cursor.getString(itr++);
                if (!cursor.isNull(itr)) {
                    epSubmission.jsDate = new Date(cursor.getLong(itr));
                }
                itr++;
                epSubmission.content_type = cursor.getString(itr++);
                epSubmission.submissionUrl = cursor.getString(itr++);
                epSubmission.assignmentPK = cursor.getInt(itr++);

                epSubmissions.add(epSubmission);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return epSubmissions;
    }

    /**
     * @param epAssignment
     * @return array of submission objects for the given assignment object
     */
    public ArrayList<EPSubmission> getAllSubmissionsForAssignment(EPAssignment epAssignment) {
        ArrayList<EPSubmission> epSubmissions = null;
        if (epAssignment == null) {
            return null;
        }
        // Filters on the assignment's local primary key in ZASSIGNMENT, not on ZASSIGNMENTID. An
        // empty result becomes null.
        epSubmissions = getAllSubmissionsWithWhereClause("ZASSIGNMENT = '" + epAssignment.primaryKey + "'");
        if (epSubmissions.size() <= 0) {
            epSubmissions = null;
        }
        return epSubmissions;
    }


    /**
     * @param submissionID
     * @return submission object for the given identifier
     */
    public EPSubmission getSubmissionForIdentifier(String submissionID) {
        EPSubmission epSubmission = null;
        if (submissionID == null || submissionID.length() == 0) {
            return null;
        }
        // A null or empty identifier has already returned null. Otherwise the value is escaped as
        // in the other identifier lookups, and only the first match is kept.
        ArrayList<EPSubmission> epSubmissions = getAllSubmissionsWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(submissionID));
        if (epSubmissions.size() > 0) {
            epSubmission = epSubmissions.get(0);
        }
        return epSubmission;
    }

}
