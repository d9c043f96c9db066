package com.qualcomm.qlearn.helper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EPDBHelper extends SQLiteOpenHelper {

    private static final String TAG = EPDBHelper.class.getSimpleName();

    /**
     * Links two people in the join table in both directions, so a lookup on REFLEXIVE by either
     * key finds the other. Calling it again for a linked pair adds no rows.
     */
    public void addCareerCircleToPerson(EPPerson circle, EPPerson person) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT Z_24CAREERCIRCLE REFLEXIVE FROM Z_24CAREERCIRCLE"
                + " WHERE Z_24CAREERCIRCLE = ? AND REFLEXIVE = ?";
        // Only the circle-to-person row is checked; the reverse row is taken to exist too, because
        // this method always inserts the two together.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(circle.primaryKey), String.valueOf(person.primaryKey)});
        if (cursor.getCount() > 0) {
            // We found at least one match, so don't do anything
        } else {
            // No matches, so insert into join table both relationships
            ContentValues cv = new ContentValues();
            cv.put("Z_24CAREERCIRCLE", circle.primaryKey);
            cv.put("REFLEXIVE", person.primaryKey);
            db.insert("Z_24CAREERCIRCLE", null, cv);

            // The reverse pair uses the same two columns with the keys swapped.
            cv = new ContentValues();
            cv.put("Z_24CAREERCIRCLE", person.primaryKey);
            cv.put("REFLEXIVE", circle.primaryKey);
            db.insert("Z_24CAREERCIRCLE", null, cv);
        }
        cursor.close();
    }

    /**
     * Returns the people linked to person through the join table, in cursor order; an empty list
     * when there are no links. All keys are collected and the cursor closed before the per-key
     * lookups run.
     */
    public List<EPPerson> getCareerCirclesForPerson(EPPerson person) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT Z_24CAREERCIRCLE FROM Z_24CAREERCIRCLE WHERE REFLEXIVE = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(person.primaryKey)});
        List<Integer> primaryKeys = new ArrayList<Integer>();
        if (cursor.moveToFirst()) {
            do {
                primaryKeys.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        List<EPPerson> circles = new ArrayList<EPPerson>();
        for (int pk : primaryKeys) {
            EPPerson circle = getPersonForPK(pk);
            circles.add(circle);
        }

        return circles;

    }

    //insert settings record
    public void insertSettings(String tableName, ArrayList<String> settings, String[] SETTINGS_COLUMNS) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Column j takes entry j of settings. settings needs at least as many entries as
        // SETTINGS_COLUMNS or get throws IndexOutOfBoundsException; extra entries are ignored.
        // Every value is stored as a String.
        for (int j = 0; j < SETTINGS_COLUMNS.length; j++) {
            values.put(SETTINGS_COLUMNS[j], settings.get(j));
        }
        // insert reports failure by returning -1 rather than throwing, so a failed row is only
        // logged and the caller is not told.
        long rowID = db.insert(tableName, null, values);
        if (rowID != -1) {
            EPLog.v(TAG, "Settings row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert notifications record
    public void insertSettingsNotifications(String tableName, ArrayList<String> notification, String[] NOTIFICATION_COLUMNS) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Pairs columns and values by position, as in insertSettings; notification must be at
        // least as long as NOTIFICATION_COLUMNS.
        for (int inc = 0; inc < NOTIFICATION_COLUMNS.length; inc++) {
            values.put(NOTIFICATION_COLUMNS[inc], notification.get(inc));
        }
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Notifications row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }

    }

    //insert whatsnext record
    public void insertWhatsNext(String tableName, ArrayList<String> whatsnext, String[] WHATSNEXT_COLUMNS) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Positional pairing; whatsnext must be at least as long as WHATSNEXT_COLUMNS.
        for (int inc = 0; inc < WHATSNEXT_COLUMNS.length; inc++) {
            values.put(WHATSNEXT_COLUMNS[inc], whatsnext.get(inc));
        }
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Whats next row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert program of study record
    public void insertProgram(String tableName, ArrayList<String> program, String[] PROGRAM_COLUMNS) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Positional pairing; program must be at least as long as PROGRAM_COLUMNS.
        for (int inc = 0; inc < PROGRAM_COLUMNS.length; inc++) {
            values.put(PROGRAM_COLUMNS[inc], program.get(inc));
        }
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Program of study row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert assignment table record
    public void insertAssignments(String tableName, ArrayList<String> assignments, String[] ASSIGNMENT_COLUMNS) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Positional pairing of raw strings; unlike insertAssignment, no booleans or dates are
        // converted here.
        for (int inc = 0; inc < ASSIGNMENT_COLUMNS.length; inc++) {
            values.put(ASSIGNMENT_COLUMNS[inc], assignments.get(inc));
        }
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Assignment row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert rubrics table record
    public void insertRubrics(String tableName, ArrayList<String> rubrics, String[] RUBRICSCOLUMN) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Positional pairing; rubrics must be at least as long as RUBRICSCOLUMN.
        for (int inc = 0; inc < RUBRICSCOLUMN.length; inc++) {
            cv.put(RUBRICSCOLUMN[inc], rubrics.get(inc));
        }
        long rowId = sqLiteDatabase.insert(tableName, null, cv);
        if (rowId != -1) {
            EPLog.v(TAG, "Rubrics row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert rubricsRatings table record
    public void insertRubricRatings(String tableName, ArrayList<String> rubricRatings, String[] RUBRICRATINGSCOLUMN) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Positional pairing; rubricRatings must be at least as long as RUBRICRATINGSCOLUMN.
        for (int inc = 0; inc < RUBRICRATINGSCOLUMN.length; inc++) {
            cv.put(RUBRICRATINGSCOLUMN[inc], rubricRatings.get(inc));
        }
        long rowId = sqLiteDatabase.insert(tableName, null, cv);
        if (rowId != -1) {
            EPLog.v(TAG, "Rubrics Ratings row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert section table record
    public void insertSectionValues(String tableName, ArrayList<String> section, String[] SECTION_COLUMNS) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Positional pairing; section must be at least as long as SECTION_COLUMNS.
        for (int inc = 0; inc < SECTION_COLUMNS.length; inc++) {
            values.put(SECTION_COLUMNS[inc], section.get(inc));
        }
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Section row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert module table record
    public void insertModule(String tableName, ArrayList<String> modules, String[] MODULE_COLUMNS) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Positional pairing; modules must be at least as long as MODULE_COLUMNS.
        for (int inc = 0; inc < MODULE_COLUMNS.length; inc++) {
            values.put(MODULE_COLUMNS[inc], modules.get(inc));
        }
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Module row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert section progress table record
    public void insertSectionProgress(String tableName, ArrayList<String> sectionProgress, String[] SECTIONPROGRESSCOLUMNS) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Positional pairing; sectionProgress must be at least as long as SECTIONPROGRESSCOLUMNS.
        for (int inc = 0; inc < SECTIONPROGRESSCOLUMNS.length; inc++) {
            values.put(SECTIONPROGRESSCOLUMNS[inc], sectionProgress.get(inc));
        }
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Section progress row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert Week progress table record
    public void insertWeekProgress(String tableName, ArrayList<String> weekProgress, String[] WEEKPROGRESSCOLUMNS) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Positional pairing; weekProgress must be at least as long as WEEKPROGRESSCOLUMNS.
        for (int inc = 0; inc < WEEKPROGRESSCOLUMNS.length; inc++) {
            values.put(WEEKPROGRESSCOLUMNS[inc], weekProgress.get(inc));
        }
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Week progress row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert Module progress table record
    public void insertModuleProgress(String tableName, ArrayList<String> moduleProgress, String[] MODULEPROGRESSCOLUMNS) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Positional pairing; moduleProgress must be at least as long as MODULEPROGRESSCOLUMNS.
        for (int inc = 0; inc < MODULEPROGRESSCOLUMNS.length; inc++) {
            values.put(MODULEPROGRESSCOLUMNS[inc], moduleProgress.get(inc));
        }
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Module progress row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //update section syllabus
    public void updateSyllabus(String tableName, String syllabus, String sectionId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ZSYLLABUS", syllabus);
        // update returns the number of rows changed, so an unknown sectionId changes nothing and
        // logs nothing.
        int update = db.update(tableName, values, "ZIDENTIFIER = ?", new String[]{String.valueOf(sectionId)});
        if (update == -1) {
            EPLog.e(TAG, "Error in updating syllabus");
        }
    }

    //update assignment read status
    public void updateAssignmentRead(String tableName, int assignmentId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // ContentValues stores true as 1, the same value contentValuesForAssignment writes for a
        // read assignment.
        values.put("ZREAD", true);
        int update = db.update(tableName, values, "ZIDENTIFIER =" + assignmentId, null);
        if (update == -1) {
            EPLog.e(TAG, "Error in updating Assignmnt table");
        }
    }

    /**
     * Sets ZVERSIONCONTENTCACHED to 0 for this identifier; updateAssignmentVersionContentCached
     * writes it back from ZVERSIONCONTENT.
     */
    public void resetAssignmentVersionContentCached(String assignmentId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ZVERSIONCONTENTCACHED", 0);
        int update = db.update("ZEPASSIGNMENT", values, "ZIDENTIFIER = ?", new String[]{String.valueOf(assignmentId)});
        if (update == -1) {
            EPLog.e(TAG, "Error in updating Assignmnt table");
        }
    }

    /**
     * Copies the assignment's current ZVERSIONCONTENT into ZVERSIONCONTENTCACHED. The row is read
     * first through getAssignmentForIdentifier, which returns null when no row has this
     * identifier.
     */
    public void updateAssignmentVersionContentCached(String assignmentId) {
        EPAssignment assignment = getAssignmentForIdentifier(assignmentId);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ZVERSIONCONTENTCACHED", assignment.versionContent);
        int update = db.update("ZEPASSIGNMENT", values, "ZIDENTIFIER = ?", new String[]{String.valueOf(assignmentId)});
        if (update == -1) {
            EPLog.e(TAG, "Error in updating Assignmnt table");
        }
    }

    public String getSyllabusData(String section_id) {
        String syllabus = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT ZSYLLABUS" + " FROM ZEPSECTION WHERE ZIDENTIFIER = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(section_id)});
        // The loop keeps the last row read; null when no section matches or its ZSYLLABUS is NULL.
        if (cursor.moveToFirst()) {
            do {
                syllabus = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return syllabus;
    }

    public void insertLoginDetail(String tableName, ArrayList<String> userDetails, String[] userDetails_COLUMNS) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Positional pairing; userDetails must be at least as long as userDetails_COLUMNS. A
        // failure here is logged as a warning, not verbose.
        for (int inc = 0; inc < userDetails_COLUMNS.length; inc++) {
            values.put(userDetails_COLUMNS[inc], userDetails.get(inc));
        }
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "login user row successfully inserted");
        } else {
            EPLog.w(TAG, "record insertion failed");

        }
    }


    public String getModuleId(String title) {
        String moduleId = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT ZIDENTIFIER" + " FROM ZEPMODULE WHERE ZTITLE = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(title)});
        // If several modules share a title, the identifier from the last row read wins; null when
        // none matches.
        if (cursor.moveToFirst()) {
            do {
                moduleId = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return moduleId;
    }

    //check loginuser data is available or not
    public boolean getLoginUSerData(String userID) {
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM ZEPLOGINUSER WHERE ZPERSONID = ?";
        Cursor mCursor = db.rawQuery(query, new String[]{String.valueOf(userID)});
        // Only the row count is used, so one match or several duplicates both give true.
        if (mCursor.getCount() != 0) {
            status = true;
        }
        mCursor.close();
        return status;
    }

    //check profile data is available or not
    public boolean getUserProfileStaus(String targetId) {
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM ZEPPERSON WHERE ZIDENTIFIER = ?";
        Cursor mCursor = db.rawQuery(query, new String[]{String.valueOf(targetId)});
        // True for any number of matching ZEPPERSON rows; none of the selected columns are read.
        if (mCursor.getCount() != 0) {
            status = true;
        }
        mCursor.close();
        return status;
    }

    //check section data is available or not
    public boolean getSectionStaus(String sectionIdentfier) {
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM ZEPSECTION WHERE ZIDENTIFIER = ?";
        Cursor mCursor = db.rawQuery(query, new String[]{String.valueOf(sectionIdentfier)});
        // True for any number of matching ZEPSECTION rows.
        if (mCursor.getCount() != 0) {
            status = true;
        }
        mCursor.close();
        return status;
    }

    /**
     * Maps each stored assignment field to its column. Booleans become 1/0 and dates become epoch
     * milliseconds or NULL; getAssignmentForIdentifier reads them back with > 0 and new
     * Date(long), so both sides must change together. Z_PK is left out, so an insert lets SQLite
     * assign it and an update leaves it as it is.
     */
    @SuppressLint("DefaultLocale")
    private ContentValues contentValuesForAssignment(EPAssignment assignment) {
        // Define a new row of values to insert
        ContentValues values = new ContentValues();
        // Assign values for each column
        values.put("ZARCHIVEKEYFILE", assignment.archiveKeyFile);
        values.put("ZARCHIVEURL", assignment.archiveURL);
        values.put("ZARCHIVECHECKSUM", assignment.archiveChecksum);
        values.put("ZOFFLINE", assignment.offline ? 1 : 0);
        values.put("ZREAD", assignment.read ? 1 : 0);
        values.put("ZALLOWSFILEUPLOAD", assignment.allowsFileUpload ? 1 : 0);
        values.put("ZALLOWSMEDIARECORDING", assignment.allowsMediaRecording ? 1 : 0);
        values.put("ZALLOWSTEXTENTRY", assignment.allowsTextEntry ? 1 : 0);
        values.put("ZALLOWSURLATTACHMENT", assignment.allowsURLAttachment ? 1 : 0);
        values.put("ZBASEDESCRIPTION", assignment.baseDescription);
        values.put("ZCALENDAREVENTIDENTIFIER", assignment.calendarEventIdentifier);
        values.put("ZCONTENTID", assignment.contentID);
        // NULL is written instead of 0 so that reading the row back gives a null due date, not
        // 1970-01-01.
        if (assignment.dueDate != null) {
            values.put("ZDUEDATE", assignment.dueDate.getTime());
        } else {
            values.putNull("ZDUEDATE");
        }
        values.put("ZIDENTIFIER", assignment.identifier);
        values.put("ZORDER", assignment.order);
        values.put("ZPLAINTEXTDESCRIPTION", assignment.plainTextDescription);
        values.put("ZPOINTSPOSSIBLE", assignment.pointsPossible);
        values.put("ZSCORE", assignment.score);
        values.put("ZRESOURCEURL", assignment.resourceURL);
        values.put("ZSUBTYPE", assignment.subtype);
        values.put("ZTHEURL", assignment.theURL);
        values.put("ZWATCHPDF", assignment.watchPDF);
        values.put("ZTITLE", assignment.title);
        values.put("ZTYPE", assignment.type);
        values.put("ZVERSIONCONTENT", assignment.versionContent);
        values.put("ZVERSIONCONTENTCACHED", assignment.versionContentCached);
        values.put("ZVERSIONMETA", assignment.versionMeta);
        values.put("ZVERSIONMETACALENDAR", assignment.versionMetaCalendar);
        if (assignment.submittedDate != null) {
            values.put("ZSUBMITTEDDATE", assignment.submittedDate.getTime());
        } else {
            values.putNull("ZSUBMITTEDDATE");
        }
        values.put("ZREQUIREPEERREVIEWS", assignment.requirePeerReviews ? 1 : 0);
        values.put("ZRUBRICSETTINGSFREEFORMCRITERIONCOMMENTS", assignment.rubricSettingsFreeFormCriterionComments ? 1 : 0);
        values.put("ZRUBRICSETTINGSPOINTSPOSSIBLE", assignment.rubricSettingsPointsPossible);
        values.put("ZVERSIONNOTE", assignment.versionNote);
        values.put("ZVERSIONNOTECACHED", assignment.versionNoteCached);
        values.put("ZMODULE", assignment.modulePK);
        // The anonymity flags go in as Booleans, which ContentValues stores as 1 or 0, matching
        // the > 0 test used when reading them.
        values.put("ZAUTHORANONYMOUS", assignment.authorAnonymous);
        values.put("ZREVIEWERANONYMOUS", assignment.reviewerAnonymous);

        return values;
    }

    /**
     * Z_PK is assigned by SQLite because the values omit it; the new row id is not copied back
     * into assignment.primaryKey.
     */
    public void insertAssignment(EPAssignment assignment) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForAssignment(assignment);
        long rowId = db.insert("ZEPASSIGNMENT", null, values);
        if (rowId == -1) {
            EPLog.v(TAG, "Error in inserting ZEPASSIGNMENT");
        }
    }

    public void updateAssignment(EPAssignment assignment) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForAssignment(assignment);
        // Rows are matched on Z_PK, so the assignment must carry the primaryKey it was read with,
        // as set by getAssignmentForIdentifier; its ZIDENTIFIER is rewritten from the object along
        // with every other column.
        int touchedRows = db.update("ZEPASSIGNMENT", values, "Z_PK = '" + assignment.primaryKey + "'", null);
        if (touchedRows == -1) {
            EPLog.e(TAG, "Error in updating ZEPASSIGNMENT");
        }
    }


    /**
     * Returns the first row whose ZIDENTIFIER matches, or null when there is none. Each cursor
     * index below follows the order of the SELECT list, so adding, removing or moving a column
     * means renumbering every later index.
     */
    public EPAssignment getAssignmentForIdentifier(String identifier) {
        SQLiteDatabase db = this.getWritableDatabase();
        EPAssignment assignment = null;
        String query = "SELECT "
                + "ZARCHIVEKEYFILE, "
                + "ZARCHIVEURL, "
                + "ZARCHIVECHECKSUM, "
                + "ZOFFLINE, "
                + "ZREAD, "
                + "ZALLOWSFILEUPLOAD, "
                + "ZALLOWSMEDIARECORDING, "
                + "ZALLOWSTEXTENTRY, "
                + "ZALLOWSURLATTACHMENT, "
                + "ZBASEDESCRIPTION, "
                + "ZCALENDAREVENTIDENTIFIER, "
                + "ZCONTENTID, "
                + "ZDUEDATE, "
                + "ZIDENTIFIER, "
                + "ZORDER, "
                + "ZPLAINTEXTDESCRIPTION, "
                + "ZPOINTSPOSSIBLE, "
                + "ZSCORE, "
                + "ZRESOURCEURL, "
                + "ZSUBTYPE,"
                + "ZTHEURL, "
                + "ZWATCHPDF, "
                + "ZTITLE, "
                + "ZTYPE, "
                + "ZVERSIONCONTENT, "
                + "ZVERSIONCONTENTCACHED, "
                + "ZVERSIONMETA, "
                + "ZVERSIONMETACALENDAR, "
                + "ZSUBMITTEDDATE, "
                + "ZREQUIREPEERREVIEWS, "
                + "ZRUBRICSETTINGSFREEFORMCRITERIONCOMMENTS, "
                + "ZRUBRICSETTINGSPOINTSPOSSIBLE, "
                + "ZVERSIONNOTE, "
                + "ZVERSIONNOTECACHED, "
                + "Z_PK, "
                + "ZMODULE, "
                + "ZAUTHORANONYMOUS, "
                + "ZREVIEWERANONYMOUS"
                + " FROM ZEPASSIGNMENT"
                + " WHERE ZIDENTIFIER = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(identifier)});
        if (cursor.moveToFirst()) {
            assignment = new EPAssignment();

            assignment.archiveKeyFile = cursor.getString(0);
            assignment.archiveURL = cursor.getString(1);
            assignment.archiveChecksum = cursor.getString(2);
            assignment.offline = cursor.getInt(3) > 0;
            assignment.read = cursor.getInt(4) > 0;
            assignment.allowsFileUpload = cursor.getInt(5) > 0;
            assignment.allowsMediaRecording = cursor.getInt(6) > 0;
            assignment.allowsTextEntry = cursor.getInt(7) > 0;
            assignment.allowsURLAttachment = cursor.getInt(8) > 0;
            assignment.baseDescription = cursor.getString(9);
            assignment.calendarEventIdentifier = cursor.getString(10);
            assignment.contentID = cursor.getInt(11);
            try {
                // The getString null check keeps a stored NULL as a null date; getLong alone would
                // turn NULL into 0 and give new Date(0).
                assignment.dueDate = (cursor.getString(12) == null) ? null : new Date(cursor.getLong(12));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            assignment.identifier = cursor.getInt(13);
            assignment.order = cursor.getInt(14);
            assignment.plainTextDescription = cursor.getString(15);
            assignment.pointsPossible = cursor.getFloat(16);
            assignment.score = cursor.getFloat(17);
            assignment.resourceURL = cursor.getString(18);
            assignment.subtype = cursor.getString(19);
            assignment.theURL = cursor.getString(20);
            assignment.watchPDF = cursor.getString(21);
            assignment.title = cursor.getString(22);
            assignment.type = cursor.getString(23);
            assignment.versionContent = cursor.getInt(24);
            assignment.versionContentCached = cursor.getInt(25);
            assignment.versionMeta = cursor.getInt(26);
            assignment.versionMetaCalendar = cursor.getInt(27);
            try {
                // Same NULL handling as the due date, so a missing submission date stays null
                // rather than becoming epoch zero.
                assignment.submittedDate = (cursor.getString(28) == null) ? null : new Date(cursor.getLong(28));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            assignment.requirePeerReviews = cursor.getInt(29) > 0;
            assignment.rubricSettingsFreeFormCriterionComments = cursor.getInt(30) > 0;
            assignment.rubricSettingsPointsPossible = cursor.getInt(31);
            assignment.versionNote = cursor.getInt(32);
            assignment.versionNoteCached = cursor.getInt(33);
            // Z_PK is read here so that updateAssignment can later target this exact row.
            assignment.primaryKey = cursor.getInt(34);
            assignment.modulePK = cursor.getInt(35);
            assignment.authorAnonymous = cursor.getInt(36) > 0;
            assignment.reviewerAnonymous = cursor.getInt(37) > 0;
        }
        cursor.close();
        return assignment;
    }

}
