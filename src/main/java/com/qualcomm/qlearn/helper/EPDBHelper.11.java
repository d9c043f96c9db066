package com.qualcomm.qlearn.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualcomm.qlearn.NotificationType;
import com.qualcomm.qlearn.objectmodel.EPNotification;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPQuiz;
import com.qualcomm.qlearn.objectmodel.EPQuizQuestion;
import com.qualcomm.qlearn.objectmodel.EPSettingsWhatsNextFilter;
import com.qualcomm.qlearn.objectmodel.EPSupportCase;
import com.qualcomm.qlearn.objectmodel.EPSupportCaseComment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes SQLite tables whose columns carry a Z prefix. Each entity has a reader that
 * takes a raw WHERE clause, a ContentValues builder, and insert and update methods that only log
 * failures and never throw.
 */
public class EPDBHelper extends SQLiteOpenHelper
{
    public String DB_NAME;
    /**
     * Joined straight to DB_NAME when copying, so the path must end with a separator.
     */
    private String DB_PATH;
    public SQLiteDatabase database = null;

    private static final String TAG = EPDBHelper.class.getSimpleName();

    // Settings Whats Next Filters
    protected List<EPSettingsWhatsNextFilter> getAllSettingsWhatsNextFilterWithWhereClause(String whereClause)
    {
        // This local shadows the database field of the same name.
        SQLiteDatabase database = this.getReadableDatabase();

        // The reads below go by column index, so the order of this SELECT list must match getInt
        // and getString 0 to 4.
        String query = "SELECT Z_PK, ZCOMPACTVIEW, ZSELECTEDSECTIONIDS, ZSELECTEDTYPEMENUTITLES, ZSETTINGS " +
                "FROM ZEPSETTINGSWHATSNEXTFILTER";
        // The clause is appended as given, and null selects every row. It goes at the very end of
        // the query, so callers may add ORDER BY after their condition.
        if (whereClause != null)
            query += " WHERE " + whereClause;

        Cursor cursor = database.rawQuery(query, null);
        ArrayList<EPSettingsWhatsNextFilter> results = new ArrayList<EPSettingsWhatsNextFilter>();

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                EPSettingsWhatsNextFilter settings = new EPSettingsWhatsNextFilter();
                settings.primaryKey = cursor.getInt(0);
                // Booleans are stored as integers, and any positive value reads as true.
                settings.compactView = (cursor.getInt(1) > 0);
                settings.selectedSectionIDs = cursor.getString(2);
                settings.selectedTypeMenuTitles = cursor.getString(3);
                settings.settingsPK = cursor.getInt(4);

                // Adding EPSettingsWhatsNextFilter to list
                results.add(settings);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    public EPSettingsWhatsNextFilter getSettingsWhatsNextFilterForSettingPK(int settingsPK)
    {
        List<EPSettingsWhatsNextFilter> list = getAllSettingsWhatsNextFilterWithWhereClause("ZSETTINGS = '" + settingsPK + "'");
        // Only the first matching row is used. Returns null when there is none.
        return (list.size() > 0) ? list.get(0) : null;
    }

    public EPSettingsWhatsNextFilter getSettingsWhatsNextFilterForPK(int primaryKey)
    {
        List<EPSettingsWhatsNextFilter> list = getAllSettingsWhatsNextFilterWithWhereClause("Z_PK = '" + primaryKey + "'");
        return (list.size() > 0) ? list.get(0) : null;
    }

    private ContentValues contentValuesForSettingsWhatsNextFilter(EPSettingsWhatsNextFilter settings)
    {
        ContentValues values = new ContentValues();
        // Written as 1 or 0 to match the > 0 test used when reading.
        values.put("ZCOMPACTVIEW", settings.compactView? 1 : 0);
        values.put("ZSELECTEDSECTIONIDS", settings.selectedSectionIDs);
        values.put("ZSELECTEDTYPEMENUTITLES", settings.selectedTypeMenuTitles);
        values.put("ZSETTINGS", settings.settingsPK);
        return values;
    }

    public void insertSettingsWhatsNextFilter(EPSettingsWhatsNextFilter settings)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = contentValuesForSettingsWhatsNextFilter(settings);

        // insert returns -1 on failure. The failure is only logged and the caller gets no signal.
        long insertResult = database.insert("ZEPSETTINGSWHATSNEXTFILTER", null, values);
        if(insertResult == -1) {
            EPLog.v(TAG, "Error in inserting EPSettingsWhatsNextFilter");
        }
    }

    public void updateSettingsWhatsNextFilter(EPSettingsWhatsNextFilter settings)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = contentValuesForSettingsWhatsNextFilter(settings);

        // Z_PK is not in the values, so the row is matched by the primaryKey obtained from an
        // earlier read.
        long updateResult = database.update("ZEPSETTINGSWHATSNEXTFILTER", values,
                "Z_PK = '" + settings.primaryKey + "'", null);
        if(updateResult == -1) {
            EPLog.v(TAG, "Error in updating EPSettingsWhatsNextFilter");
        }
    }

    // EPSupportCase
    protected List<EPSupportCase> getAllSupportCasesWithWhereClause(String whereClause)
    {
        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT Z_PK, ZIDENTIFIER, ZCLOSED, ZCREATED, ZSUBJECT, ZOWNER " +
                "FROM ZEPSUPPORTCASE";
        if (whereClause != null)
            query += " WHERE " + whereClause;

        Cursor cursor = database.rawQuery(query, null);
        ArrayList<EPSupportCase> results = new ArrayList<EPSupportCase>();

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                EPSupportCase supportCase = new EPSupportCase();
                supportCase.primaryKey = cursor.getInt(0);
                supportCase.identifier = cursor.getString(1);
                supportCase.closed = (cursor.getInt(2) > 0);
                // ZCREATED holds epoch milliseconds. NULL stays a null Date rather than becoming
                // Date(0).
                if (!cursor.isNull(3))
                    supportCase.created = new Date(cursor.getLong(3));
                supportCase.subject = cursor.getString(4);
                supportCase.ownerPK = cursor.getInt(5);

                // Adding EPSupportCase to list
                results.add(supportCase);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    public List<EPSupportCase> getAllSupportCasesForPerson(EPPerson person)
    {
        // ORDER BY rides inside the where clause, which works only because the reader appends the
        // clause last. Newest cases come first.
        String whereClause = "ZOWNER = '" + person.primaryKey + "' ORDER BY ZCREATED DESC";
        return getAllSupportCasesWithWhereClause(whereClause);
    }

    public EPSupportCase getSupportCaseForIdentifier(String supportCaseIdentifier)
    {
        // A null or empty identifier returns null without touching the database.
        if (supportCaseIdentifier == null || supportCaseIdentifier.length() == 0)
            return null;

        // sqlEscapeString quotes the value and doubles embedded quotes, so O'Neil becomes
        // 'O''Neil'.
        List<EPSupportCase> list = getAllSupportCasesWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(supportCaseIdentifier));
        return (list.size() > 0) ? list.get(0) : null;
    }

    public EPSupportCase getSupportCaseForPK(int primaryKey)
    {
        List<EPSupportCase> list = getAllSupportCasesWithWhereClause("Z_PK = '" + primaryKey + "'");
        return (list.size() > 0) ? list.get(0) : null;
    }

    private ContentValues contentValuesForSupportCase(EPSupportCase supportCase)
    {
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", supportCase.identifier);
        // closed is a nullable Boolean, and null is stored as 0, the same as false.
        values.put("ZCLOSED", supportCase.closed != null && supportCase.closed ? 1 : 0);
        // An explicit NULL is written so that an update clears an earlier date instead of leaving
        // it in place.
        if (supportCase.created != null)
            values.put("ZCREATED", supportCase.created.getTime());
        else
            values.putNull("ZCREATED");
        values.put("ZSUBJECT", supportCase.subject);
        values.put("ZOWNER", supportCase.ownerPK);
        return values;
    }

    public void insertSupportCase(EPSupportCase supportCase)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = contentValuesForSupportCase(supportCase);

        long insertResult = database.insert("ZEPSUPPORTCASE", null, values);
        if(insertResult == -1) {
            EPLog.e(TAG, "Error in inserting EPSupportCase");
        }
    }

    public void updateSupportCase(EPSupportCase supportCase)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = contentValuesForSupportCase(supportCase);

        long updateResult = database.update("ZEPSUPPORTCASE", values,
                "Z_PK = '" + supportCase.primaryKey + "'", null);
        if(updateResult == -1) {
            EPLog.e(TAG, "Error in updating EPSupportCase");
        }
    }

    // EPSupportCaseComment
    protected List<EPSupportCaseComment> getAllSupportCaseCommentsWithWhereClause(String whereClause)
    {
        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT Z_PK, ZCOMMENTID, ZAUTHOREMAIL, ZAUTHORNAME, ZAVATARURL, ZCREATED, ZMESSAGE, ZSUPPORTCASE " +
                "FROM ZEPSUPPORTCASECOMMENT";
        if (whereClause != null)
            query += " WHERE " + whereClause;

        Cursor cursor = database.rawQuery(query, null);
        ArrayList<EPSupportCaseComment> results = new ArrayList<EPSupportCaseComment>();

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                EPSupportCaseComment comment = new EPSupportCaseComment();
                comment.primaryKey = cursor.getInt(0);
                comment.commentID = cursor.getString(1);
                comment.authorEmail = cursor.getString(2);
                comment.authorName = cursor.getString(3);
                comment.avatarURL = cursor.getString(4);
                if (!cursor.isNull(5))
                    comment.created = new Date(cursor.getLong(5));
                comment.message = cursor.getString(6);
                comment.supportCasePK = cursor.getInt(7);

                // Adding EPSupportCaseComment to list
                results.add(comment);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    public List<EPSupportCaseComment> getAllSupportCaseCommentsForCase(EPSupportCase supportCase)
    {
        // Sorted ascending by creation time, so the oldest comment comes first.
        return getAllSupportCaseCommentsWithWhereClause("ZSUPPORTCASE = '" + supportCase.primaryKey + "' ORDER BY ZCREATED");
    }

    public EPSupportCaseComment getSupportCaseCommentForIdentifier(String commentIdentifier)
    {
        if (commentIdentifier == null || commentIdentifier.length() == 0)
            return null;

        List<EPSupportCaseComment> list = getAllSupportCaseCommentsWithWhereClause("ZCOMMENTID = " + DatabaseUtils.sqlEscapeString(commentIdentifier));
        return (list.size() > 0) ? list.get(0) : null;
    }

    public EPSupportCaseComment getSupportCaseCommentForPK(int primaryKey)
    {
        List<EPSupportCaseComment> list = getAllSupportCaseCommentsWithWhereClause("Z_PK = '" + primaryKey + "'");
        return (list.size() > 0) ? list.get(0) : null;
    }

    private ContentValues contentValuesForSupportCaseComment(EPSupportCaseComment comment)
    {
        ContentValues values = new ContentValues();
        values.put("ZCOMMENTID", comment.commentID);
        values.put("ZAUTHOREMAIL", comment.authorEmail);
        values.put("ZAUTHORNAME", comment.authorName);
        values.put("ZAVATARURL", comment.avatarURL);
        if (comment.created != null)
            values.put("ZCREATED", comment.created.getTime());
        else
            values.putNull("ZCREATED");
        values.put("ZMESSAGE", comment.message);
        values.put("ZSUPPORTCASE", comment.supportCasePK);
        return values;
    }

    public void insertSupportCaseComment(EPSupportCaseComment supportCaseComment)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = contentValuesForSupportCaseComment(supportCaseComment);

        long insertResult = database.insert("ZEPSUPPORTCASECOMMENT", null, values);
        if(insertResult == -1) {
            EPLog.e(TAG, "Error in inserting EPSupportCaseComment");
        }
    }

    public void updateSupportCaseComment(EPSupportCaseComment comment)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = contentValuesForSupportCaseComment(comment);

        long updateResult = database.update("ZEPSUPPORTCASECOMMENT", values,
                "Z_PK = '" + comment.primaryKey + "'", null);
        if(updateResult == -1) {
            EPLog.e(TAG, "Error in updating EPSupportCaseComment");
        }
    }

    /**
     * Removes every comment row of the case. The key is bound as a placeholder argument, and the
     * deleted row count is ignored.
     */
    public void deleteSupportCaseCommentsForCasePK(int supportCasePK)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        // Define 'where' part of query.
        String selection = "ZSUPPORTCASE = ?";

        // Specify arguments in placeholder order.
        String[] selectionArgs = { "" + supportCasePK };

        // Issue SQL statement.
        database.delete("ZEPSUPPORTCASECOMMENT", selection, selectionArgs);
    }


    public ArrayList<EPQuizQuestion> getAllQuizQuestions(EPQuiz quiz)
    {
        if (quiz == null)
            return null;

        ArrayList<EPQuizQuestion> list = getAllQuizQuestionsWithWhereClause("ZQUIZ = '" + quiz.primaryKey + "'");
        // Returns null, not an empty list, when the quiz is null or has no questions, so callers
        // must check for null.
        return (list.size() > 0) ? list : null;
    }

    public ArrayList<ArrayList<String>> getGradesData(String personidentifier)
    {
        ArrayList<ArrayList<String>> gradesList = new ArrayList<ArrayList<String>>();

        SQLiteDatabase db = this.getWritableDatabase();
        // Each inner list holds six strings in this column order: identifier, name, start date,
        // instructor, final grade, code.
        String SELECT_QUERY = "SELECT ZIDENTIFIER,ZNAME,ZSTARTDATE,ZINSTRUCTOR,ZFINALGRADE,ZCODE FROM ZEPSECTION WHERE ZPERSONID=? ORDER BY ZSTARTDATE DESC";
        // A null identifier is bound as the text "null".
        Cursor allRows = db.rawQuery(SELECT_QUERY, new String[]{ String.valueOf(personidentifier) });

        gradesList.clear();
        if(allRows.moveToFirst()){
            do{
                ArrayList<String> gradesRow = new ArrayList<String>();
                gradesRow.add(allRows.getString(0));
                gradesRow.add(allRows.getString(1));
                gradesRow.add(allRows.getString(2));
                gradesRow.add(allRows.getString(3));
                gradesRow.add(allRows.getString(4));
                gradesRow.add(allRows.getString(5));
                gradesList.add(gradesRow);
            }while (allRows.moveToNext());
        }
        allRows.close();
        return gradesList;
    }

    /**
     * Values are paired with columns by index. gradeComments needs at least as many entries as
     * there are columns: extra entries are ignored and fewer throw IndexOutOfBoundsException.
     * tableName is used as given.
     */
    public void insertGradeComments(String tableName,ArrayList<String>gradeComments,String[]GRADE_COMMENTS_COLUMNS) {

        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        for(int i=0;i<GRADE_COMMENTS_COLUMNS.length;i++){
            values.put(GRADE_COMMENTS_COLUMNS[i],gradeComments.get(i));
        }
        long newRowId;
        newRowId = db.insert(tableName, null, values);
        if (newRowId != -1)
            EPLog.v(TAG, "Grade comments row successfully inserted");
        else
            EPLog.w(TAG, "Grade comments record insertion failed");

    }

    public List<EPNotification> getAllNotificationsForAuthor(EPPerson author)
    {
        // author must be non-null here, because it is dereferenced before the callee's null check.
        // A null identifier becomes the text 'null'.
        String whereClause = "ZAUTHOR = " + DatabaseUtils.sqlEscapeString(String.valueOf(author.identifier))
                + " ORDER BY ZCREATED DESC";
        return getAllNotificationsForAuthorWithWhereClause(author, whereClause);
    }

    public List<EPNotification> getUnreadNotificationsForAuthor(EPPerson author)
    {
        String whereClause = "ZAUTHOR = " + DatabaseUtils.sqlEscapeString(String.valueOf(author.identifier)) +
                " AND ZREAD = 0 ORDER BY ZCREATED DESC";
        return getAllNotificationsForAuthorWithWhereClause(author, whereClause);
    }

    /**
     * author is used only for the null check, and the filtering comes entirely from whereClause.
     * Returns null when author is null or no rows match.
     */
    public List<EPNotification> getAllNotificationsForAuthorWithWhereClause(EPPerson author, String whereClause)
    {
        if (author == null)
            return null;

        SQLiteDatabase database = this.getReadableDatabase();

        // There are 21 columns, read below by indices 0 to 20 in this order.
        String query = "SELECT Z_PK, ZIDENTIFIER, ZTITLE, ZMESSAGE, ZTYPE, ZSUBTYPE, ZREFID, ZSUBREFID, ZCREATED, " +
                "ZFLAGGED, ZFLAGGEDCHANGED, ZREAD, ZREADCHANGED, ZARCHIVED, ZARCHIVEDCHANGED, ZDELETED, " +
                "ZOWNER, ZAUTHOR, ZRECIPIENT, ZSECTION, ZASSIGNMENT" +
                " FROM ZEPNOTIFICATION";
        if (whereClause != null)
            query += " WHERE " + whereClause;

        Cursor cursor = database.rawQuery(query, null);
        ArrayList<EPNotification> results = new ArrayList<EPNotification>();

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                EPNotification notification = new EPNotification();
                notification.primaryKey = cursor.getInt(0);
                notification.identifier = cursor.getString(1);
                notification.title = cursor.getString(2);
                notification.message = cursor.getString(3);
                // ZTYPE holds the JSON key string, which is mapped back to a NotificationType.
                notification.type = NotificationType.notificationTypeForJsonKey(cursor.getString(4));
                notification.subtype = cursor.getString(5);
                notification.refID = cursor.getString(6);
                notification.subRefID = cursor.getString(7);
                if (!cursor.isNull(8))
                    notification.created = new Date(cursor.getLong(8));
                notification.flagged = (cursor.getInt(9) > 0);
                notification.flaggedChanged = (cursor.getInt(10) > 0);
                notification.read = (cursor.getInt(11) > 0);
                notification.readChanged = (cursor.getInt(12) > 0);
                notification.archived = (cursor.getInt(13) > 0);
                notification.archivedChanged = (cursor.getInt(14) > 0);
                notification.deleted = (cursor.getInt(15) > 0);
                // Owner, author and recipient are stored as person identifiers and resolved one by
                // one, so each row triggers further lookups.
                String ownerIdentifier = cursor.getString(16);
                notification.owner = this.getPersonForIdentifier(ownerIdentifier);
                String authorIdentifier = cursor.getString(17);
                notification.author = this.getPersonForIdentifier(authorIdentifier);
                String recipientIdentifier = cursor.getString(18);
                notification.recipient = this.getPersonForIdentifier(recipientIdentifier);
                // The section column is read as an int, unlike the other references, which are
                // strings.
                int sectionIdentifier = cursor.getInt(19);
                notification.section = this.getSectionForIdentifier(sectionIdentifier);
                String assignmentIdentifier = cursor.getString(20);
                notification.assignment = this.getAssignmentForIdentifier(assignmentIdentifier);

                // Adding EPNotification to list
                results.add(notification);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Returns null rather than an empty list when nothing matches.
        return (results.size() > 0) ? results : null;
    }

    public EPNotification getNotificationForIdentifier(String identifier, EPPerson owner)
    {
        EPNotification notification;

        // For a null or empty identifier owner is never dereferenced. Otherwise owner must be
        // non-null.
        if (identifier == null || identifier.length() == 0)
        {
            notification = null;
        }
        else
        {
            SQLiteDatabase database = this.getReadableDatabase();

            // Columns and key names come from EPNotification, which also parses the cursor. Only
            // the row at position 0 is used, so a match is unique per identifier and owner.
            String query = "SELECT " + EPNotification.getColumnNames() + " FROM ZEPNOTIFICATION WHERE "
                    + EPNotification.IDENTIFIER_KEYS[0] + " = ? AND "
                    + EPNotification.OWNER_KEYS[0] + " = ?";

            Cursor cursor = database.rawQuery(query, new String[]{ identifier, owner.identifier });

            notification = EPNotification.notificationFromCursorAtPosition(cursor, 0);

            // The cursor is closed only if it is still open, which avoids a second close.
            if (cursor != null && cursor.isClosed() == false)
            {
                cursor.close();
            }
        }

        return notification;
    }

    /**
     * A lookup by identifier and owner picks between update and insert. A null notification is
     * ignored.
     */
    public void insertOrUpdateNotification(EPNotification notification, EPPerson owner)
    {
        if (notification != null)
        {
            String identifier = notification.identifier;
            if (getNotificationForIdentifier(identifier, owner) != null)
            {
                // Updates only the row matching both identifier and owner, not every row that
                // shares the identifier.
                updateNotification(notification, owner);
            }
            else
            {
                insertNotification(notification);
            }
        }
    }

    public void insertNotification(EPNotification notificationToInsert)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = notificationToInsert.getContentValuesForDB();

        long insertResult = database.insert("ZEPNOTIFICATION", null, values);
        if(insertResult == -1) {
            EPLog.e(TAG, "Error inserting notification. Notification Identifier: " + notificationToInsert.identifier);
        }
    }

    public void updateNotification(EPNotification notificationToUpdate, EPPerson owner)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = notificationToUpdate.getContentValuesForDB();

        // If no row matches the identifier and owner, nothing is written and no insert follows.
        long updateResult = database.update("ZEPNOTIFICATION",
                values,
                EPNotification.IDENTIFIER_KEYS[0] + " = ? AND " + EPNotification.OWNER_KEYS[0] + " = ?",
                new String[]{ notificationToUpdate.identifier, owner.identifier });
        if (updateResult == -1) {
            EPLog.e(TAG, "Error updating notification. Notification Identifier: " + notificationToUpdate.identifier);
        }
    }

    // Debugging Only!!! //
    public void copyDBForDebugging() throws IOException
    {
        //Open your local db as the input stream
        FileInputStream myInput = new FileInputStream(new File(DB_PATH + DB_NAME));
        // Path of the copy on external storage
        String outFileName = "/mnt/sdcard/empoweredu.sqlite";
        //Open the copy as the output stream
        OutputStream myOutput = new FileOutputStream(new File(outFileName));
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // The file is copied in 1 KB chunks until read returns -1 at end of file, and only the
        // bytes actually read are written.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myInput.close();
        myOutput.close();
    }
}
