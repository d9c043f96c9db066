package com.qualcomm.qlearn.helper;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.qualcomm.qlearn.objectmodel.EPBlogComment;
import com.qualcomm.qlearn.objectmodel.EPBlogPost;
import com.qualcomm.qlearn.objectmodel.EPCanvasGroup;
import com.qualcomm.qlearn.objectmodel.EPDiscussion;
import com.qualcomm.qlearn.objectmodel.EPDiscussionAnswer;
import com.qualcomm.qlearn.objectmodel.EPDiscussionComment;
import com.qualcomm.qlearn.objectmodel.EPDraft;
import com.qualcomm.qlearn.objectmodel.EPMediaFile;
import com.qualcomm.qlearn.objectmodel.EPPeerReviewSubmission;
import com.qualcomm.qlearn.objectmodel.EPServerDraft;
import com.qualcomm.qlearn.objectmodel.EPStudyGroup;
import com.qualcomm.qlearn.objectmodel.EPSubmission;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Maps the object model classes to their Z-prefixed tables. Each entity has a reader that takes a
 * raw WHERE clause, lookups by identifier or by Z_PK, and one ContentValues builder shared by
 * insert and update, so both write the same columns.
 */
public class EPDBHelper extends SQLiteOpenHelper {

	private static final String TAG = EPDBHelper.class.getSimpleName();

	// ========= Draft Methods =========

	public void insertDraft(EPDraft epDraft) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForDraft(epDraft);

		// insert returns -1 on failure. The failure is only logged, and the caller gets no result
		// or exception.
		long result = database.insert("ZEPDRAFT", null, contentValues);
		if (result == -1) {
			EPLog.e(TAG, "Error in inserting EPDraft");
		}
	}

	/**
	 * Z_PK is never put here, so an insert never takes the key from the object and an update never
	 * changes it.
	 */
	private ContentValues contentValuesForDraft(EPDraft epDraft) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("ZIDENTIFIER", epDraft.identifier);
		contentValues.put("ZDRAFTID", epDraft.draftID);
		contentValues.put("ZTITLE", epDraft.title);
		contentValues.put("ZMESSAGE", epDraft.message);
		// The Boolean is stored as 0 or 1. A null submitted flag counts as not submitted and is
		// stored as 0, not NULL.
		int submitted = 0;
		if (epDraft.submitted != null && epDraft.submitted)
			submitted = 1;
		contentValues.put("ZSUBMITTED", submitted);
		contentValues.put("ZPERSONID", epDraft.personID);

		// Dates are stored as milliseconds since the epoch. A missing date stays NULL so the
		// reader can tell it apart from a real value.
		if (epDraft.draftDate != null) {
			contentValues.put("ZDRAFTDATE", epDraft.draftDate.getTime());
		} else {
			contentValues.putNull("ZDRAFTDATE");
		}

		return contentValues;
	}

	public void updateDraft(EPDraft epDraft) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForDraft(epDraft);

		int result = database.update("ZEPDRAFT", contentValues, "Z_PK = '" + epDraft.primaryKey + "'", null);
		if (result == -1) {
			EPLog.e(TAG, "Error in updating EPDraft");
		}
	}

	public void deleteDraft(EPDraft epDraft) {
		SQLiteDatabase database = getWritableDatabase();

		// delete
		int result = database.delete("ZEPDRAFT", "Z_PK = '" + epDraft.primaryKey + "'", null);
		if (result != -1)
			EPLog.v(TAG, "EPDraft is deleted");
		else
			EPLog.w(TAG, "Error in deleting EPDraft");
	}

	// ========= Server Draft Methods =========

	protected ArrayList<EPServerDraft> getAllServerDraftWithWhereClause(String whereClause) {
		SQLiteDatabase database = getReadableDatabase();

		String query = "SELECT Z_PK, ZIDENTIFIER, ZTITLE, ZMESSAGE, ZDRAFTDATE, ZPERSONID, ZTYPE, ZTYPEID, ZSUBTYPE, ZSUBTYPEID"
				+ " FROM ZEPSERVERDRAFT";
		// The clause is appended verbatim, and null returns every row. Callers must escape any
		// text they embed, as the identifier lookups do by doubling single quotes.
		if (whereClause != null)
			query = query + " WHERE " + whereClause;
		Cursor cursor = database.rawQuery(query, null);

		ArrayList<EPServerDraft> serverDrafts = new ArrayList<EPServerDraft>();
		// moveToFirst is false on an empty result, so this returns an empty list, never null.
		if (cursor.moveToFirst()) {
			do {
				EPServerDraft serverDraft = new EPServerDraft();
				// Cursor indexes follow the column order of the SELECT above. Adding or reordering
				// a column means renumbering every read below it.
				serverDraft.primaryKey = cursor.getInt(0);
				serverDraft.identifier = cursor.getString(1);
				serverDraft.title = cursor.getString(2);
				serverDraft.message = cursor.getString(3);
				// The NULL check keeps an unset date as null. A NULL read with getLong would come
				// back as 0 and turn into a date at the epoch.
				if (!cursor.isNull(4))
					serverDraft.draftDate = new Date(cursor.getLong(4));
				serverDraft.personID = cursor.getString(5);
				serverDraft.type = cursor.getString(6);
				serverDraft.typeID = cursor.getString(7);
				serverDraft.subtype = cursor.getString(8);
				serverDraft.subtypeID = cursor.getString(9);

				serverDrafts.add(serverDraft);
			} while (cursor.moveToNext());
		}
		// The cursor is closed only after every row is copied into objects, and nothing refers to
		// it afterwards.
		cursor.close();

		return serverDrafts;
	}

	/**
	 * A null or empty identifier returns null without touching the database.
	 */
	public EPServerDraft getServerDraftForIdentifier(String identifier) {
		if (identifier == null || identifier.length() == 0)
			return null;

		EPServerDraft serverDraft = null;
		// quotes are doubled so the value stays inside the SQL string literal
		ArrayList<EPServerDraft> serverDrafts = getAllServerDraftWithWhereClause("ZIDENTIFIER = '" + identifier.replace("'", "''")
				+ "'");
		// With several matching rows, the first one the cursor returns wins. There is no ORDER BY,
		// so which row that is has no set order.
		if (serverDrafts.size() > 0)
			serverDraft = serverDrafts.get(0);

		return serverDraft;
	}

	/**
	 * Returns null both when either argument is null or empty and when nothing matches, never an
	 * empty list.
	 */
	public ArrayList<EPServerDraft> getServerDraftsForSubtypeIDAndPersonID(String subtypeID, String personID) {
		if (subtypeID == null || subtypeID.length() == 0 || personID == null || personID.length() == 0)
			return null;

		ArrayList<EPServerDraft> serverDrafts = null;
		serverDrafts = getAllServerDraftWithWhereClause("ZSUBTYPEID = '" + subtypeID.replace("'", "''") + "' AND ZPERSONID"
				+ " = '" + personID.replace("'", "''") + "'");
		if (serverDrafts.size() <= 0)
			serverDrafts = null;

		return serverDrafts;
	}

	/**
	 * Every column is always present, so updateServerDraft overwrites all of them. A field left
	 * null on the object becomes NULL in the row.
	 */
	private ContentValues contentValuesForServerDraft(EPServerDraft epServerDraft) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("ZIDENTIFIER", epServerDraft.identifier);
		contentValues.put("ZTITLE", epServerDraft.title);
		if (epServerDraft.message != null)
			contentValues.put("ZMESSAGE", epServerDraft.message);
		else
			contentValues.putNull("ZMESSAGE");
		if (epServerDraft.draftDate != null)
			contentValues.put("ZDRAFTDATE", epServerDraft.draftDate.getTime());
		else
			contentValues.putNull("ZDRAFTDATE");
		contentValues.put("ZPERSONID", epServerDraft.personID);
		contentValues.put("ZTYPE", epServerDraft.type);
		contentValues.put("ZTYPEID", epServerDraft.typeID);
		contentValues.put("ZSUBTYPE", epServerDraft.subtype);
		contentValues.put("ZSUBTYPEID", epServerDraft.subtypeID);

		return contentValues;
	}

	public void insertServerDraft(EPServerDraft epServerDraft) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForServerDraft(epServerDraft);

		long result = database.insert("ZEPSERVERDRAFT", null, contentValues);
		if (result == -1) {
			EPLog.e(TAG, "Error in inserting EPServerDraft");
		}
	}

	public void updateServerDraft(EPServerDraft epServerDraft) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForServerDraft(epServerDraft);

		int result = database.update("ZEPSERVERDRAFT", contentValues, "Z_PK = '" + epServerDraft.primaryKey + "'", null);
		if (result == -1) {
			EPLog.e(TAG, "Error in updating EPServerDraft");
		}
	}

	// ========= Media File Methods ========

	protected ArrayList<EPMediaFile> getAllMediaFilesWithWhereClause(String whereClause) {
		SQLiteDatabase database = getReadableDatabase();

		String query = "SELECT Z_PK, ZIDENTIFIER, "
				+ "ZDOWNLOADURL, ZSTREAMURL, ZTHUMBNAIL, ZTYPE, ZORDER, ZBLOGCOMMENT, "
				+ "ZBLOGPOST, ZDISCUSSION, ZDISCUSSIONANSWER, ZDISCUSSIONCOMMENT, ZPEERREVIEWSUBMISSION"
				+ ", ZSUBMISSION FROM ZEPMEDIAFILE";
		if (whereClause != null)
			query = query + " WHERE " + whereClause;
		Cursor cursor = database.rawQuery(query, null);

		ArrayList<EPMediaFile> mediaFiles = new ArrayList<EPMediaFile>();
		if (cursor.moveToFirst()) {
			do {
				EPMediaFile mediaFile = new EPMediaFile();
				mediaFile.primaryKey = cursor.getInt(0);
				mediaFile.identifier = cursor.getString(1);
				mediaFile.downloadURL = cursor.getString(2);
				mediaFile.streamURL = cursor.getString(3);
				mediaFile.thumbnail = cursor.getString(4);
				mediaFile.type = cursor.getString(5);
				mediaFile.order = cursor.getInt(6);
				mediaFile.blogCommentPK = cursor.getInt(7);
				mediaFile.blogPostPK = cursor.getInt(8);
				mediaFile.discussionPK = cursor.getInt(9);
				mediaFile.discussionAnswerPK = cursor.getInt(10);
				mediaFile.discussionCommentPK = cursor.getInt(11);
				mediaFile.peerReviewSubmissionPK = cursor.getInt(12);
				mediaFile.submissionPK = cursor.getInt(13);

				mediaFiles.add(mediaFile);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return mediaFiles;
	}

	/**
	 * Returns null for a null owner and also when no media file matches. Callers cannot get an
	 * empty list from this or the other owner lookups.
	 */
	public ArrayList<EPMediaFile> getAllMediaFilesForDiscussion(EPDiscussion discussion) {
		ArrayList<EPMediaFile> mediaFiles;

		if (discussion == null)
			mediaFiles = null;
		else {
			// The owner's primary key goes into the clause as a quoted literal, so no escaping is
			// done here.
			mediaFiles = getAllMediaFilesWithWhereClause("ZDISCUSSION = '" + discussion.primaryKey
					+ "'");
			if (mediaFiles.size() <= 0)
				mediaFiles = null;
		}

		return mediaFiles;
	}

	public ArrayList<EPMediaFile> getAllMediaFilesForDiscussionAnswer(EPDiscussionAnswer discussionAnswer) {
		ArrayList<EPMediaFile> mediaFiles;

		if (discussionAnswer == null)
			mediaFiles = null;
		else {
			mediaFiles = getAllMediaFilesWithWhereClause("ZDISCUSSIONANSWER = '" + discussionAnswer.primaryKey
					+ "'");
			if (mediaFiles.size() <= 0)
				mediaFiles = null;
		}

		return mediaFiles;
	}

	public ArrayList<EPMediaFile> getAllMediaFilesForDiscussionComment(EPDiscussionComment discussionComment) {
		ArrayList<EPMediaFile> mediaFiles;

		if (discussionComment == null)
			mediaFiles = null;
		else {
			mediaFiles = getAllMediaFilesWithWhereClause("ZDISCUSSIONCOMMENT = '" + discussionComment.primaryKey
					+ "'");
			if (mediaFiles.size() <= 0)
				mediaFiles = null;
		}

		return mediaFiles;
	}

	public ArrayList<EPMediaFile> getAllMediaFilesForBlogPost(EPBlogPost blogPost) {
		ArrayList<EPMediaFile> mediaFiles;

		if (blogPost == null)
			mediaFiles = null;
		else {
			mediaFiles = getAllMediaFilesWithWhereClause("ZBLOGPOST = '" + blogPost.primaryKey
					+ "'");
			if (mediaFiles.size() <= 0)
				mediaFiles = null;
		}

		return mediaFiles;
	}

	public ArrayList<EPMediaFile> getAllMediaFilesForBlogComment(EPBlogComment blogComment) {
		ArrayList<EPMediaFile> mediaFiles;

		if (blogComment == null)
			mediaFiles = null;
		else {
			mediaFiles = getAllMediaFilesWithWhereClause("ZBLOGCOMMENT = '" + blogComment.primaryKey
					+ "'");
			if (mediaFiles.size() <= 0)
				mediaFiles = null;
		}

		return mediaFiles;
	}

	public ArrayList<EPMediaFile> getAllMediaFilesForPeerReviewSubmission(EPPeerReviewSubmission peerReviewSubmission) {
		ArrayList<EPMediaFile> mediaFiles;

		if (peerReviewSubmission == null)
			mediaFiles = null;
		else {
			mediaFiles = getAllMediaFilesWithWhereClause("ZPEERREVIEWSUBMISSION = '" + peerReviewSubmission.primaryKey
					+ "'");
			if (mediaFiles.size() <= 0)
				mediaFiles = null;
		}

		return mediaFiles;
	}

	public ArrayList<EPMediaFile> getAllMediaFilesForSubmission(EPSubmission submission) {
		ArrayList<EPMediaFile> mediaFiles;

		if (submission == null)
			mediaFiles = null;
		else {
			mediaFiles = getAllMediaFilesWithWhereClause("ZSUBMISSION = '" + submission.primaryKey
					+ "'");
			if (mediaFiles.size() <= 0)
				mediaFiles = null;
		}

		return mediaFiles;
	}

	/**
	 * A null or empty identifier returns null without a query. Quotes are doubled so the value
	 * stays inside the SQL string literal.
	 */
	public EPMediaFile getMediaFileForIdentifier(String identifier) {
		if (identifier == null || identifier.length() == 0)
			return null;

		EPMediaFile mediaFile = null;
		ArrayList<EPMediaFile> mediaFiles = getAllMediaFilesWithWhereClause("ZIDENTIFIER = '" + identifier.replace("'", "''")
				+ "'");
		if (mediaFiles.size() > 0)
			mediaFile = mediaFiles.get(0);

		return mediaFile;
	}

	/**
	 * Returns null when no row has this key.
	 */
	public EPMediaFile getMediaFileForPK(int pk) {
		EPMediaFile mediaFile = null;
		ArrayList<EPMediaFile> mediaFiles = getAllMediaFilesWithWhereClause("Z_PK = '" + pk
				+ "'");
		if (mediaFiles.size() > 0)
			mediaFile = mediaFiles.get(0);

		return mediaFile;
	}

	/**
	 * All owner key columns are written every time, so an update rewrites every owner link from
	 * the object's fields.
	 */
	private ContentValues contentValuesForMediaFile(EPMediaFile mediaFile) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("ZIDENTIFIER", mediaFile.identifier);
		contentValues.put("ZDOWNLOADURL", mediaFile.downloadURL);
		contentValues.put("ZSTREAMURL", mediaFile.streamURL);
		contentValues.put("ZTHUMBNAIL", mediaFile.thumbnail);
		contentValues.put("ZTYPE", mediaFile.type);
		contentValues.put("ZORDER", mediaFile.order);
		contentValues.put("ZBLOGCOMMENT", mediaFile.blogCommentPK);
		contentValues.put("ZBLOGPOST", mediaFile.blogPostPK);
		contentValues.put("ZDISCUSSION", mediaFile.discussionPK);
		contentValues.put("ZDISCUSSIONANSWER", mediaFile.discussionAnswerPK);
		contentValues.put("ZDISCUSSIONCOMMENT", mediaFile.discussionCommentPK);
		contentValues.put("ZPEERREVIEWSUBMISSION", mediaFile.peerReviewSubmissionPK);
		contentValues.put("ZSUBMISSION", mediaFile.submissionPK);

		return contentValues;
	}

	public void insertMediaFile(EPMediaFile mediaFile) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForMediaFile(mediaFile);

		long result = database.insert("ZEPMEDIAFILE", null, contentValues);
		if (result == -1) {
			EPLog.e(TAG, "Error in inserting EPMediaFile");
		}
	}

	public void updateMediaFile(EPMediaFile mediaFile) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForMediaFile(mediaFile);

		int result = database.update("ZEPMEDIAFILE", contentValues, "Z_PK = '" + mediaFile.primaryKey + "'", null);
		if (result == -1) {
			EPLog.e(TAG, "Error in updating EPMediaFile");
		}
	}

	public void deleteMediaFile(EPMediaFile mediaFile) {
		SQLiteDatabase database = getWritableDatabase();

		// delete
		int result = database.delete("ZEPMEDIAFILE", "Z_PK = '" + mediaFile.primaryKey + "'", null);
		if (result != -1)
			EPLog.v(TAG, "EPMediaFile is deleted");
		else
			EPLog.w(TAG, "Error in deleting EPMediaFile");
	}

	// ========= Study Group Methods ========

	protected List<EPStudyGroup> getAllStudyGroupsWithWhereClause(String whereClause) {
		SQLiteDatabase database = getWritableDatabase();

		String query = "SELECT Z_PK, ZIDENTIFIER, "
				+ "ZASSIGNMENTDESCRIPTION, ZASSIGNMENTDUEDATE, ZASSIGNMENTID, ZASSIGNMENTTITLE, ZCANVASGROUP, "
				+ "ZCANVASGROUPCATEGORYID, ZSECTIONTITLE, ZWEEKNUMBER, ZADOBECONNECT FROM ZEPSTUDYGROUP";
		if (whereClause != null)
			query = query + " WHERE " + whereClause;
		Cursor cursor = database.rawQuery(query, null);

		ArrayList<EPStudyGroup> studyGroups = new ArrayList<EPStudyGroup>();
		if (cursor.moveToFirst()) {
			do {
				EPStudyGroup studyGroup = new EPStudyGroup();
				studyGroup.primaryKey = cursor.getInt(0);
				studyGroup.identifier = cursor.getString(1);
				studyGroup.assignmentDescription = cursor.getString(2);
				// Same NULL handling as the draft date, so an absent due date stays null instead
				// of becoming the epoch.
				if (!cursor.isNull(3))
					studyGroup.assignmentDueDate = new Date(cursor.getLong(3));
				studyGroup.assignmentID = cursor.getInt(4);
				studyGroup.assignmentTitle = cursor.getString(5);
				// ZCANVASGROUP holds the Z_PK of the owning row in ZEPCANVASGROUP.
				// getStudyGroupsForCanvasGroup filters on it.
				studyGroup.canvasGroupPK = cursor.getInt(6);
				studyGroup.canvasGroupCategoryID = cursor.getInt(7);
				studyGroup.sectionTitle = cursor.getString(8);
				studyGroup.weekNumber = cursor.getInt(9);
				studyGroup.adobeConnect = cursor.getString(10);

				studyGroups.add(studyGroup);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return studyGroups;
	}

	public EPStudyGroup getStudyGroupForIdentifier(String identifier) {
		if (identifier == null || identifier.length() == 0)
			return null;

		EPStudyGroup studyGroup = null;
		List<EPStudyGroup> studyGroups = getAllStudyGroupsWithWhereClause("ZIDENTIFIER = '" + identifier.replace("'", "''")
				+ "'");
		if (studyGroups.size() > 0)
			studyGroup = studyGroups.get(0);

		return studyGroup;
	}

	public EPStudyGroup getStudyGroupForPK(int pk) {
		EPStudyGroup studyGroup = null;
		List<EPStudyGroup> studyGroups = getAllStudyGroupsWithWhereClause("Z_PK = '" + pk
				+ "'");
		if (studyGroups.size() > 0)
			studyGroup = studyGroups.get(0);

		return studyGroup;
	}

	/**
	 * As with the other builders, Z_PK is left out, and a null due date is written as NULL so
	 * updates clear it.
	 */
	private ContentValues contentValuesForStudyGroup(EPStudyGroup studyGroup) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("ZIDENTIFIER", studyGroup.identifier);
		contentValues.put("ZASSIGNMENTDESCRIPTION", studyGroup.assignmentDescription);
		if (studyGroup.assignmentDueDate != null)
			contentValues.put("ZASSIGNMENTDUEDATE", studyGroup.assignmentDueDate.getTime());
		else
			contentValues.putNull("ZASSIGNMENTDUEDATE");
		contentValues.put("ZASSIGNMENTID", studyGroup.assignmentID);
		contentValues.put("ZASSIGNMENTTITLE", studyGroup.assignmentTitle);
		contentValues.put("ZCANVASGROUP", studyGroup.canvasGroupPK);
		contentValues.put("ZCANVASGROUPCATEGORYID", studyGroup.canvasGroupCategoryID);
		contentValues.put("ZSECTIONTITLE", studyGroup.sectionTitle);
		contentValues.put("ZWEEKNUMBER", studyGroup.weekNumber);
		contentValues.put("ZADOBECONNECT", studyGroup.adobeConnect);

		return contentValues;
	}

	public void insertStudyGroup(EPStudyGroup studyGroup) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForStudyGroup(studyGroup);

		long result = database.insert("ZEPSTUDYGROUP", null, contentValues);
		if (result == -1) {
			EPLog.e(TAG, "Error in inserting EPStudyGroup");
		}
	}

	public void updateStudyGroup(EPStudyGroup studyGroup) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForStudyGroup(studyGroup);

		int result = database.update("ZEPSTUDYGROUP", contentValues, "Z_PK = '" + studyGroup.primaryKey + "'", null);
		if (result == -1) {
			EPLog.e(TAG, "Error in updating EPStudyGroup");
		}
	}

	/**
	 * Returns null only for a null canvas group. When nothing matches it returns an empty list,
	 * unlike the media file lookups.
	 */
	public List<EPStudyGroup> getStudyGroupsForCanvasGroup(EPCanvasGroup canvasGroup) {
		List<EPStudyGroup> studyGroups;

		if (canvasGroup == null)
			studyGroups = null;
		else {
			studyGroups = getAllStudyGroupsWithWhereClause("ZCANVASGROUP = '" + canvasGroup.primaryKey + "'");
		}

		return studyGroups;
	}

	// ========= Canvas Group Methods ========

	protected List<EPCanvasGroup> getAllCanvasGroupsWithWhereClause(String whereClause) {
		SQLiteDatabase database = getWritableDatabase();

		String query = "SELECT Z_PK, ZIDENTIFIER FROM ZEPCANVASGROUP";
		if (whereClause != null)
			query = query + " WHERE " + whereClause;
		Cursor cursor = database.rawQuery(query, null);

		ArrayList<EPCanvasGroup> canvasGroups = new ArrayList<EPCanvasGroup>();
		if (cursor.moveToFirst()) {
			do {
				EPCanvasGroup canvasGroup = new EPCanvasGroup();
				canvasGroup.primaryKey = cursor.getInt(0);
				// Here the identifier is an integer column read with getInt, unlike the text
				// identifiers of the other entities.
				canvasGroup.identifier = cursor.getInt(1);

				canvasGroups.add(canvasGroup);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return canvasGroups;
	}

	/**
	 * The identifier is an Integer, so it is concatenated directly with no quote escaping.
	 */
	public EPCanvasGroup getCanvasGroupForIdentifier(Integer identifier) {
		EPCanvasGroup canvasGroup = null;
		List<EPCanvasGroup> canvasGroups = getAllCanvasGroupsWithWhereClause("ZIDENTIFIER = '" + identifier
				+ "'");
		if (canvasGroups.size() > 0)
			canvasGroup = canvasGroups.get(0);

		return canvasGroup;
	}

	public EPCanvasGroup getCanvasGroupForPK(int pk) {
		EPCanvasGroup canvasGroup = null;
		List<EPCanvasGroup> canvasGroups = getAllCanvasGroupsWithWhereClause("Z_PK = '" + pk
				+ "'");
		if (canvasGroups.size() > 0)
			canvasGroup = canvasGroups.get(0);

		return canvasGroup;
	}

	/**
	 * The identifier is the only column written, so updateCanvasGroup can change nothing else.
	 */
	private ContentValues contentValuesForCanvasGroup(EPCanvasGroup canvasGroup) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("ZIDENTIFIER", canvasGroup.identifier);

		return contentValues;
	}

	public void insertCanvasGroup(EPCanvasGroup canvasGroup) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForCanvasGroup(canvasGroup);

		long result = database.insert("ZEPCANVASGROUP", null, contentValues);
		if (result == -1) {
			EPLog.e(TAG, "Error in inserting EPCanvasGroup");
		}
	}

	public void updateCanvasGroup(EPCanvasGroup canvasGroup) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForCanvasGroup(canvasGroup);

		int result = database.update("ZEPCANVASGROUP", contentValues, "Z_PK = '" + canvasGroup.primaryKey + "'", null);
		if (result == -1) {
			EPLog.e(TAG, "Error in updating EPCanvasGroup");
		}
	}

}
