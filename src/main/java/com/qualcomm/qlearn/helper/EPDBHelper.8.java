package com.qualcomm.qlearn.helper;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPDraft;
import com.qualcomm.qlearn.objectmodel.EPPeerReview;
import com.qualcomm.qlearn.objectmodel.EPPeerReviewSubmission;
import com.qualcomm.qlearn.objectmodel.EPRubric;
import com.qualcomm.qlearn.objectmodel.EPRubricRatings;
import com.qualcomm.qlearn.objectmodel.EPSubmission;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Maps rows of the submission, peer review, rubric, rubric rating and draft tables to their object
 * model classes and back. Each table gets the same set of methods: a reader that takes a raw WHERE
 * fragment, lookups by identifier or by Z_PK, a ContentValues builder, and insert and update.
 */
public class EPDBHelper extends SQLiteOpenHelper {

    private static final String TAG = EPDBHelper.class.getSimpleName();

    /**
     * Returns the first row whose Z_PK equals the quoted key, or null when none does.
     */
    public EPSubmission getSubmissionForPK(int primaryKey) {
        ArrayList<EPSubmission> allSubmissions =
                getAllSubmissionsWithWhereClause
                        ("Z_PK = '" + primaryKey +
                                "'");

        return allSubmissions.size() > 0 ?
                allSubmissions.get(0) : null;
    }

    /**
     * Z_PK is left out, so insert assigns it and update never changes it. Null dates are stored as
     * NULL and are not skipped.
     */
    private ContentValues contentValuesForSubmission(EPSubmission submission) {
        ContentValues cv = new ContentValues();

        cv.put("ZIDENTIFIER", submission.identifier);
        cv.put("ZSYNCEDTOCANVAS",
                submission.syncedToCanvas ? 1 : 0);
        cv.put("ZASSIGNMENTID", submission.assignmentID);
        cv.put("ZCONTENT", submission.content);
        cv.put("ZERRORMESSAGE", submission.errorMessage);
        cv.put("ZERRORSTATUS", submission.errorStatus);
        cv.put("ZSECTIONID", submission.sectionID);
        cv.put("ZPERSONID", submission.personID);
        cv.put("ZNUMTRIES", submission.numTries);
        cv.put("ZSTATUS", submission.status);
        cv.put("ZSUBMISSIONTYPE", submission.submissiontype);
        // Stored as milliseconds since the epoch; new Date(1500) becomes 1500.
        if (submission.submittedDate != null) {
            cv.put("ZSUBMITTEDDATE",
                    submission.submittedDate.getTime());
        } else {
            cv.putNull("ZSUBMITTEDDATE");
        }
        cv.put("ZTITLE", submission.title);
        cv.put("ZSECTIONTITLE", submission.sectionTitle);
        if (submission.jsDate != null) {
            cv.put("ZJSDATE", submission.jsDate.getTime());
        } else {
            cv.putNull("ZJSDATE");
        }
        cv.put("ZCONTENT_TYPE", submission.content_type);
        cv.put("ZSUBMISSIONURL", submission.submissionUrl);
        cv.put("ZASSIGNMENT", submission.assignmentPK);

        return cv;
    }

    /**
     * A failed insert (-1) is only logged. The new key is not copied back into
     * submission.primaryKey.
     */
    public void insertSubmission(EPSubmission submission) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = contentValuesForSubmission(submission);
        if (db.insert("ZEPSUBMISSION", null, cv) == -1) {
            EPLog.e(TAG, "Error in inserting EPSubmission");
        }
    }

    /**
     * The row is chosen by submission.primaryKey, e.g. Z_PK = '42'. Every mapped column is
     * overwritten, including with NULL for null fields.
     */
    public void updateSubmission(EPSubmission submission) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = contentValuesForSubmission(submission);
        if
                (db.update("ZEPSUBMISSION",
                cv, "Z_PK = '" + submission.primaryKey
                        + "'", null) == -1) {
            EPLog.e(TAG, "Error in updating EPSubmission");
        }
    }

    /**
     * The cursor indexes below follow the SELECT list position by position. Adding, removing or
     * reordering a column here means renumbering every getX call. ZNUMTRIES comes before ZPERSONID
     * in this list, so index 8 is the try count and index 9 is the person ID.
     */
    protected ArrayList<EPPeerReviewSubmission> getAllPeerReviewSubmissionsWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT Z_PK, " +
                "ZIDENTIFIER, " +
                "ZSYNCEDTOCANVAS, " +
                "ZASSIGNMENTID, " +
                "ZCONTENT, " +
                "ZERRORMESSAGE, " +
                "ZERRORSTATUS, " +
                "ZSECTIONID, " +
                "ZNUMTRIES, " +
                "ZPERSONID, " +
                "ZSTATUS, " +
                "ZSUBMISSIONTYPE, " +
                "ZSUBMITTEDDATE, " +
                "ZCONTENT_TYPE, " +
                "ZSUBMISSIONURL, " +
                "ZFILENAME, " +
                "ZASSIGNMENT " +
                "FROM ZEPPEERREVIEWSUBMISSION";
        // whereClause is appended verbatim, so any string value in it must already be escaped, as
        // the identifier lookups do with sqlEscapeString. A null clause selects the whole table.
        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<EPPeerReviewSubmission> data = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                EPPeerReviewSubmission sub = new EPPeerReviewSubmission();
                sub.primaryKey = cursor.getInt(0);
                sub.identifier = cursor.getString(1);
                // Booleans are stored as 1 or 0, and any positive value reads back as true.
                sub.syncedToCanvas = cursor.getInt(2) > 0;
                sub.assignmentID = cursor.getInt(3);
                sub.content = cursor.getString(4);
                sub.errorMessage = cursor.getString(5);
                sub.errorStatus = cursor.getString(6);
                sub.sectionID = cursor.getInt(7);
                sub.numTries = cursor.getInt(8);
                sub.personID = cursor.getString(9);
                sub.status = cursor.getString(10);
                sub.submissiontype = cursor.getString(11);
                // The isNull check keeps a NULL column from becoming a Date. Dates are stored as
                // milliseconds from getTime(), so new Date(1500) is written as 1500 and read back
                // as new Date(1500).
                if (!cursor.isNull(12)) {
                    sub.submittedDate =
                            new Date(cursor.getLong(12));
                }
                sub.content_type = cursor.getString(13);
                sub.submissionUrl = cursor.getString(14);
                sub.fileName = cursor.getString(15);
                sub.assignmentPK = cursor.getInt(16);
                data.add(sub);
            } while (cursor.moveToNext());
        }
        // The returned list is never null. It is empty when no row matches.
        cursor.close();
        return data;
    }

    /**
     * Returns null, not an empty list, both for a null assignment and when no rows match, so
     * callers must null-check. The match is on the assignment's primaryKey, not its assignmentID.
     */
    public ArrayList<EPPeerReviewSubmission>
    getAllPeerReviewSubmissionsForAssignment(EPAssignment
                                                     assignment) {
        ArrayList<EPPeerReviewSubmission> allSubmissions = null;

        if (assignment == null) {
            allSubmissions = null;
        } else {
            allSubmissions =
                    getAllPeerReviewSubmissionsWithWhereClause
                            ("ZASSIGNMENT = '" + assignment
                                    .primaryKey + "'");
            if (allSubmissions.size() <= 0) {
                allSubmissions = null;
            }
        }

        return allSubmissions;
    }

    /**
     * A null or empty identifier returns null without querying. If several rows share the
     * identifier, the first row returned wins, and without ORDER BY which row that is is not
     * fixed.
     */
    public EPPeerReviewSubmission
    getPeerReviewSubmissionForIdentifier(String
                                                 peerReviewSubmissionID) {

        EPPeerReviewSubmission studentSubmission = null;

        if (peerReviewSubmissionID == null ||
                peerReviewSubmissionID.length() == 0) {
            studentSubmission = null;
        } else {
            ArrayList<EPPeerReviewSubmission> allSubmissions =
                    getAllPeerReviewSubmissionsWithWhereClause
                            ("ZIDENTIFIER = " +
                                    DatabaseUtils.sqlEscapeString(peerReviewSubmissionID));
            if (allSubmissions.size() > 0) {
                studentSubmission = allSubmissions.get(0);
            }
        }

        return studentSubmission;
    }

    /**
     * The int key is wrapped in quotes, e.g. Z_PK = '42'. Being an int, it cannot carry SQL text.
     * Returns null when no row has that key.
     */
    public EPPeerReviewSubmission
    getPeerReviewSubmissionForPK(int primaryKey) {
        ArrayList<EPPeerReviewSubmission> allSubmissions =
                getAllPeerReviewSubmissionsWithWhereClause
                        ("Z_PK = '" + primaryKey +
                                "'");

        return allSubmissions.size() > 0 ?
                allSubmissions.get(0) : null;
    }

    /**
     * Z_PK is never put here, so insert lets the table assign the key and update never changes it.
     * Null dates and null strings become SQL NULL rather than being left out, so an update clears
     * a stored value whose field is null.
     */
    private ContentValues contentValuesForPeerReviewSubmission(EPPeerReviewSubmission
                                                                       submission) {
        ContentValues cv = new ContentValues();

        cv.put("ZIDENTIFIER", submission.identifier);
        cv.put("ZSYNCEDTOCANVAS",
                submission.syncedToCanvas ? 1 : 0);
        cv.put("ZASSIGNMENTID", submission.assignmentID);
        cv.put("ZCONTENT", submission.content);
        cv.put("ZERRORMESSAGE", submission.errorMessage);
        cv.put("ZERRORSTATUS", submission.errorStatus);
        cv.put("ZSECTIONID", submission.sectionID);
        cv.put("ZNUMTRIES", submission.numTries);
        cv.put("ZPERSONID", submission.personID);
        cv.put("ZSTATUS", submission.status);
        cv.put("ZSUBMISSIONTYPE", submission.submissiontype);
        if (submission.submittedDate != null) {
            cv.put("ZSUBMITTEDDATE",
                    submission.submittedDate.getTime());
        } else {
            cv.putNull("ZSUBMITTEDDATE");
        }
        cv.put("ZCONTENT_TYPE", submission.content_type);
        cv.put("ZSUBMISSIONURL", submission.submissionUrl);
        cv.put("ZFILENAME", submission.fileName);
        cv.put("ZASSIGNMENT", submission.assignmentPK);

        return cv;
    }

    /**
     * A failed insert (-1) is only logged. Nothing is thrown, and the new row's key is not written
     * back into submission.primaryKey.
     */
    public void insertPeerReviewSubmission(EPPeerReviewSubmission submission) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv =
                contentValuesForPeerReviewSubmission(submission);
        if (db.insert("ZEPPEERREVIEWSUBMISSION",
                null, cv) ==
                -1) {
            EPLog.e(TAG, "Error in inserting EPPeerReviewSubmission");
        }
    }

    /**
     * The row is chosen by submission.primaryKey, so that field must hold the row's Z_PK. Every
     * mapped column is overwritten, including with NULL for null fields.
     */
    public void updatePeerReviewSubmission(EPPeerReviewSubmission submission) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv =
                contentValuesForPeerReviewSubmission(submission);
        if
                (db.update("ZEPPEERREVIEWSUBMISSION",
                cv, "Z_PK = '" + submission.primaryKey
                        + "'", null) == -1) {
            EPLog.e(TAG, "Error in updating EPPeerReviewSubmission");
        }
    }

    /**
     * Indexes follow this SELECT list. ZSUBMISSION holds the Z_PK of the peer review submission
     * the review belongs to, and is read into submissionPK.
     */
    protected ArrayList<EPPeerReview> getAllPeerReviewsWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT Z_PK, " +
                "ZIDENTIFIER, ZIDID, ZASSIGNMENTID, ZCREATEDDATE, ZREVIEWERFIRSTNAME, ZREVIEWERLASTNAME, ZREVIEWERPERSONID, ZREVIEWEDPERSONID, ZREVIEWCONTENT, ZSUBMISSION FROM ZEPPEERREVIEW";
        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<EPPeerReview> data = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                EPPeerReview peerreview = new EPPeerReview();
                peerreview.primaryKey = cursor.getInt(0);
                peerreview.identifier = cursor.getString(1);
                peerreview.idid = cursor.getString(2);
                peerreview.assignmentID = cursor.getInt(3);
                // A NULL created date leaves created unset instead of building a Date.
                if (!cursor.isNull(4)) {
                    peerreview.created =
                            new Date(cursor.getLong(4));
                }
                peerreview.reviewerFirstName = cursor.getString(5);
                peerreview.reviewerLastName = cursor.getString(6);
                peerreview.reviewerPersonID = cursor.getString(7);
                peerreview.reviewedPersonID = cursor.getString(8);
                peerreview.reviewContent = cursor.getString(9);
                peerreview.submissionPK = cursor.getInt(10);
                data.add(peerreview);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    /**
     * Returns null for a null submission and also when it has no reviews, never an empty list.
     */
    public ArrayList<EPPeerReview>
    getAllPeerReviewsForPeerReviewSubmission(EPPeerReviewSubmission
                                                     submission) {
        ArrayList<EPPeerReview> allCommitteePeerReviews = null;

        if (submission == null) {
            allCommitteePeerReviews = null;
        } else {
            allCommitteePeerReviews =
                    getAllPeerReviewsWithWhereClause
                            ("ZSUBMISSION = '" + submission
                                    .primaryKey + "'");
            if (allCommitteePeerReviews.size() <= 0) {
                allCommitteePeerReviews = null;
            }
        }

        return allCommitteePeerReviews;
    }

    /**
     * A null or empty identifier returns null without querying. Otherwise the first matching row
     * is returned.
     */
    public EPPeerReview
    getPeerReviewForIdentifier(String
                                                    peerReviewID) {

        EPPeerReview peerreviewA = null;

        if (peerReviewID == null ||
                peerReviewID.length() == 0) {
            peerreviewA = null;
        } else {
            ArrayList<EPPeerReview> allComPeerReviews =
                    getAllPeerReviewsWithWhereClause
                            ("ZIDENTIFIER = " +
                                    DatabaseUtils.sqlEscapeString(peerReviewID));
            if (allComPeerReviews.size() > 0) {
                peerreviewA = allComPeerReviews.get(0);
            }
        }

        return peerreviewA;
    }

    public EPPeerReview getPeerReviewForPK(int primaryKey) {
        ArrayList<EPPeerReview> allPeerReviews =
                getAllPeerReviewsWithWhereClause
                        ("Z_PK = '" + primaryKey +
                                "'");

        return allPeerReviews.size() > 0 ?
                allPeerReviews.get(0) : null;
    }

    /**
     * Same rules as the submission builders: no Z_PK, and a null created date is stored as NULL.
     */
    private ContentValues contentValuesForPeerReview(EPPeerReview peerreview) {
        ContentValues cv = new ContentValues();

        cv.put("ZIDENTIFIER", peerreview.identifier);
        cv.put("ZIDID", peerreview.idid);
        cv.put("ZASSIGNMENTID", peerreview.assignmentID);
        if (peerreview.created != null) {
            cv.put("ZCREATEDDATE",
                    peerreview.created.getTime());
        } else {
            cv.putNull("ZCREATEDDATE");
        }
        cv.put("ZREVIEWERFIRSTNAME", peerreview.reviewerFirstName);
        cv.put("ZREVIEWERLASTNAME", peerreview.reviewerLastName);
        cv.put("ZREVIEWERPERSONID", peerreview.reviewerPersonID);
        cv.put("ZREVIEWEDPERSONID", peerreview.reviewedPersonID);
        cv.put("ZREVIEWCONTENT", peerreview.reviewContent);
        cv.put("ZSUBMISSION", peerreview.submissionPK);

        return cv;
    }

    /**
     * Failure is only logged; the assigned key is not copied back into peerreview.primaryKey.
     */
    public void insertPeerReview(EPPeerReview peerreview) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv =
                contentValuesForPeerReview(peerreview);
        if (db.insert("ZEPPEERREVIEW",
                null, cv) ==
                -1) {
            EPLog.e(TAG, "Error in inserting EPPeerReview");
        }
    }

    /**
     * Matches on peerreview.primaryKey and overwrites every mapped column.
     */
    public void updatePeerReview(EPPeerReview peerreview) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv =
                contentValuesForPeerReview(peerreview);
        if
                (db.update("ZEPPEERREVIEW",
                cv, "Z_PK = '" + peerreview.primaryKey
                        + "'", null) == -1) {
            EPLog.e(TAG, "Error in updating EPPeerReview");
        }
    }

    /**
     * ZPOINTS is read as a float. ZASSIGNMENT holds the owning assignment's Z_PK.
     */
    protected ArrayList<EPRubric> getAllRubricsWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT Z_PK, " +
                "ZIDENTIFIER, ZRUBRICDESCRIPTION, ZRUBRICLONGDESCRIPTION, ZORDER, ZPOINTS, ZASSIGNMENT FROM ZEPRUBRIC";
        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<EPRubric> data = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                EPRubric rubric = new EPRubric();
                rubric.primaryKey = cursor.getInt(0);
                rubric.identifier = cursor.getString(1);
                rubric.rubricDescription = cursor.getString(2);
                rubric.rubricLongDescription = cursor.getString(3);
                rubric.order = cursor.getInt(4);
                rubric.points = cursor.getFloat(5);
                rubric.assignmentPK = cursor.getInt(6);
                data.add(rubric);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    /**
     * Returns null for a null assignment or when nothing matches. There is no ORDER BY, so rubrics
     * are not sorted by ZORDER; callers that need that order must sort.
     */
    public ArrayList<EPRubric>
    getAllRubricForAssignment(EPAssignment
                                      assignment) {
        ArrayList<EPRubric> allRubrics = null;

        if (assignment == null) {
            allRubrics = null;
        } else {
            allRubrics =
                    getAllRubricsWithWhereClause
                            ("ZASSIGNMENT = '" + assignment
                                    .primaryKey + "'");
            if (allRubrics.size() <= 0) {
                allRubrics = null;
            }
        }

        return allRubrics;
    }

    /**
     * A null or empty identifier returns null without querying. Otherwise the first matching row
     * is returned.
     */
    public EPRubric
    getRubricForIdentifier(String RubricID) {

        EPRubric rubric = null;

        if (RubricID == null ||
                RubricID.length() == 0) {
            rubric = null;
        } else {
            ArrayList<EPRubric> allRubrics =
                    getAllRubricsWithWhereClause
                            ("ZIDENTIFIER = " +
                                    DatabaseUtils.sqlEscapeString(RubricID));
            if (allRubrics.size() > 0) {
                rubric = allRubrics.get(0);
            }
        }

        return rubric;
    }

    public EPRubric getRubricForPK(int primaryKey) {
        ArrayList<EPRubric> allRubrics =
                getAllRubricsWithWhereClause
                        ("Z_PK = '" + primaryKey +
                                "'");

        return allRubrics.size() > 0 ?
                allRubrics.get(0) : null;
    }

    /**
     * points is written as a float to match getFloat on read. Z_PK is left out so the table
     * assigns it.
     */
    private ContentValues contentValuesForRubric(EPRubric rubric) {
        ContentValues cv = new ContentValues();

        cv.put("ZIDENTIFIER", rubric.identifier);
        cv.put("ZRUBRICDESCRIPTION", rubric.rubricDescription);
        cv.put("ZRUBRICLONGDESCRIPTION",
                rubric.rubricLongDescription);
        cv.put("ZORDER", rubric.order);
        cv.put("ZPOINTS", rubric.points);
        cv.put("ZASSIGNMENT", rubric.assignmentPK);

        return cv;
    }

    /**
     * Failure is only logged; the new key is not copied back into the object.
     */
    public void insertRubric(EPRubric rubric) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv =
                contentValuesForRubric(rubric);
        if (db.insert("ZEPRUBRIC",
                null, cv) ==
                -1) {
            EPLog.e(TAG, "Error in inserting EPRubric");
        }
    }

    /**
     * Matches on rubric.primaryKey and overwrites every mapped column.
     */
    public void updateRubric(EPRubric rubric) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv =
                contentValuesForRubric(rubric);
        if
                (db.update("ZEPRUBRIC",
                cv, "Z_PK = '" + rubric.primaryKey
                        + "'", null) == -1) {
            EPLog.e(TAG, "Error in updating EPRubric");
        }
    }

    /**
     * ZRUBRIC holds the parent rubric's Z_PK, read into rubricPK.
     */
    protected ArrayList<EPRubricRatings> getAllRubricRatingsWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT Z_PK, " +
                "ZIDENTIFIER, ZRATINGSDESCRIPTION, ZPOINTS, ZRUBRIC FROM ZEPRUBRICRATINGS";
        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<EPRubricRatings> data = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                EPRubricRatings rubricRating = new EPRubricRatings();
                rubricRating.primaryKey = cursor.getInt(0);
                rubricRating.identifier = cursor.getString(1);
                rubricRating.ratingsDescription = cursor.getString(2);
                rubricRating.points = cursor.getFloat(3);
                rubricRating.rubricPK = cursor.getInt(4);
                data.add(rubricRating);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    /**
     * A null or empty identifier returns null without querying. Otherwise the first matching row
     * is returned.
     */
    public EPRubricRatings
    getRubricRatingsForIdentifier(String
                                                rubricRatingID) {

        EPRubricRatings rubricRatings = null;

        if (rubricRatingID == null ||
                rubricRatingID.length() == 0) {
            rubricRatings = null;
        } else {
            ArrayList<EPRubricRatings> allRubricRatings =
                    getAllRubricRatingsWithWhereClause
                            ("ZIDENTIFIER = " +
                                    DatabaseUtils.sqlEscapeString(rubricRatingID));
            if (allRubricRatings.size() > 0) {
                rubricRatings = allRubricRatings.get(0);
            }
        }

        return rubricRatings;
    }

    public EPRubricRatings getRubricRatingsForPK(int primaryKey) {
        ArrayList<EPRubricRatings> allRubricRatings = getAllRubricRatingsWithWhereClause
                ("Z_PK = '" + primaryKey +
                        "'");

        return allRubricRatings.size() > 0 ?
                allRubricRatings.get(0) : null;
    }

    private ContentValues contentValuesForRubricRatings(EPRubricRatings rubricRating) {
        ContentValues cv = new ContentValues();

        cv.put("ZIDENTIFIER", rubricRating.identifier);
        cv.put("ZRATINGSDESCRIPTION", rubricRating.ratingsDescription);
        cv.put("ZPOINTS", rubricRating.points);
        // rubricPK must be the parent rubric's Z_PK for the link to hold.
        cv.put("ZRUBRIC", rubricRating.rubricPK);

        return cv;
    }

    /**
     * Failure is only logged; the new key is not copied back into the object.
     */
    public void insertRubricRatings(EPRubricRatings rubricRating) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv =
                contentValuesForRubricRatings(rubricRating);
        if (db.insert("ZEPRUBRICRATINGS",
                null, cv) ==
                -1) {
            EPLog.e(TAG, "Error in inserting EPRubricRatings");
        }
    }

    /**
     * Matches on rubricRating.primaryKey and overwrites every mapped column.
     */
    public void updateRubricRatings(EPRubricRatings rubricRating) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv =
                contentValuesForRubricRatings(rubricRating);
        if
                (db.update("ZEPRUBRICRATINGS",
                cv, "Z_PK = '" + rubricRating.primaryKey
                        + "'", null) == -1) {
            EPLog.e(TAG, "Error in updating EPRubricRatings");
        }
    }

    /**
     * ZSUBMITTED is a 1/0 flag. A NULL ZDRAFTDATE leaves draftDate unset.
     */
    protected ArrayList<EPDraft> getAllDraftWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT Z_PK, " +
                "ZIDENTIFIER, ZDRAFTID, ZTITLE, ZMESSAGE, ZSUBMITTED, ZPERSONID, ZDRAFTDATE FROM ZEPDRAFT";
        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<EPDraft> data = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                EPDraft draft = new EPDraft();
                draft.primaryKey = cursor.getInt(0);
                draft.identifier = cursor.getString(1);
                draft.draftID = cursor.getString(2);
                draft.title = cursor.getString(3);
                draft.message = cursor.getString(4);
                draft.submitted = cursor.getInt(5) > 0;
                draft.personID = cursor.getString(6);
                if (!cursor.isNull(7)) {
                    draft.draftDate =
                            new Date(cursor.getLong(7));
                }
                data.add(draft);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    /**
     * A null or empty identifier returns null without querying. Otherwise the first matching row
     * is returned.
     */
    public EPDraft
    getDraftForIdentifier(String
                                                draftID) {

        EPDraft draft = null;

        if (draftID == null ||
                draftID.length() == 0) {
            draft = null;
        } else {
            ArrayList<EPDraft> allDrafts =
                    getAllDraftWithWhereClause
                            ("ZIDENTIFIER = " +
                                    DatabaseUtils.sqlEscapeString(draftID));
            if (allDrafts.size() > 0) {
                draft = allDrafts.get(0);
            }
        }

        return draft;
    }

    /**
     * Unlike the other list lookups, this returns an empty list, not null, when nothing matches.
     */
    public List<EPDraft> getAllDraftsForPersonID(String personID) {
        // a null person ID matches the literal 'null', as the plain concatenation did
        ArrayList<EPDraft> allDrafts = getAllDraftWithWhereClause
                ("ZPERSONID = " + DatabaseUtils.sqlEscapeString(String.valueOf(personID)));
        return allDrafts;
    }

    /**
     * Both values must be non-empty, or null is returned without querying. Both are escaped before
     * being placed in the clause.
     */
    public EPDraft
    getDraftForIdentifierAndPersonID(String
                                                draftID, String personID) {

        EPDraft draft = null;

        if (draftID == null || draftID.length() == 0
                || personID == null || personID.length() == 0) {
            draft = null;
        } else {
            ArrayList<EPDraft> allDrafts =
                    getAllDraftWithWhereClause
                            ("ZIDENTIFIER = " +
                                    DatabaseUtils.sqlEscapeString(draftID) + " AND " +
                                    "ZPERSONID = " + DatabaseUtils.sqlEscapeString(personID));
            if (allDrafts.size() > 0) {
                draft = allDrafts.get(0);
            }
        }

        return draft;
    }
}
