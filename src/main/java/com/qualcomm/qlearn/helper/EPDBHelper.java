/*
 * Keeps one SQLite file for the app: on first open the bundled asset with the same name is copied
 * into the app's databases folder, and later opens raise its stored version step by step through
 * onUpgrade. Most tables follow one pattern: a private contentValuesFor method turns an object
 * into a row without Z_PK, insert and update write that row with update matching on Z_PK, and a
 * WithWhereClause reader maps rows back into objects, wrapped by ForPK, ForIdentifier and
 * per-parent lookups. Link tables named Z_24... are synced by diffing key lists or, for person
 * pairs, written in both directions. Older helpers write and read plain string lists.
 */
package com.qualcomm.qlearn.helper;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.qualcomm.qlearn.NotificationType;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPBlogComment;
import com.qualcomm.qlearn.objectmodel.EPBlogPost;
import com.qualcomm.qlearn.objectmodel.EPCanvasGroup;
import com.qualcomm.qlearn.objectmodel.EPDiscussion;
import com.qualcomm.qlearn.objectmodel.EPDiscussionAnswer;
import com.qualcomm.qlearn.objectmodel.EPDiscussionComment;
import com.qualcomm.qlearn.objectmodel.EPDraft;
import com.qualcomm.qlearn.objectmodel.EPGradeComment;
import com.qualcomm.qlearn.objectmodel.EPMediaFile;
import com.qualcomm.qlearn.objectmodel.EPMeeting;
import com.qualcomm.qlearn.objectmodel.EPMessage;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPModuleProgress;
import com.qualcomm.qlearn.objectmodel.EPNote;
import com.qualcomm.qlearn.objectmodel.EPNotification;
import com.qualcomm.qlearn.objectmodel.EPPeerReview;
import com.qualcomm.qlearn.objectmodel.EPPeerReviewSubmission;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPQuiz;
import com.qualcomm.qlearn.objectmodel.EPQuizAnswer;
import com.qualcomm.qlearn.objectmodel.EPQuizQuestion;
import com.qualcomm.qlearn.objectmodel.EPRubric;
import com.qualcomm.qlearn.objectmodel.EPRubricRatings;
import com.qualcomm.qlearn.objectmodel.EPSection;
import com.qualcomm.qlearn.objectmodel.EPSectionProgress;
import com.qualcomm.qlearn.objectmodel.EPServerDraft;
import com.qualcomm.qlearn.objectmodel.EPSettings;
import com.qualcomm.qlearn.objectmodel.EPSettingsNotesFilter;
import com.qualcomm.qlearn.objectmodel.EPSettingsWhatsNextFilter;
import com.qualcomm.qlearn.objectmodel.EPStudyGroup;
import com.qualcomm.qlearn.objectmodel.EPStudyGroupRole;
import com.qualcomm.qlearn.objectmodel.EPSubmission;
import com.qualcomm.qlearn.objectmodel.EPSupportCase;
import com.qualcomm.qlearn.objectmodel.EPSupportCaseComment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * SQLite helper that copies the bundled database from the assets, upgrades its schema,
 * and stores and queries persons and their linked person relationships.
 * It also maps the other object model classes (programs, sections, modules, assignments, notes,
 * quizzes, discussions, blogs, submissions, rubrics, drafts, media files, study groups, messages,
 * settings, support cases and notifications) to and from their Z-prefixed tables.
 */
public class EPDBHelper extends SQLiteOpenHelper {
	

	/**
	 * Log tag passed to every EPLog call in this class; it is the simple class name, so log
	 * filters can match on it.
	 */
	private static final String TAG = EPDBHelper.class.getSimpleName();

    /**
     * Schema version this code expects. openDataBase compares it with the user version stored in
     * the file, and onUpgrade has cases up to 5, so raising this to 4 or 5 runs only the logging
     * cases until real steps are added there.
     */
    static final int DB_VERSION = 3;

	/**
	 * Folder of the database file with a trailing slash, set in init; every file path in this
	 * class is DB_PATH followed by DB_NAME.
	 */
	private String DB_PATH;

	/**
	 * File name used twice: as the asset opened by copyDataBase and as the on-disk database under
	 * DB_PATH, so the asset must carry exactly this name.
	 */
	public String DB_NAME;

	/**
	 * Handle opened by openDataBase and reused on its later calls. close() closes it and sets it
	 * back to null. onUpgrade reads this field rather than its argument, so it has to be open
	 * before onUpgrade runs.
	 */
	public SQLiteDatabase database = null;

	/**
	 * Context from the constructor, used to reach the assets and the files directory.
	 */
	public Context context;

    int _____EPBlogComment_______;
    int _____EPBlogPost_______;
    int _____EPDiscussionAnswer_______;
    int _____EPDiscussionComment_______;
    int _____EPDiscussion_______;
    int _____EPDraft_______;
    int _____EPGradeComment_______;
    int _____EPMediaFile_______;
    int _____EPMessage_______;
    int _____EPModuleProgress_______;
    int _____EPModule_______;
    int _____EPNote_______;
    int _____EPPeerReviewSubmission_______;
    int _____EPPeerReview_______;
    int _____EPProgram_______;
    int _____EPQuiz_______;
    int _____EPRubricRatings_______;
    int _____EPRubric_______;
    int _____EPSectionProgress_______;
    int _____EPSection_______;
    int _____EPServerDraft_______;
    int _____EPSettingsWhatsNextFilter_______;
    int _____EPSettings_______;
    int _____EPStudyGroup_______;
    int _____EPSubmission_______;
    int _____EPSupportCase_______;
    int ______EPAssignment________;

	/**
	 * Uses the app-wide name from AppConstants; the superclass constructor only records name and
	 * version, and no file is opened or copied until a database is requested.
	 */
	public EPDBHelper(Context context) throws IOException {
        // Passing DB_VERSION here also makes SQLiteOpenHelper compare versions whenever
        // getReadableDatabase or getWritableDatabase opens its own connection.
        super(context, AppConstants.DB_NAME, null, DB_VERSION);

        // init must follow super because Java requires super first; it fills the fields that the
        // copy and open paths read.
        init(context, AppConstants.DB_NAME);
    } 

    /**
     * Same as the default constructor but with a caller-chosen file name, which is also the name
     * of the asset copied on first open.
     */
    public EPDBHelper(Context context, String dbName) throws IOException {
        super(context, dbName, null, DB_VERSION);

        // Stores the context and the chosen name for later path building.
        init(context, dbName);
    }

    /**
     * Records the context and name and derives DB_PATH; nothing is read or written on disk here.
     */
    private void init(Context c, String dbName) {
        context = c;
        DB_NAME = dbName;
		// Takes the parent of the files directory and appends databases/, so a files directory of
		// <app>/files gives <app>/databases/.
		DB_PATH = context.getFilesDir().getParent() +"/databases/";
    }
    
    /**
	 * open the database
	 * 
	 * @return the opened SQLiteDatabase, upgraded to the current version if needed.
	 */
	public SQLiteDatabase openDataBase() {
        // Full path of the file, for example <app>/databases/ plus DB_NAME.
        String path = DB_PATH + DB_NAME;
        
        // Copy database to Databases folder in the context folder
        if (database == null) {
	        // createDataBase copies the asset only when no openable file exists at the path, so
	        // data already stored survives later opens.
	        createDataBase();
	        // Opened with the static SQLiteDatabase.openDatabase rather than through the helper,
	        // so the helper's own version check does not run on this handle; the check below does
	        // that job.
	        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        }

        // Logs the stored user version before any upgrade, which helps trace which steps will run.
        EPLog.v(TAG, "database.getVersion=" + database.getVersion());

        // Example: a file copied from an asset at version 1 gives 1 < 3, so onUpgrade(database, 1,
        // 3) runs steps 2 and 3. If an ALTER throws, the exception leaves openDataBase before
        // setVersion, so the stored version stays unchanged.
        if (database.getVersion() < DB_VERSION) {
            // Called directly with the real stored version; onUpgrade's own early return does not
            // fire because the stored version is still below DB_VERSION here.
            onUpgrade(database, database.getVersion(), DB_VERSION);
            // Writes the new user version into the file, so the next open reads 3 and skips this
            // block.
            database.setVersion(DB_VERSION);
        }
        // Returns the cached handle; callers share it and close() ends it for all of them.
        return database;
    }

    /**
	 * Create a empty database on the system and rewrites it with your own database.
	 * */
	private void createDataBase() {
		// False when the file is missing or SQLite refuses to open it read-only, which triggers a
		// fresh copy.
		boolean dbExist = checkDataBase();
		// Only the missing or unreadable case copies; otherwise the existing file is used as is.
		if (!dbExist) {
			// Asking the helper for a readable database makes it create an empty file and its
			// folder, calling onCreate, which only logs, so the output stream below has a place to
			// write.
			this.getReadableDatabase();

			try {
				// Overwrites that fresh empty file with the bundled asset byte for byte.
				this.copyDataBase();
			} catch (IOException e) {
				Log.e(getClass().toString(), "Copying error");
				// The checked IOException becomes an Error, so openDataBase declares no exception;
				// unless something catches Error, the app stops instead of running on the empty
				// file.
				throw new Error("Error copying database!");
			}
		} else {
			// Reached on every open after the first successful copy.
			Log.i(getClass().toString(), "Database already exists");
		}
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		
		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		// Holds the number of bytes each read returned; only that many bytes of the 1024-byte
		// buffer are written, so a short last block is copied exactly.
		int length;
		// read returns -1 at end of stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		
		// Close the streams
		myOutput.close();
		// Both streams are closed after the loop finishes.
		myInput.close();
	}

    /**
	 * Check if the database exists to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
        // Starts true and is cleared below when the file is absent or could not be opened.
        boolean result = true;

		SQLiteDatabase checkDB = null;
		try {
			String path = DB_PATH + DB_NAME;
			File file = new File(path);
			// A missing file answers false at once, without asking SQLite.
			if (!file.exists()) {
                return false;
            }
			// Opening read-only confirms SQLite accepts the file; an SQLException leaves checkDB
			// null and makes the result false.
			checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLException e) {
			Log.e(getClass().toString(), "Error while checking db");
        }
        // The probe connection is closed immediately because it only served the check.
        if (checkDB != null) {
            checkDB.close();
        }
	    // A null handle here means the open failed, so the file is treated as not existing and
	    // will be replaced by a copy.
	    if (checkDB == null) {
            result = false;
        }
        return result;
	}
    
    /**
	 * close the database
	 */
	@Override
    public synchronized void close() {
        // Closes the openDataBase handle and clears the field first, then lets SQLiteOpenHelper
        // close its own connection from getReadableDatabase or getWritableDatabase; the two are
        // separate connections to the same file.
        if (database != null) {
            database.close();
            database = null;
        }
        super.close();
    }

	/**
	 * Deletes all rows from every table.
	 */
	public void resetDatabase () {
		// Lists every table to empty, join tables included; schema and stored version stay. A
		// table added to the bundled file is cleared here only if its name is added to this list,
		// and an unknown name makes delete throw.
		String[] tableNames = new String[] {"ZEPANNOUNCEMENT", "ZEPASSIGNMENT", "ZEPBLOGCOMMENT", "ZEPBLOGPOST",
				"ZEPCANVASGROUP", "ZEPCAREERMODULE", "ZEPCAREERPROGRAM", "ZEPDISCUSSION", "ZEPDISCUSSIONANSWER",
				"ZEPDISCUSSIONCOMMENT", "ZEPGRADECOMMENT", "ZEPLOGINUSER", "ZEPMEDIAFILE", "ZEPMEETING",
				"ZEPMESSAGE", "ZEPMODULE", "ZEPMODULEACTIVITY", "ZEPMODULEPROGRESS", "ZEPNOTE", "ZEPNOTIFICATION",
				"ZEPPEERREVIEW", "ZEPPEERREVIEWSUBMISSION", "ZEPPERSON", "ZEPPROGRAM", "ZEPQUIZ", "ZEPQUIZANSWER",
				"ZEPQUIZCORRECTANSWER", "ZEPQUIZQUESTION", "ZEPRUBRIC", "ZEPRUBRICRATINGS", "ZEPSECTION",
				"ZEPSECTIONPROGRESS", "ZEPSERVERDRAFT", "ZEPSETTINGS", "ZEPSETTINGSNOTIFICATIONFILTER",
				"ZEPSETTINGSWHATSNEXTFILTER", "ZEPSTUDYGROUP", "ZEPSTUDYGROUPROLE", "ZEPSUBMISSION",
				"ZEPSUPPORTCASE", "ZEPSUPPORTCASECOMMENT", "ZEPTENANT", "ZEPWEEKPROGRESS", "Z_24CAREERCIRCLE",
				"Z_24CAREERCOUNSELORS", "Z_24CUSTOMERSERVICE", "Z_24INSTRUCTORS", "Z_24SECTIONS", "Z_24STUDENTS",
				"Z_24STUDYGROUPS", "Z_24TASECTIONS", "Z_24TEACHINGSECTIONS"};
		// Uses the helper's writable connection, not the handle kept in the database field.
		SQLiteDatabase db = this.getWritableDatabase();
		for (String tableName : tableNames) {
			// A null where clause and null arguments delete every row of the table.
			db.delete(tableName, null, null);
		}
	}

    /*extends SQLiteOpenHelper class */

    /**
	 * Call by the system when a database is created 
	 * 
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
        // Only logs: the tables come from the copied asset file, so no CREATE statements are run
        // here.
        EPLog.v(TAG, "EPDBHelper - onCreate.");
	}
    
	/**
	 * Applies schema steps oldVersion+1 through newVersion in ascending order, one ALTER TABLE per
	 * step; steps 1, 4 and 5 change nothing and only step 2 and step 3 touch the schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs both the requested range and the version the passed handle reports, which can
        // differ from the field's handle.
        EPLog.v(TAG, "onUpgrade: " + oldVersion + " -> " + newVersion + ", db.getVersion=" + db.getVersion());

        // Reads the database field, not the db argument: when openDataBase has already stored
        // DB_VERSION, any later call, such as one from SQLiteOpenHelper, returns here without
        // altering tables again.
        if (database.getVersion() == DB_VERSION) return; //already been updated in openDataBase

        // Example: oldVersion 1 and newVersion 3 run case 2 and then case 3, adding ZORDER to
        // ZEPRUBRIC and then ZUPDATED to ZEPNOTIFICATION.
        for (int version = oldVersion+1; version <= newVersion; ++version) {
            switch (version) {
                case 1:
                    break;
                case 2:
                    // ADD COLUMN fails when the column already exists, so each step may run only
                    // once per file; the version stored afterwards is what keeps it from
                    // repeating.
                    db.execSQL("ALTER TABLE ZEPRUBRIC ADD COLUMN ZORDER INTEGER;");
                    EPLog.v(TAG, "onUpgrade: 2");
                    break;
                case 3:
                    // Adds the column read back as a timestamp for notifications; rows already
                    // present get NULL in it.
                    db.execSQL("ALTER TABLE ZEPNOTIFICATION ADD COLUMN ZUPDATED TIMESTAMP;");
                    EPLog.v(TAG, "onUpgrade: 3");
                    break;
                case 4:
                    EPLog.v(TAG, "onUpgrade: 4");
                    break;
                case 5:
                    EPLog.v(TAG, "onUpgrade: 5");
                    break;
                default:
                    break;
            }
        }
	} 
	 
	/** pass the table name, details 
	 * of the user and the column names of the table 
	 * to insert a record in the table.*/

	public void insertStudent(String tableName, ArrayList<String> studentDetail,String[] STUDENT_COLUMNS) {
		// Generic insert used for rows built as parallel lists: column name i receives value i.
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		/*create a ContentValues */
		ContentValues contentValues = new ContentValues();

		// loop through column names and put it into the ContentValues
		for(int i = 0; i < STUDENT_COLUMNS.length; i++){
	        // Values go in as strings; SQLite's column affinity then decides whether a value like
	        // 12 is kept as integer or text. studentDetail needs at least as many entries as there
	        // are column names, or get(i) throws IndexOutOfBoundsException.
	        contentValues.put(STUDENT_COLUMNS[i], studentDetail.get(i));
	    }
		
		// insert returns the new row id, or -1 when SQLite rejects the row; the outcome is only
		// logged, not returned.
		long result = sqLiteDatabase.insert(tableName, null, contentValues);

		//Check if the insert was a success
		if (result != -1){
			EPLog.v(TAG, "Student row successfully inserted");
		}else{
			EPLog.v(TAG, "record insertion failed");
		}
	}
	            
	/**** Methods for reading the tables ****/

    /**
     * Used to get all the person objects from the db
     * @param whereClause
     * @return List<EPPerson>
     */
    protected List<EPPerson> getAllPersonsWithWhereClause(String whereClause) {
        // Stays null only if rawQuery returns no cursor; a query with no matches gives an empty
        // list instead.
        List<EPPerson> resultList = null;

        // A writable connection is used even though this only reads.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // The column order here fixes the cursor indexes read below; inserting a column in the
        // middle means shifting every later index.
        String sql = "SELECT Z_PK, ZIDENTIFIER, ZUSERNAME, ZROLE, ZFIRSTNAME, ZLASTNAME, ZAVATARURL, " +
                "ZEMAIL, ZSHOWEMAIL, ZGMAIL, ZGMAILVISIBLE, ZGDRIVEFOLDER, ZTWITTERID, ZBASEDESCRIPTION, " +
                "ZPHONE, ZEDUCATIONSDATA, ZINTERESTS, ZMODIFIED, ZDIDSAVEAVATARIMAGE, ZPROGRAMOFSTUDY, " +
                "ZSETTINGS FROM ZEPPERSON";

        // whereClause is raw SQL appended after WHERE, so callers must quote or escape any value
        // themselves, as getPersonForIdentifier does with sqlEscapeString.
        if (whereClause != null) {
            sql = sql + " WHERE " + whereClause;
        }

        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        if (cursor != null) {
            resultList = new ArrayList<EPPerson>();
            // moveToFirst is false for an empty result, which leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    EPPerson person = new EPPerson();
                    // Z_PK is the key that link tables and other rows use to point at this person.
                    person.primaryKey = cursor.getInt(0);
                    person.identifier = cursor.getString(1);
                    person.username = cursor.getString(2);
                    person.role = cursor.getString(3);
                    person.firstName = cursor.getString(4);
                    person.lastName = cursor.getString(5);
                    person.avatarURL = cursor.getString(6);
                    person.email = cursor.getString(7);
                    // Flags are stored as integers; any value above 0 reads as true, and NULL
                    // reads as 0, so false.
                    person.showEmail = cursor.getInt(8) > 0;
                    person.gmail = cursor.getString(9);
                    person.gmailVisible = cursor.getInt(10) > 0;
                    person.gdriveFolder = cursor.getString(11);
                    person.twitterID = cursor.getString(12);
                    person.baseDescription = cursor.getString(13);
                    person.phone = cursor.getString(14);
                    person.educationsData = cursor.getString(15);
                    person.interests = cursor.getString(16);
                    // ZMODIFIED is kept as a flag, 1 or 0, not as a date.
                    person.modified = cursor.getInt(17) > 0;
                    person.didSaveAvatarImage = cursor.getInt(18) > 0;
                    // Links are read as Z_PK integers; a NULL column reads as 0, which
                    // getProgramForPerson treats as no program.
                    person.programOfStudyPK = cursor.getInt(19);
                    // Key of the person's ZEPSETTINGS row, which getSettingsForPK can load.
                    person.settingsPK = cursor.getInt(20);
                    resultList.add(person);
                } while (cursor.moveToNext());
            }

            // The cursor is closed before returning, after all rows are copied into objects.
            cursor.close();
        }

        return resultList;
    }

    /**
     * Used to get all the person objects from the db
     * @return List<EPPerson>
     */
    public List<EPPerson> getAllPersons() {
        // Null means no WHERE, so every ZEPPERSON row comes back.
        return getAllPersonsWithWhereClause(null);
    }

    /**
     * Used to get specific the person based on identifier
     * @return EPPerson
     */
    public EPPerson getPersonForIdentifier(String personID) {
        EPPerson resultPerson = null;
        // A null or empty id returns null without running any query.
        if (personID != null && personID.length() != 0) {
            // sqlEscapeString wraps the value in single quotes and doubles inner quotes, so O'Neil
            // becomes 'O''Neil' and cannot end the literal early.
            String whereClause = "ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(personID);
            List<EPPerson> personList = getAllPersonsWithWhereClause(whereClause);
            // If several rows share the identifier, the first row SQLite returns is used.
            if (personList.size() > 0) {
                resultPerson = personList.get(0);
            }
        }
        return resultPerson;
    }

    /**
     * Used to get specific the person based on the internal core data int primary key
     * @param personPK
     * @return EPPerson
     */
    public EPPerson getPersonForPK(int personPK) {
        // The int is quoted; because Z_PK has integer affinity, SQLite converts '7' to 7 before
        // comparing, so the row still matches.
        String whereClause = "Z_PK = '" + personPK + "'";
        List<EPPerson> personList = getAllPersonsWithWhereClause(whereClause);

        // Null is returned when no row has this key.
        if (personList.size() > 0)
            return personList.get(0);

        return null;
    }

    /**
     * Used to get specific the person which is login user
     * @return EPPerson
     */
    public EPPerson getLoginUser() {
        EPPerson loginUser = null;

        // The logged-in person's identifier is read from shared storage under the key personID.
        String personID = Utilities.getObjFrmShared("personID");

        // When that stored value is null or empty, getPersonForIdentifier returns null without a
        // query, so callers must handle a null user.
        loginUser = getPersonForIdentifier(personID);

        return loginUser;
    }

    /**
     * Maps each person field to its column and leaves Z_PK out, so insert lets SQLite assign the
     * key and update keeps the existing one; booleans become 1 or 0, matching the > 0 reads in
     * getAllPersonsWithWhereClause.
     */
    private ContentValues contentValuesForPerson(EPPerson person) {
        ContentValues cValues = new ContentValues();
        cValues.put("ZIDENTIFIER", person.identifier);
        cValues.put("ZUSERNAME", person.username);
        cValues.put("ZROLE", person.role);
        cValues.put("ZFIRSTNAME", person.firstName);
        cValues.put("ZLASTNAME", person.lastName);
        cValues.put("ZAVATARURL", person.avatarURL);
        cValues.put("ZEMAIL", person.email);
        cValues.put("ZSHOWEMAIL", person.showEmail ? 1 : 0);
        cValues.put("ZGMAIL", person.gmail);
        cValues.put("ZGMAILVISIBLE", person.gmailVisible ? 1 : 0);
        cValues.put("ZGDRIVEFOLDER", person.gdriveFolder);
        cValues.put("ZTWITTERID", person.twitterID);
        cValues.put("ZBASEDESCRIPTION", person.baseDescription);
        cValues.put("ZPHONE", person.phone);
        cValues.put("ZEDUCATIONSDATA", person.educationsData);
        cValues.put("ZINTERESTS", person.interests);
        cValues.put("ZMODIFIED", person.modified ? 1 : 0);
        cValues.put("ZDIDSAVEAVATARIMAGE", person.didSaveAvatarImage ? 1 : 0);
        // Stores the program's Z_PK; 0 reads back as no program in getProgramForPerson.
        cValues.put("ZPROGRAMOFSTUDY", person.programOfStudyPK);
        cValues.put("ZSETTINGS", person.settingsPK);

        return cValues;
    }

    /**
     * Used to insert a specific person
     * @param person
     */
    public void insertPerson(EPPerson person) {
        // Opens or reuses the helper's writable connection.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues cValues = contentValuesForPerson(person);

        // The key SQLite assigns is not copied back into person.primaryKey; reread the row, for
        // example with getPersonForIdentifier, to learn it.
        long result = sqLiteDatabase.insert("ZEPPERSON", null, cValues);

        //Check if the insert was a success
        if (result == -1){
            // Failure is logged and swallowed, so callers cannot tell that the person was not
            // stored.
            EPLog.e(TAG, "Error in inserting EPPerson");
        }
    }

    /**
     * Used to update a specific person
     * @param person
     */
    public void updatePerson(EPPerson person) {
        // Rewrites every mapped column of the row, not only the changed fields.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues cValues = contentValuesForPerson(person);

        // Matches by primaryKey, so the object should come from a read that filled it; a key with
        // no row updates nothing.
        String where = "Z_PK = '" + person.primaryKey + "'";

        // Holds the number of rows changed, 0 when the key matched nothing.
        int result = sqLiteDatabase.update("ZEPPERSON", cValues, where, null);
        //Check if the update was a success
        if (result == -1){
            EPLog.e(TAG, "Error in updating EPPerson");
        }
    }

    /**
     * Used to delete a specific person
     * @param person
     */
    public void deletePerson(EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Builds the row filter from the object's key, quoted as text like the other Z_PK filters.
        String where = "Z_PK = '" + person.primaryKey + "'";

        // Only the ZEPPERSON row is removed; link rows in the Z_24 tables that name this key stay
        // in place.
        int result = sqLiteDatabase.delete("ZEPPERSON", where, null);

        //Check if the delete was a success
        if (result != -1){
            EPLog.v(TAG, "EPPerson is deleted");
        } else {
            EPLog.w(TAG, "Error in deleting EPPerson");
        }
    }

    /**
     * Calls addStudentToPerson once per entry, so duplicate pairs are skipped one pair at a time;
     * an empty list writes nothing.
     */
    public void addStudentsToPerson(ArrayList<EPPerson> students, EPPerson person) {
        for (EPPerson s : students) {
            // Each call runs its own check query and up to two inserts.
            addStudentToPerson(s, person);
        }
    }

    /**
     * Links two people as student and person, writing the pair in both directions.
     */
    public void addStudentToPerson(EPPerson student, EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Check if already exists to prevent duplicates
        String selectQuery = "SELECT Z_24STUDENTS1 REFLEXIVE FROM Z_24STUDENTS WHERE Z_24STUDENTS1 = ? AND REFLEXIVE = ?";
        // Checks only the (student, person) direction; if that row exists, the reverse row is
        // taken as present too and nothing is written.
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,  new String[] {String.valueOf(student.primaryKey), String.valueOf(person.primaryKey)});

        // getCount runs the query; any match returns early.
        if (cursor.getCount() > 0) {
            cursor.close();
            return;
        }

        ContentValues cval = new ContentValues();
        // First row: the student in the first column and the person in REFLEXIVE.
        cval.put("Z_24STUDENTS1", student.primaryKey);
        cval.put("REFLEXIVE", person.primaryKey);
        sqLiteDatabase.insert("Z_24STUDENTS", null, cval);

        cval = new ContentValues();
        // Mirror row, so a lookup starting from either person finds the other.
        cval.put("Z_24STUDENTS1", person.primaryKey);
        cval.put("REFLEXIVE", student.primaryKey);
        sqLiteDatabase.insert("Z_24STUDENTS", null, cval);

        // The cursor from the duplicate check is closed only after both inserts.
        cursor.close();
    }

    /**
     * Returns the people linked to this person in Z_24STUDENTS.
     */
    public List<EPPerson> getStudentsForPerson(EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // Reads REFLEXIVE where the first column is this person; because addStudentToPerson writes
        // both directions, this finds links added from either side.
        String selectQuery = "SELECT REFLEXIVE FROM Z_24STUDENTS WHERE Z_24STUDENTS1 = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,  new String[]{String.valueOf(person.primaryKey)});

        // Keys are collected first so the cursor can be closed before the per-key lookups below
        // open their own cursors.
        ArrayList<Integer> ppkList = new ArrayList<Integer>();
        if (cursor.moveToFirst()) {
            do {
                int pk = cursor.getInt(0);
                ppkList.add(pk);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // Each key costs one more query; a key whose person row is gone adds null to the list.
        ArrayList<EPPerson> resultStudents = new ArrayList<EPPerson>();
        for (Integer pk : ppkList) {
            EPPerson student = getPersonForPK(pk);
            resultStudents.add(student);
        }

        return resultStudents;
    }

    /**
     * Calls addInstructorToPerson for each entry; each call checks for an existing pair before
     * writing.
     */
    public void addInstructorsToPerson(ArrayList<EPPerson> instructors, EPPerson person) {
        for (EPPerson s : instructors) {
            addInstructorToPerson(s, person);
        }
    }

    /**
     * Same two-way write as addStudentToPerson, on Z_24INSTRUCTORS.
     */
    public void addInstructorToPerson(EPPerson instructor, EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Check if already exists to prevent duplicates
        String selectQuery = "SELECT Z_24INSTRUCTORS1 REFLEXIVE FROM Z_24INSTRUCTORS WHERE Z_24INSTRUCTORS1 = ? AND REFLEXIVE = ?";
        // Looks only for the (instructor, person) row; when present, no rows are added.
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,  new String[] {String.valueOf(instructor.primaryKey), String.valueOf(person.primaryKey)});

        if (cursor.getCount() > 0) {
            cursor.close();
            return;
        }

        ContentValues cval = new ContentValues();
        cval.put("Z_24INSTRUCTORS1", instructor.primaryKey);
        // Instructor in the first column and person in REFLEXIVE.
        cval.put("REFLEXIVE", person.primaryKey);
        sqLiteDatabase.insert("Z_24INSTRUCTORS", null, cval);

        cval = new ContentValues();
        cval.put("Z_24INSTRUCTORS1", person.primaryKey);
        // Mirror row with the roles swapped.
        cval.put("REFLEXIVE", instructor.primaryKey);
        sqLiteDatabase.insert("Z_24INSTRUCTORS", null, cval);

        cursor.close();
    }

    /**
     * Returns the people linked to this person in Z_24INSTRUCTORS.
     */
    public List<EPPerson> getInstructorsForPerson(EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // Selects the first column where REFLEXIVE is this person, the opposite way round from
        // getStudentsForPerson; with rows written in both directions both ways give the same set.
        String selectQuery = "SELECT Z_24INSTRUCTORS1 FROM Z_24INSTRUCTORS WHERE REFLEXIVE = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,  new String[]{String.valueOf(person.primaryKey)});

        ArrayList<Integer> ppkList = new ArrayList<Integer>();
        if (cursor.moveToFirst()) {
            do {
                int pk = cursor.getInt(0);
                ppkList.add(pk);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // Persons are loaded one query per key; missing rows become null entries.
        ArrayList<EPPerson> resultInstructors = new ArrayList<EPPerson>();
        for (Integer pk : ppkList) {
            EPPerson instructor = getPersonForPK(pk);
            resultInstructors.add(instructor);
        }

        return resultInstructors;
    }

    /**
     * Calls addCustomerServiceToPerson once per entry.
     */
    public void addCustomerServicesToPerson(ArrayList<EPPerson> customerServices, EPPerson person) {
        for (EPPerson s : customerServices) {
            addCustomerServiceToPerson(s, person);
        }
    }

    /**
     * Two-way link in Z_24CUSTOMERSERVICE, whose first column has the same name as the table.
     */
    public void addCustomerServiceToPerson(EPPerson customerService, EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Check if already exists to prevent duplicates
        String selectQuery = "SELECT Z_24CUSTOMERSERVICE REFLEXIVE FROM Z_24CUSTOMERSERVICE WHERE Z_24CUSTOMERSERVICE = ? AND REFLEXIVE = ?";
        // Duplicate check on the (customerService, person) direction only.
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,  new String[] {String.valueOf(customerService.primaryKey), String.valueOf(person.primaryKey)});

        if (cursor.getCount() > 0) {
            cursor.close();
            return;
        }

        ContentValues cval = new ContentValues();
        // First row: the customer service person, then the person in REFLEXIVE.
        cval.put("Z_24CUSTOMERSERVICE", customerService.primaryKey);
        cval.put("REFLEXIVE", person.primaryKey);
        sqLiteDatabase.insert("Z_24CUSTOMERSERVICE", null, cval);

        cval = new ContentValues();
        // Mirror row so either person's lookup finds the other.
        cval.put("Z_24CUSTOMERSERVICE", person.primaryKey);
        cval.put("REFLEXIVE", customerService.primaryKey);
        sqLiteDatabase.insert("Z_24CUSTOMERSERVICE", null, cval);

        cursor.close();
    }

    /**
     * Returns the people linked to this person in Z_24CUSTOMERSERVICE.
     */
    public List<EPPerson> getCustomerServicesForPerson(EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // Reads the first column where REFLEXIVE is this person.
        String selectQuery = "SELECT Z_24CUSTOMERSERVICE FROM Z_24CUSTOMERSERVICE WHERE REFLEXIVE = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,  new String[]{String.valueOf(person.primaryKey)});

        ArrayList<Integer> ppkList = new ArrayList<Integer>();
        if (cursor.moveToFirst()) {
            do {
                int pk = cursor.getInt(0);
                ppkList.add(pk);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // One getPersonForPK query per collected key.
        ArrayList<EPPerson> resultCustomerServices = new ArrayList<EPPerson>();
        for (Integer pk : ppkList) {
            EPPerson customerService = getPersonForPK(pk);
            resultCustomerServices.add(customerService);
        }

        return resultCustomerServices;
    }

    /**
     * Calls addCareerCounselorToPerson for each entry.
     */
    public void addCareerCounselorsToPerson(ArrayList<EPPerson> careerCounselors, EPPerson person) {
        for (EPPerson s : careerCounselors) {
            addCareerCounselorToPerson(s, person);
        }
    }

    /**
     * Two-way link in Z_24CAREERCOUNSELORS, with the same duplicate check as the other person
     * pairs.
     */
    public void addCareerCounselorToPerson(EPPerson careerCounselor, EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Check if already exists to prevent duplicates
        String selectQuery = "SELECT Z_24CAREERCOUNSELORS REFLEXIVE FROM Z_24CAREERCOUNSELORS WHERE Z_24CAREERCOUNSELORS = ? AND REFLEXIVE = ?";
        // Checks only the (careerCounselor, person) direction.
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,  new String[] {String.valueOf(careerCounselor.primaryKey), String.valueOf(person.primaryKey)});

        if (cursor.getCount() > 0) {
            cursor.close();
            return;
        }

        ContentValues cval = new ContentValues();
        // Counselor in the first column, person in REFLEXIVE.
        cval.put("Z_24CAREERCOUNSELORS", careerCounselor.primaryKey);
        cval.put("REFLEXIVE", person.primaryKey);
        sqLiteDatabase.insert("Z_24CAREERCOUNSELORS", null, cval);

        cval = new ContentValues();
        // Mirror row.
        cval.put("Z_24CAREERCOUNSELORS", person.primaryKey);
        cval.put("REFLEXIVE", careerCounselor.primaryKey);
        sqLiteDatabase.insert("Z_24CAREERCOUNSELORS", null, cval);

        cursor.close();
    }

    /**
     * Returns the people linked to this person in Z_24CAREERCOUNSELORS.
     */
    public List<EPPerson> getCareerCounselorsForPerson(EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // Reads the first column where REFLEXIVE is this person.
        String selectQuery = "SELECT Z_24CAREERCOUNSELORS FROM Z_24CAREERCOUNSELORS WHERE REFLEXIVE = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,  new String[]{String.valueOf(person.primaryKey)});

        ArrayList<Integer> ppkList = new ArrayList<Integer>();
        if (cursor.moveToFirst()) {
            do {
                int pk = cursor.getInt(0);
                ppkList.add(pk);
            } while (cursor.moveToNext());
        }

        cursor.close();

        // One lookup per key; missing persons appear as null.
        ArrayList<EPPerson> resultCareerCounselors = new ArrayList<EPPerson>();
        for (Integer pk : ppkList) {
            EPPerson careerCounselor = getPersonForPK(pk);
            resultCareerCounselors.add(careerCounselor);
        }

        return resultCareerCounselors;
    }

    /**
     * Calls addCareerCircleToPerson for each entry.
     */
    public void addCareerCirclesToPerson(ArrayList<EPPerson> careerCircles, EPPerson person) {
        for (EPPerson s : careerCircles) {
            addCareerCircleToPerson(s, person);
        }
    }

    /**
     * Same two-way pattern as the other person links, written with an if/else instead of an early
     * return.
     */
    public void addCareerCircleToPerson(EPPerson circle, EPPerson person) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT Z_24CAREERCIRCLE REFLEXIVE FROM Z_24CAREERCIRCLE"
                + " WHERE Z_24CAREERCIRCLE = ? AND REFLEXIVE = ?";
        // Matches the (circle, person) direction only; an existing row skips both inserts.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(circle.primaryKey), String.valueOf(person.primaryKey)});
        // Any match leaves the table untouched.
        if (cursor.getCount() > 0) {
            // We found at least one match, so don't do anything
        } else {
            // No matches, so insert into join table both relationships
            ContentValues cv = new ContentValues();
            // First direction of the pair.
            cv.put("Z_24CAREERCIRCLE", circle.primaryKey);
            cv.put("REFLEXIVE", person.primaryKey);
            db.insert("Z_24CAREERCIRCLE", null, cv);

            cv = new ContentValues();
            // Reverse direction, so lookups from either person find the link.
            cv.put("Z_24CAREERCIRCLE", person.primaryKey);
            cv.put("REFLEXIVE", circle.primaryKey);
            db.insert("Z_24CAREERCIRCLE", null, cv);
        }
        // The cursor is closed on both branches.
        cursor.close();
    }

    /**
     * Returns the people linked to this person in Z_24CAREERCIRCLE.
     */
    public List<EPPerson> getCareerCirclesForPerson(EPPerson person) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Reads the first column where REFLEXIVE is this person.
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
        // Unboxes each key for getPersonForPK; a missing person adds null.
        for (int pk : primaryKeys) {
            EPPerson circle = getPersonForPK(pk);
            circles.add(circle);
        }

        return circles;

    }

    //insert settings record
    public void insertSettings(String tableName, ArrayList<String> settings, String[] SETTINGS_COLUMNS) {
        // Generic settings insert: column j receives the j-th string. This string-list form stands
        // apart from insertSettings(EPSettings) below, which builds its values from an object.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The value list must be at least as long as the column array; extra entries are ignored.
        for (int j = 0; j < SETTINGS_COLUMNS.length; j++) {
            values.put(SETTINGS_COLUMNS[j], settings.get(j));
        }
        // Row id or -1; the outcome is only logged.
        long rowID = db.insert(tableName, null, values);
        if (rowID != -1) {
            EPLog.v(TAG, "Settings row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert notifications record
    public void insertSettingsNotifications(String tableName, ArrayList<String> notification, String[] NOTIFICATION_COLUMNS) {

        // Same generic pattern: column names and string values are paired by position into the
        // caller-named table.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // notification must have an entry for every column name.
        for (int inc = 0; inc < NOTIFICATION_COLUMNS.length; inc++) {
            values.put(NOTIFICATION_COLUMNS[inc], notification.get(inc));
        }
        // A rejected row only produces a log line.
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Notifications row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }

    }

    //insert whatsnext record
    public void insertWhatsNext(String tableName, ArrayList<String> whatsnext, String[] WHATSNEXT_COLUMNS) {

        // Pairs column names with string values by position and inserts into the given table.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Index inc serves both the name array and the value list.
        for (int inc = 0; inc < WHATSNEXT_COLUMNS.length; inc++) {
            values.put(WHATSNEXT_COLUMNS[inc], whatsnext.get(inc));
        }
        // -1 from insert signals failure and is only logged.
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Whats next row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert program of study record
    public void insertProgram(String tableName, ArrayList<String> program, String[] PROGRAM_COLUMNS) {
        // String-list overload; insertProgram(EPProgram) further down builds its row from an
        // object instead.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Every string is put as-is; numbers and dates arrive as text for SQLite affinity to
        // convert.
        for (int inc = 0; inc < PROGRAM_COLUMNS.length; inc++) {
            values.put(PROGRAM_COLUMNS[inc], program.get(inc));
        }
        // Failure only logs, so a missing row shows up only in logs.
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Program of study row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert assignment table record
    public void insertAssignments(String tableName, ArrayList<String> assignments, String[] ASSIGNMENT_COLUMNS) {
        // Inserts one assignment row from parallel name and value lists; unlike insertAssignment,
        // columns such as ZEPSECTIONID can be filled this way.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The list must be at least as long as ASSIGNMENT_COLUMNS.
        for (int inc = 0; inc < ASSIGNMENT_COLUMNS.length; inc++) {
            values.put(ASSIGNMENT_COLUMNS[inc], assignments.get(inc));
        }
        // Row id or -1, only logged.
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Assignment row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert rubrics table record
    public void insertRubrics(String tableName, ArrayList<String> rubrics, String[] RUBRICSCOLUMN) {
        // String-list insert for rubric rows into the caller-named table.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Name and value arrays are read in step by index.
        for (int inc = 0; inc < RUBRICSCOLUMN.length; inc++) {
            cv.put(RUBRICSCOLUMN[inc], rubrics.get(inc));
        }
        // Failure is logged, not thrown.
        long rowId = sqLiteDatabase.insert(tableName, null, cv);
        if (rowId != -1) {
            EPLog.v(TAG, "Rubrics row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert rubricsRatings table record
    public void insertRubricRatings(String tableName, ArrayList<String> rubricRatings, String[] RUBRICRATINGSCOLUMN) {
        // String-list overload; insertRubricRatings(EPRubricRatings) below maps an object instead.
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Pairs RUBRICRATINGSCOLUMN[inc] with rubricRatings.get(inc).
        for (int inc = 0; inc < RUBRICRATINGSCOLUMN.length; inc++) {
            cv.put(RUBRICRATINGSCOLUMN[inc], rubricRatings.get(inc));
        }
        // Row id or -1, only logged.
        long rowId = sqLiteDatabase.insert(tableName, null, cv);
        if (rowId != -1) {
            EPLog.v(TAG, "Rubrics Ratings row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert section table record
    public void insertSectionValues(String tableName, ArrayList<String> section, String[] SECTION_COLUMNS) {
        // String-list insert for section rows; ZPERSONID, which getSections filters on, arrives
        // this way or through contentValuesForSection.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The value list must cover every column name.
        for (int inc = 0; inc < SECTION_COLUMNS.length; inc++) {
            values.put(SECTION_COLUMNS[inc], section.get(inc));
        }
        // Outcome only logged.
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Section row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert module table record
    public void insertModule(String tableName, ArrayList<String> modules, String[] MODULE_COLUMNS) {
        // String-list overload; insertModule(EPModule) below maps an object.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Values stored as strings; getModulesForSection later parses ZSTARTDATE as text, so dates
        // sent here must match its pattern.
        for (int inc = 0; inc < MODULE_COLUMNS.length; inc++) {
            values.put(MODULE_COLUMNS[inc], modules.get(inc));
        }
        // Failure only logged.
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Module row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert section progress table record
    public void insertSectionProgress(String tableName, ArrayList<String> sectionProgress, String[] SECTIONPROGRESSCOLUMNS) {
        // String-list overload of insertSectionProgress; the EPSectionProgress overload below maps
        // an object.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Pairs names and values by index.
        for (int inc = 0; inc < SECTIONPROGRESSCOLUMNS.length; inc++) {
            values.put(SECTIONPROGRESSCOLUMNS[inc], sectionProgress.get(inc));
        }
        // Outcome only logged.
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Section progress row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert Week progress table record
    public void insertWeekProgress(String tableName, ArrayList<String> weekProgress, String[] WEEKPROGRESSCOLUMNS) {
        // Inserts into the caller-named week progress table; getWeekProgress reads ZEPWEEKPROGRESS
        // by ZIDENTIFIER and ZPERSONID.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Name and value arrays are read together.
        for (int inc = 0; inc < WEEKPROGRESSCOLUMNS.length; inc++) {
            values.put(WEEKPROGRESSCOLUMNS[inc], weekProgress.get(inc));
        }
        // Failure only logged.
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Week progress row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //insert Module progress table record
    public void insertModuleProgress(String tableName, ArrayList<String> moduleProgress, String[] MODULEPROGRESSCOLUMNS) {
        // String-list overload; insertModuleProgress(EPModuleProgress) maps an object.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The list must be at least as long as the column array.
        for (int inc = 0; inc < MODULEPROGRESSCOLUMNS.length; inc++) {
            values.put(MODULEPROGRESSCOLUMNS[inc], moduleProgress.get(inc));
        }
        // Row id or -1, only logged.
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "Module progress row successfully inserted");
        } else {
            EPLog.v(TAG, "record insertion failed");
        }
    }

    //update section syllabus
    public void updateSyllabus(String tableName, String syllabus, String sectionId) {
        // Sets ZSYLLABUS on every row of tableName whose ZIDENTIFIER equals sectionId.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ZSYLLABUS", syllabus);
        // The id is bound as a ? argument, so quotes in it cannot change the statement.
        int update = db.update(tableName, values, "ZIDENTIFIER = ?", new String[]{String.valueOf(sectionId)});
        if (update == -1) {
            EPLog.e(TAG, "Error in updating syllabus");
        }
    }

    //update assignment read status
    public void updateAssignmentRead(String tableName, int assignmentId) {
        // Marks the assignment read in the caller-named table.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // ContentValues keeps a Boolean, which SQLite stores as 1; reads test > 0 and
        // getAssignmentContentAssignmentId filters on ZREAD = 0.
        values.put("ZREAD", true);
        // The int is appended directly; an id of 42 yields ZIDENTIFIER =42, and every row with
        // that identifier is updated.
        int update = db.update(tableName, values, "ZIDENTIFIER =" + assignmentId, null);
        if (update == -1) {
            EPLog.e(TAG, "Error in updating Assignmnt table");
        }
    }

    /**
     * Sets ZVERSIONCONTENTCACHED to 0; updateAssignmentVersionContentCached later copies
     * ZVERSIONCONTENT into it, so comparing the two columns shows whether they agree.
     */
    public void resetAssignmentVersionContentCached(String assignmentId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ZVERSIONCONTENTCACHED", 0);
        // Bound argument; a row with no match changes nothing.
        int update = db.update("ZEPASSIGNMENT", values, "ZIDENTIFIER = ?", new String[]{String.valueOf(assignmentId)});
        if (update == -1) {
            EPLog.e(TAG, "Error in updating Assignmnt table");
        }
    }

    /**
     * Loads the assignment first to learn its versionContent, then writes that value into
     * ZVERSIONCONTENTCACHED.
     */
    public void updateAssignmentVersionContentCached(String assignmentId) {
        EPAssignment assignment = getAssignmentForIdentifier(assignmentId);
        // An unknown identifier returns without writing.
        if (assignment == null) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ZVERSIONCONTENTCACHED", assignment.versionContent);
        // Updates only the cached column; the rest of the row stays untouched.
        int update = db.update("ZEPASSIGNMENT", values, "ZIDENTIFIER = ?", new String[]{String.valueOf(assignmentId)});
        if (update == -1) {
            EPLog.e(TAG, "Error in updating Assignmnt table");
        }
    }

    /**
     * Returns the syllabus text of the section with this identifier.
     */
    public String getSyllabusData(String section_id) {
        String syllabus = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT ZSYLLABUS" + " FROM ZEPSECTION WHERE ZIDENTIFIER = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(section_id)});
        // The loop keeps the last matching row's value; with no match the result stays null.
        if (cursor.moveToFirst()) {
            do {
                syllabus = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return syllabus;
    }

    /**
     * String-list insert for the login user table; getLoginUSerData and getLoginUSerDataList read
     * it back.
     */
    public void insertLoginDetail(String tableName, ArrayList<String> userDetails, String[] userDetails_COLUMNS) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Pairs column names and values by index.
        for (int inc = 0; inc < userDetails_COLUMNS.length; inc++) {
            values.put(userDetails_COLUMNS[inc], userDetails.get(inc));
        }
        // Failure is logged as a warning only.
        long rowId = db.insert(tableName, null, values);
        if (rowId != -1) {
            EPLog.v(TAG, "login user row successfully inserted");
        } else {
            EPLog.w(TAG, "record insertion failed");

        }
    }


    /**
     * Finds a module identifier by exact title match.
     */
    public String getModuleId(String title) {
        String moduleId = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT ZIDENTIFIER" + " FROM ZEPMODULE WHERE ZTITLE = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(title)});
        // With several modules of the same title the last row read wins; no match returns null.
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
        // True when at least one ZEPLOGINUSER row has this person id; no row data is returned.
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM ZEPLOGINUSER WHERE ZPERSONID = ?";
        Cursor mCursor = db.rawQuery(query, new String[]{String.valueOf(userID)});
        // Only the row count matters here.
        if (mCursor.getCount() != 0) {
            status = true;
        }
        mCursor.close();
        return status;
    }

    //check profile data is available or not
    public boolean getUserProfileStaus(String targetId) {
        // True when a ZEPPERSON row with this identifier exists.
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM ZEPPERSON WHERE ZIDENTIFIER = ?";
        Cursor mCursor = db.rawQuery(query, new String[]{String.valueOf(targetId)});
        // getCount executes the query; any nonzero count means present.
        if (mCursor.getCount() != 0) {
            status = true;
        }
        mCursor.close();
        return status;
    }

    //check section data is available or not
    public boolean getSectionStaus(String sectionIdentfier) {
        // True when a ZEPSECTION row with this identifier exists.
        boolean status = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM ZEPSECTION WHERE ZIDENTIFIER = ?";
        Cursor mCursor = db.rawQuery(query, new String[]{String.valueOf(sectionIdentfier)});
        // Count above zero means the section is stored.
        if (mCursor.getCount() != 0) {
            status = true;
        }
        mCursor.close();
        return status;
    }

    /**
     * Builds a full ZEPASSIGNMENT row from every mapped field except Z_PK: dates as epoch
     * milliseconds or NULL, flags as 1 or 0, and the module link as its Z_PK in ZMODULE.
     * ZEPSECTIONID is not among these columns.
     */
    @SuppressLint("DefaultLocale")
    private ContentValues contentValuesForAssignment(EPAssignment assignment) {
        // Define a new row of values to insert
        ContentValues values = new ContentValues();
        // Assign values for each column
        values.put("ZARCHIVEKEYFILE", assignment.archiveKeyFile);
        // Text columns are put as-is; a null field becomes SQL NULL.
        values.put("ZARCHIVEURL", assignment.archiveURL);
        values.put("ZARCHIVECHECKSUM", assignment.archiveChecksum);
        // Flags go in as 1 or 0, matching the > 0 reads in the two assignment readers.
        values.put("ZOFFLINE", assignment.offline ? 1 : 0);
        values.put("ZREAD", assignment.read ? 1 : 0);
        values.put("ZALLOWSFILEUPLOAD", assignment.allowsFileUpload ? 1 : 0);
        values.put("ZALLOWSMEDIARECORDING", assignment.allowsMediaRecording ? 1 : 0);
        values.put("ZALLOWSTEXTENTRY", assignment.allowsTextEntry ? 1 : 0);
        values.put("ZALLOWSURLATTACHMENT", assignment.allowsURLAttachment ? 1 : 0);
        values.put("ZBASEDESCRIPTION", assignment.baseDescription);
        values.put("ZCALENDAREVENTIDENTIFIER", assignment.calendarEventIdentifier);
        values.put("ZCONTENTID", assignment.contentID);
        // A missing due date is stored as NULL so readers can test getString(12) == null.
        if (assignment.dueDate != null) {
            values.put("ZDUEDATE", assignment.dueDate.getTime());
        } else {
            values.putNull("ZDUEDATE");
        }
        // ZIDENTIFIER is the outside identifier that getAssignmentForIdentifier matches; Z_PK
        // stays internal.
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
        // Writes the cached version too, so a full update overwrites any value set by the two
        // cache methods above.
        values.put("ZVERSIONCONTENTCACHED", assignment.versionContentCached);
        values.put("ZVERSIONMETA", assignment.versionMeta);
        values.put("ZVERSIONMETACALENDAR", assignment.versionMetaCalendar);
        // Same NULL handling as the due date.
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
        // ZMODULE holds the module's Z_PK, which getAssignmentsForModuleID filters on.
        values.put("ZMODULE", assignment.modulePK);
        // These two flags are put as Boolean objects, stored as 1 or 0 and read back with getInt >
        // 0.
        values.put("ZAUTHORANONYMOUS", assignment.authorAnonymous);
        values.put("ZREVIEWERANONYMOUS", assignment.reviewerAnonymous);

        return values;
    }

    /**
     * Inserts a new assignment row; the key SQLite assigns is not copied back into
     * assignment.primaryKey.
     */
    public void insertAssignment(EPAssignment assignment) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForAssignment(assignment);
        long rowId = db.insert("ZEPASSIGNMENT", null, values);
        // -1 from insert is only logged.
        if (rowId == -1) {
            EPLog.v(TAG, "Error in inserting ZEPASSIGNMENT");
        }
    }

    /**
     * Rewrites every mapped column of the row whose Z_PK equals assignment.primaryKey.
     */
    public void updateAssignment(EPAssignment assignment) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForAssignment(assignment);
        // Quoted key, converted by SQLite's integer affinity before comparing.
        int touchedRows = db.update("ZEPASSIGNMENT", values, "Z_PK = '" + assignment.primaryKey + "'", null);
        if (touchedRows == -1) {
            EPLog.e(TAG, "Error in updating ZEPASSIGNMENT");
        }
    }


    /**
     * Loads the first assignment whose ZIDENTIFIER matches, or null. Here Z_PK is index 34 and
     * ZMODULE 35, the reverse of getAllAssignmentsWithWhereClause, so index edits must follow each
     * query's own column list.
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
        // A null identifier becomes the four-letter text null through String.valueOf, not an SQL
        // NULL.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(identifier)});
        // Only the first row is read; further matches are ignored.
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
            // contentID is the value getDiscussionForAssignment matches against
            // ZEPDISCUSSION.ZCONTENTID.
            assignment.contentID = cursor.getInt(11);
            // NULL is detected through getString; otherwise the stored milliseconds become a Date.
            // The catch prints the stack trace and leaves dueDate unset.
            try {
                assignment.dueDate = (cursor.getString(12) == null) ? null : new Date(cursor.getLong(12));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            assignment.identifier = cursor.getInt(13);
            assignment.order = cursor.getInt(14);
            assignment.plainTextDescription = cursor.getString(15);
            // Points are read as float to keep fractions such as 7.5.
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
            // Same NULL test and conversion as the due date.
            try {
                assignment.submittedDate = (cursor.getString(28) == null) ? null : new Date(cursor.getLong(28));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            assignment.requirePeerReviews = cursor.getInt(29) > 0;
            assignment.rubricSettingsFreeFormCriterionComments = cursor.getInt(30) > 0;
            assignment.rubricSettingsPointsPossible = cursor.getInt(31);
            assignment.versionNote = cursor.getInt(32);
            assignment.versionNoteCached = cursor.getInt(33);
            // Z_PK, needed later by updateAssignment and by child lookups such as
            // getAllRubricForAssignment.
            assignment.primaryKey = cursor.getInt(34);
            assignment.modulePK = cursor.getInt(35);
            assignment.authorAnonymous = cursor.getInt(36) > 0;
            assignment.reviewerAnonymous = cursor.getInt(37) > 0;
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
        return assignment;
    }

    /*-----------------------------------------------------------------------------------------*/
    /*-------------------------------   get login user data    ----------------------------------*/
    /*-----------------------------------------------------------------------------------------*/

    public ArrayList<ArrayList<String>> getLoginUSerDataList() {

        // Outer list with one inner list per login user row; empty when the table is empty.
        ArrayList<ArrayList<String>> mArrayList = new ArrayList<ArrayList<String>>();

        SQLiteDatabase db = this.getWritableDatabase();
        // A fresh inner list is created per row so rows do not share storage.
        ArrayList<String> m_LoginUser_data = null;

        // Callers read entries by position, so this SELECT order is the contract: index 0 first
        // name through index 4 avatar url.
        String query = "SELECT ZFIRSTNAME,ZLASTNAME,ZEMAIL,ZAVATARICONURL,ZAVATARURL FROM ZEPLOGINUSER";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                m_LoginUser_data = new ArrayList<String>();
                m_LoginUser_data.add(cursor.getString(0));  //  add first name
                m_LoginUser_data.add(cursor.getString(1));  //  add last name
                m_LoginUser_data.add(cursor.getString(2));  //  add email address
                m_LoginUser_data.add(cursor.getString(3));  //  add avatar icon url address
                m_LoginUser_data.add(cursor.getString(4));  //  add avatar url address
                mArrayList.add(m_LoginUser_data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mArrayList;
    }
    /*-----------------------------------------------------------------------------------------*/
    /*----------------------------    get program id for login      ----------------------------*/
    /*-----------------------------------------------------------------------------------------*/

    public ArrayList<String> getProgramID() {
        // Returns the program identifiers of the logged-in person as strings.
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> m_Login_programID = new ArrayList<String>();

        // Joins ZEPPERSON to ZEPPROGRAM through ZPROGRAMOFSTUDY = ZEPPROGRAM.Z_PK and filters by
        // the person's identifier; DISTINCT drops duplicate identifiers.
        String query = "SELECT DISTINCT ZEPPROGRAM.ZIDENTIFIER FROM ZEPPROGRAM, ZEPPERSON WHERE ZPROGRAMOFSTUDY = ZEPPROGRAM.Z_PK AND ZEPPERSON.ZIDENTIFIER = ?";
        // The person id comes from shared storage under personID, bound as an argument.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(Utilities.getObjFrmShared("personID"))});
        if (cursor.moveToFirst()) {
            do {
                m_Login_programID.add(cursor.getString(0));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return m_Login_programID;
    }

    /*-----------------------------------------------------------------------------------------*/
    /*----------------------------    get All Section Information           -------------------*/
    /*-----------------------------------------------------------------------------------------*/

    public ArrayList<EPSection> getSections() {
        // Lists the sections stored for the logged-in person, found by ZPERSONID.
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<EPSection> allSections = new ArrayList<EPSection>();

        // Column order fixes the indexes read below: dates sit at 2, 3, 9 and 11.
        String query = "SELECT ZBASEDESCRIPTION, ZCODE, ZENDDATE, ZEXPIRES, ZIDENTIFIER, ZSECTIONROLE, ZNAME, ZNUMBEROFWEEKS, ZREVISION, ZSTARTDATE, ZSYLLABUS, ZUPDATED, ZVERSIONMETA, ZFINALGRADE FROM ZEPSECTION WHERE ZPERSONID = ?";

        // The person id is read from shared storage under the key personID.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(Utilities.getObjFrmShared("personID"))});

        SimpleDateFormat formatterTemplate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

        // An empty result returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                EPSection section = new EPSection();
                section.baseDescription = cursor.getString(0);
                section.code = cursor.getString(1);
                String strEndDate = cursor.getString(2);
                try {
                    // Each date is null when its column is NULL; otherwise the stored milliseconds
                    // become a Date.
                    section.endDate = (strEndDate == null) ? null : new Date(cursor.getLong(2));
                    section.expires = (cursor.getString(3) == null) ? null : new Date(cursor.getLong(3));
                    section.startDate = (cursor.getString(9) == null) ? null : new Date(cursor.getLong(9));
                    section.updated = (cursor.getString(11) == null) ? null : new Date(cursor.getLong(11));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Read as int, matching the integer identifier used by getSectionForIdentifier.
                section.identifier = cursor.getInt(4);
                section.sectionRole = cursor.getString(5);
                section.name = cursor.getString(6);
                section.numberOfWeeks = cursor.getInt(7);
                section.revision = cursor.getString(8);
                section.syllabus = cursor.getString(10);
                section.versionMeta = cursor.getInt(12);
                // The final grade stays text, so letter grades are kept as written.
                section.finalGrade = cursor.getString(13);

                allSections.add(section);

                EPLog.v(TAG, "sectionID : " + cursor.getString(0) + ", name=" + cursor.getString(1));

            } while (cursor.moveToNext());
        }
        cursor.close();

        return allSections;
    }

    /*-----------------------------------------------------------------------------------------*/
    /*----------------------    get All Module Information for given Section      -------------*/
    /*-----------------------------------------------------------------------------------------*/

    public ArrayList<EPModule> getModulesForSection(int sectionID) {
        // Lists the modules whose ZSECTION equals sectionID; getAllModulesForSection fills
        // ZSECTION with the section's Z_PK, so this value must be that key.
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<EPModule> allModules = new ArrayList<EPModule>();

        // The int is appended inside quotes; integer affinity lets '12' match 12.
        String query = "SELECT ZIDENTIFIER, ZVERSIONMETA, ZSTARTDATE, ZTITLE, ZORDER, ZWEEKNUMBER FROM ZEPMODULE WHERE ZSECTION ='" + sectionID + "'";

        Cursor cursor = db.rawQuery(query, null);

        // Pattern yyyy-MM-dd'T'HH:mm:ssZ with a numeric zone such as +0000; unlike
        // getAllModulesWithWhereClause, the start date is parsed as text here rather than read as
        // milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

        if (cursor.moveToFirst()) {
            do {
                EPModule module = new EPModule();
                module.identifier = cursor.getInt(0);
                module.versionMeta = cursor.getInt(1);
                try {
                    String dt = cursor.getString(2);
                    // NULL or the literal text null both give a null start date.
                    if (dt == null || dt.equals("null")) {
                        module.startDate = null;
                    } else {
                        // Text in another form throws ParseException, which is printed and leaves
                        // startDate null.
                        module.startDate = sdf.parse(dt);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                module.title = cursor.getString(3);
                module.order = cursor.getInt(4);
                // Week number used by getWeekNumber and the week screens.
                module.weekNumber = cursor.getInt(5);

                allModules.add(module);

                EPLog.v(TAG, "module : " + module.identifier + ", name=" + module.title);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return allModules;
    }

    /*-----------------------------------------------------------------------------------------*/
    /*-----------------------------    get All Assignments Information      ---------------------*/
    /*-----------------------------------------------------------------------------------------*/

    public List<EPAssignment> getAllAssignmentsWithWhereClause(String whereClause) {
        // Reads all assignments matching whereClause into objects, or every row when whereClause
        // is null or empty.
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<EPAssignment> allAssignments = new ArrayList<EPAssignment>();

        // Same columns as getAssignmentForIdentifier except that ZMODULE is index 34 and Z_PK is
        // 35 here.
        String query = "SELECT ZARCHIVEKEYFILE, ZARCHIVEURL, ZARCHIVECHECKSUM, ZOFFLINE, ZREAD, ZALLOWSFILEUPLOAD, ZALLOWSMEDIARECORDING, " +
                "ZALLOWSTEXTENTRY, ZALLOWSURLATTACHMENT, ZBASEDESCRIPTION, ZCALENDAREVENTIDENTIFIER, ZCONTENTID, ZDUEDATE, " +
                "ZIDENTIFIER, ZORDER, ZPLAINTEXTDESCRIPTION, ZPOINTSPOSSIBLE, ZSCORE, ZRESOURCEURL, ZSUBTYPE," +
                "ZTHEURL, ZWATCHPDF, ZTITLE, ZTYPE, ZVERSIONCONTENT, ZVERSIONCONTENTCACHED, ZVERSIONMETA, " +
                "ZVERSIONMETACALENDAR, ZSUBMITTEDDATE, ZREQUIREPEERREVIEWS, ZRUBRICSETTINGSFREEFORMCRITERIONCOMMENTS, " +
                "ZRUBRICSETTINGSPOINTSPOSSIBLE, ZVERSIONNOTE, ZVERSIONNOTECACHED, ZMODULE, Z_PK, ZAUTHORANONYMOUS," +
                " ZREVIEWERANONYMOUS " +
                "FROM ZEPASSIGNMENT";

        if (whereClause != null ) {
            // An empty string also means no filter, so "" and null both return every row.
            if(whereClause.length() > 0) query += " WHERE " + whereClause;
        }

        // whereClause is raw SQL; values inside it must be quoted or escaped by the caller.
        Cursor cursor = db.rawQuery(query, null);

        SimpleDateFormat formatterTemplate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

        if (cursor.moveToFirst()) {
            do {
                EPAssignment assignment = new EPAssignment();
                assignment.archiveKeyFile = cursor.getString(0);
                assignment.archiveURL = cursor.getString(1);
                assignment.archiveChecksum = cursor.getString(2);
                assignment.offline = (cursor.getInt(3) > 0);
                assignment.read = (cursor.getInt(4) > 0);
                assignment.allowsFileUpload = (cursor.getInt(5) > 0);
                assignment.allowsMediaRecording = (cursor.getInt(6) > 0);
                assignment.allowsTextEntry = (cursor.getInt(7) > 0);
                assignment.allowsURLAttachment = (cursor.getInt(8) > 0);
                assignment.baseDescription = cursor.getString(9);
                assignment.calendarEventIdentifier = cursor.getString(10);
                assignment.contentID = cursor.getInt(11);
                try {
                    // NULL stays null; otherwise milliseconds become a Date, and a failure only
                    // prints.
                    assignment.dueDate = (cursor.getString(12) == null) ? null : new Date(cursor.getLong(12));
                }
                catch (NumberFormatException e) {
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
                    // Also treats the text null, in any letter case, as no date, which covers rows
                    // filled through the string-list inserts.
                    assignment.submittedDate = (cursor.getString(28) == null || (cursor.getString(28)).equalsIgnoreCase("null") ? null : new Date(cursor.getLong(28)) );
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                assignment.requirePeerReviews = (cursor.getInt(29) > 0);
                assignment.rubricSettingsFreeFormCriterionComments = (cursor.getInt(30) > 0);
                assignment.rubricSettingsPointsPossible = cursor.getInt(31);
                assignment.versionNote = cursor.getInt(32);
                assignment.versionNoteCached = cursor.getInt(33);
                // ZMODULE key of the parent module.
                assignment.modulePK = cursor.getInt(34);
                // This row's own Z_PK.
                assignment.primaryKey = cursor.getInt(35);
                assignment.authorAnonymous = (cursor.getInt(36) > 0);
                assignment.reviewerAnonymous = (cursor.getInt(37) > 0);

                allAssignments.add(assignment);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return allAssignments;
    }

    /**
     * Converts the module identifier to its Z_PK and loads assignments whose ZMODULE equals that
     * key.
     */
    public List<EPAssignment> getAssignmentsForModuleID(int moduleID){
        //get modulePK for corresponding module ID
        EPModule moduleForID = getModuleForIdentifier(moduleID);
        // An unknown module returns an empty list rather than null.
        if (moduleForID == null) {
            return new ArrayList<EPAssignment>();
        }

        // The key is an int from the database, so appending it unquoted is fine.
        List<EPAssignment> allModuleAssignments = getAllAssignmentsWithWhereClause("ZMODULE = " + moduleForID.primaryKey);

        return allModuleAssignments;
    }

    /**
     * Looks the module up only among the given section's modules by identifier; if no module
     * matches, moduleForID is null and reading its primaryKey throws NullPointerException.
     */
    public List<EPAssignment> getAssignmentsForModuleID(Integer moduleID, EPSection section){
        //get modulePK for corresponding module ID
        EPModule moduleForID = getModuleForIdentifier(moduleID, section);

        // Same ZMODULE filter as the one-argument overload.
        List<EPAssignment> allModuleAssignments = getAllAssignmentsWithWhereClause("ZMODULE = " + moduleForID.primaryKey);

        return allModuleAssignments;
    }

    /*-----------------------------------------------------------------------------------------*/
    /*-----------------------------    get All Assignments Information with module id, course id      --------------------*/
    /*-----------------------------------------------------------------------------------------*/

    public ArrayList<ArrayList<String>> getAssignmentsDetail(String identifierModule, String section_id) {

        // String rows of eleven columns for one module's assignments in one section, limited to
        // eight assignment types.
        ArrayList<ArrayList<String>> m_Assignments_detail_array_list = new ArrayList<ArrayList<String>>();

        // identifierModule must parse as an int, or parseInt throws NumberFormatException.
        int moduleId = Integer.parseInt(identifierModule);
        // Resolves the module identifier to the Z_PK stored in ZMODULE.
        EPModule moduleForID = getModuleForIdentifier(moduleId);

        // Ready-quoted SQL fragment placed inside IN (...); adding a type means adding another
        // quoted entry here.
        String type = "'read','watch','listen','visit','discussion','quiz','write','blog'";
        SQLiteDatabase db = this.getWritableDatabase();
        // The module key is appended; the section id is bound through ? and matched against
        // ZEPSECTIONID text.
        String query = "SELECT ZTYPE,ZTITLE,ZBASEDESCRIPTION,ZPLAINTEXTDESCRIPTION,ZRESOURCEURL,ZREAD,ZDUEDATE,ZPOINTSPOSSIBLE,ZOFFLINE," +
                "ZARCHIVEKEYFILE,ZIDENTIFIER FROM ZEPASSIGNMENT WHERE ZMODULE ="+moduleForID.primaryKey +" AND ZEPSECTIONID= ? AND ZTYPE IN ("
                +type+")";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(section_id)});

        if(cursor == null)
        {
            // A null cursor makes the method return null instead of a list.
            m_Assignments_detail_array_list = null;
        }
        else {
            if (cursor.moveToFirst()) {
                do {
                    ArrayList<String> assignments = new ArrayList<String>();
                    assignments.add(cursor.getString(0));  //  add assignments type
                    assignments.add(cursor.getString(1));  //  add assignments title
                    assignments.add(cursor.getString(2));  //  add assignments description
                    assignments.add(cursor.getString(3));  //  add assignments plain text description
                    assignments.add(cursor.getString(4));  //  add assignments resource url
                    assignments.add(cursor.getString(5));  //  add read string
                    assignments.add(cursor.getString(6));  //  add Due Date
                    assignments.add(cursor.getString(7));  //  add points possible
                    // The offline flag is converted to the text true or false, while ZREAD stays
                    // the raw column text such as 0 or 1.
                    assignments.add(cursor.getInt(8) > 0 ? "true" : "false"); // add Offline
                    assignments.add(cursor.getString(9));  //  add assignments Archive key file
                    assignments.add(cursor.getString(10));  //  add assignments identifier


                    m_Assignments_detail_array_list.add(assignments);

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return m_Assignments_detail_array_list;
    }

    /*-----------------------------------------------------------------------------------------*/
    /*--------------------------------    get All section Progress Detail       -------------------*/
    /*-----------------------------------------------------------------------------------------*/

    public ArrayList<String> getSectionProgressDetail(String sectionIdProgress,Integer personPK) {
        // Returns progress strings for one section and person key.
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> s_p_detail = new ArrayList<String>();

        // Matches progress by its identifier and by the person's Z_PK in ZPERSON.
        String query = "SELECT ZMAXASSIGNMENTS,ZSECTIONCOMPLETENESS FROM ZEPSECTIONPROGRESS WHERE ZIDENTIFIER = ?" +" AND ZPERSON = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(sectionIdProgress), String.valueOf(personPK)});

        if (cursor.moveToFirst()) {
            do {

                // Two entries per matching row, max assignments and then completeness; two matches
                // give four entries in that repeating order.
                s_p_detail.add(cursor.getString(0));  //  add max assignments
                s_p_detail.add(cursor.getString(1));  //  add section completeness

            } while (cursor.moveToNext());
        }
        cursor.close();

        return s_p_detail;
    }


    /*-----------------------------------------------------------------------------------------*/
    /*--------------------------------    get All week Progress Detail       ------------------*/
    /*-----------------------------------------------------------------------------------------*/

    public ArrayList<String> getWeekProgress(String weekID, String personIdentifier) {

        // Week progress as strings, looked up by week identifier and person identifier.
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> week_detail = new ArrayList<String>();

        // ZPERSONID here holds a person identifier, not a Z_PK.
        String query = "SELECT ZTOTALASSIGNMENTS,ZWEEKCOMPLETENESS FROM ZEPWEEKPROGRESS WHERE ZIDENTIFIER = ?" +" AND ZPERSONID= ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(weekID), String.valueOf(personIdentifier)});

        if (cursor.moveToFirst()) {
            do {
                // Two entries per row: total assignments, then week completeness.
                week_detail.add(cursor.getString(0));
                week_detail.add(cursor.getString(1));

            } while (cursor.moveToNext());
        }
        cursor.close();

        return week_detail;
    }

    /*-----------------------------------------------------------------------------------------*/
    /*--------------------------------    get week id for particular section      ------------------*/
    /*-----------------------------------------------------------------------------------------*/

    public ArrayList<String> getWeekIds(String IdSection){

        // Returns module identifiers whose ZSECTION equals IdSection, as strings.
        ArrayList<String> weekIdentifier = new ArrayList<String>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Same query as getModuleIDFromSectionID; IdSection is compared with ZSECTION.
        String query = "SELECT ZIDENTIFIER FROM ZEPMODULE WHERE ZSECTION = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(IdSection)});

        if (cursor.moveToFirst()) {

            do {
                weekIdentifier.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return weekIdentifier;
    }

    /*---------------------------------------------------------------------------------------------*/
    /*--------------------------------    Get all section id associated to Person ------------------*/
    /*---------------------------------------------------------------------------------------------*/

    public ArrayList<String> getSectionIdsForPersonID(String personIdentifier) {

        // Section identifiers filed under this person id, in query order.
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> sectionId = new ArrayList<String>();

        // ZPERSONID is written by contentValuesForSection or the string-list section insert.
        String query = "SELECT ZIDENTIFIER FROM ZEPSECTION WHERE ZPERSONID= ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(personIdentifier)});
        sectionId.clear();

        if (cursor.moveToFirst()) {
            do {
                sectionId.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return sectionId;
    }

    /*---------------------------------------------------------------------------------------------*/
    /*--------------------------------    Get course title of Person  ------------------------------*/
    /*---------------------------------------------------------------------------------------------*/


    public ArrayList<String> getCouseTitle(String personIdentifier){

        // Section names for this person id, in query order, one per row.
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> sectionText = new ArrayList<String>();

        // ZNAME is what other screens show as the course title.
        String query = "SELECT ZNAME FROM ZEPSECTION WHERE ZPERSONID= ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(personIdentifier)});
        sectionText.clear();

        if (cursor.moveToFirst()) {
            do {
                sectionText.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return sectionText;
    }


    /*---------------------------------------------------------------------------------------------*/
    /*--------------------------------    Get user name according to Perrson ID ---------------------*/
    /*---------------------------------------------------------------------------------------------*/

    @Deprecated
    public ArrayList<String> getUserName(String personIdentifier) {
        // Marked deprecated; getPersonForIdentifier returns the same names inside an EPPerson.
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<String> userName = new ArrayList<String>();

        // Two entries per matching row, first name then last name.
        String query = "SELECT ZFIRSTNAME,ZLASTNAME FROM ZEPPERSON WHERE ZIDENTIFIER= ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(personIdentifier)});
        userName.clear();

        if (cursor.moveToFirst()) {
            do {
                userName.add(cursor.getString(0));
                userName.add(cursor.getString(1));
            } while (cursor.moveToNext());

        }
        cursor.close();

        return userName;
    }

    /*---------------------------------------------------------------------------------------------*/
    /*--------------------------------    Get assignment Content details ---------------------------*/
    /*---------------------------------------------------------------------------------------------*/

    public ArrayList<String> getAssignmentContentDetails(String moduleId){

        // Six strings for the assignment whose ZIDENTIFIER equals the argument.
        ArrayList<String> assignmentDetailsInfo = new ArrayList<String>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Several matches append six entries each in the same order.
        String query = "SELECT ZTYPE,ZTITLE,ZBASEDESCRIPTION,ZREAD,ZDUEDATE,ZPOINTSPOSSIBLE FROM ZEPASSIGNMENT WHERE ZIDENTIFIER = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(moduleId)});

        if (cursor.moveToFirst()) {
            do {

                assignmentDetailsInfo.add(cursor.getString(0));//add type
                assignmentDetailsInfo.add(cursor.getString(1));//add title
                assignmentDetailsInfo.add(cursor.getString(2));//add description
                assignmentDetailsInfo.add(cursor.getString(3));//add status
                assignmentDetailsInfo.add(cursor.getString(4));//add Due Date
                assignmentDetailsInfo.add(cursor.getString(5));//add Points Possible

            } while (cursor.moveToNext());
        }
        cursor.close();

        return assignmentDetailsInfo;
    }
    /*---------------------------------------------------------------------------------------------*/
    /*--------------------------------    Get Module With respective SectionId ------------------------*/
    /*---------------------------------------------------------------------------------------------*/

    public ArrayList<String> getModuleIDFromSectionID(String sectionID){
        // Module identifiers for the given section key, as strings.
        ArrayList<String> modulesId = new ArrayList<String>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Bound argument compared to ZSECTION.
        String query = "SELECT ZIDENTIFIER FROM ZEPMODULE WHERE ZSECTION = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(sectionID)});

        if (cursor.moveToFirst()) {
            do {
                modulesId.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return modulesId;
    }
    /*---------------------------------------------------------------------------------------------*/
    /*--------------------------------    Get Module title With respective module  ------------------------*/
    /*---------------------------------------------------------------------------------------------*/

    public String getModuleTitleFromModuleID(String moduleID){
            // Starts as an empty string, so an unknown module returns "" rather than null.
            String modulesTitle = "";
        SQLiteDatabase db = this.getWritableDatabase();

        // Looks up by module identifier, not Z_PK.
        String query = "SELECT ZTITLE FROM ZEPMODULE WHERE ZIDENTIFIER = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(moduleID)});

        if (cursor.moveToFirst()) {
            do {
                // Keeps only the text before the first colon: a title such as Week 1: Intro gives
                // Week 1, and a title with no colon is kept whole.
                String [] titleParts = (cursor.getString(0)).split(":");
                modulesTitle = (titleParts[0]);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return modulesTitle;
    }

    /*---------------------------------------------------------------------------------------------*/
    /*--------------------------------    check Module Present or not ----------------------------------*/
    /*---------------------------------------------------------------------------------------------*/

    /**
     Check whether the given module is already in DB.
     @param moduleID input module identifier to check.
     @return true for present.
     */
    public boolean checkModulePresent(String moduleID) {
        // True when at least one ZEPMODULE row has this identifier.
        boolean avaliable = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM ZEPMODULE WHERE ZIDENTIFIER = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(moduleID)});

        // Any nonzero count counts as present.
        if (cursor.getCount() != 0)
            avaliable = true;

        cursor.close();
        return avaliable;
    }

    /*---------------------------------------------------------------------------------------------*/
    /*--------------------------------    check assignment Present or not ----------------------------*/
    /*---------------------------------------------------------------------------------------------*/

    public boolean checkAssigmentPresent(String assigmentID) {

        // True when an assignment with this identifier is stored.
        boolean avaliable = false;

        SQLiteDatabase db = this.getWritableDatabase();

        // Only the count is used; selecting all columns does not change the answer.
        String query = "SELECT * FROM ZEPASSIGNMENT WHERE ZIDENTIFIER = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(assigmentID)});

        // Nonzero count means present.
        if (cursor.getCount() != 0)
            avaliable = true;

        cursor.close();

        return avaliable;
    }

    /*---------------------------------------------------------------------------------------------*/
    /*--------------------------------    fetch module completeness status ---------------------------*/
    /*---------------------------------------------------------------------------------------------*/

    public String getModuleCompleteness(String moduleId) {

        // Completeness of the module progress whose ZIDENTIFIER matches; null when none.
        String moduleComplete = null;
        SQLiteDatabase db = this.getWritableDatabase();

        // With several matches the last row read wins.
        String query = "SELECT ZMODULECOMPLETENESS FROM ZEPMODULEPROGRESS WHERE ZIDENTIFIER = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(moduleId)});

        if (cursor.moveToFirst()) {
            do {
                moduleComplete = cursor.getString(0);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return moduleComplete;
    }

    /*---------------------------------------------------------------------------------------------*/
    /*----------------------------------------- get Assignment Url --------------------------------*/
    /*---------------------------------------------------------------------------------------------*/

    public String getAsssignmentUrl(int id) {
        // Resource URL of the assignment with this identifier; null when none.
        String assignmentUrl = null;
        SQLiteDatabase db = this.getWritableDatabase();

        // The int is appended directly into the SQL.
        String query = "SELECT ZRESOURCEURL FROM ZEPASSIGNMENT WHERE ZIDENTIFIER ="+id;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                assignmentUrl = cursor.getString(0);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return assignmentUrl;
    }

    /*---------------------------------------------------------------------------------------------*/
    /*----------------------------------------- get Assignment Title ------------------------------*/
    /*---------------------------------------------------------------------------------------------*/

    public String getAssignmentTitle(int id)
    {
        // Title of the assignment with this identifier; null when none.
        String assignmentTitle = null;
        SQLiteDatabase db = this.getWritableDatabase();

        // The last matching row's title is kept.
        String query = "SELECT ZTITLE FROM ZEPASSIGNMENT WHERE ZIDENTIFIER ="+id;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                assignmentTitle = cursor.getString(0);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return assignmentTitle;
    }
    /*---------------------------------------------------------------------------------------------*/
    /*----------------------------------------- get Section Id by Assignment Id ------------------------------*/
    /*---------------------------------------------------------------------------------------------*/

    public String getSectionIdbyAssiId(int id)
    {
        // Section id text stored on the assignment row, or null.
        String sectionIdbyAssiId = null;
        SQLiteDatabase db = this.getWritableDatabase();

        // ZEPSECTIONID is filled by the string-list assignment insert, not by
        // contentValuesForAssignment.
        String query = "SELECT ZEPSECTIONID FROM ZEPASSIGNMENT WHERE ZIDENTIFIER ="+id;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                sectionIdbyAssiId = cursor.getString(0);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return sectionIdbyAssiId;
    }

    /*---------------------------------------------------------------------------------------------*/
    /*----------------------------------------- get Course Title by Section Id ------------------------------*/
    /*---------------------------------------------------------------------------------------------*/

    public String getCourseTitleBySectionId(String id)
    {
        // Section name for a section identifier.
        String sectionTitlebySectionId = null;
        SQLiteDatabase db = this.getWritableDatabase();

        // Bound argument; returns null when no section matches.
        String query = "SELECT ZNAME FROM ZEPSECTION WHERE ZIDENTIFIER = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});

        if (cursor.moveToFirst()) {
            do {
                sectionTitlebySectionId = cursor.getString(0);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return sectionTitlebySectionId;
    }
    /*---------------------------------------------------------------------------------------------*/
    /*----------------------------------------- get Assignment Type ------------------------------*/
    /*---------------------------------------------------------------------------------------------*/
    public String getAssignmentType(int id)
    {
        // Assignment type text such as one of the eight types listed in getAssignmentsDetail.
        String assignmentType = null;
        SQLiteDatabase db = this.getWritableDatabase();

        // The int is appended directly; the last match wins.
        String query = "SELECT ZTYPE FROM ZEPASSIGNMENT WHERE ZIDENTIFIER ="+id;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                assignmentType = cursor.getString(0);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return assignmentType;
    }

		// return section progress
		public String getSectionprogress(String identifier){
		
			// Completeness text of the section progress with this identifier, regardless of
			// person.
			SQLiteDatabase db = this.getWritableDatabase();
				
			// Unlike getSectionProgressDetail, this does not filter by person, so with several
			// people the last row read wins.
			String query="SELECT ZSECTIONCOMPLETENESS FROM ZEPSECTIONPROGRESS WHERE ZIDENTIFIER = ?";
			
			String completeValue=null;

			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(identifier) });

			if (cursor.moveToFirst()) {
				do {
					completeValue=cursor.getString(0);
				} while (cursor.moveToNext());
			}
			cursor.close();		
			return completeValue;
		}
		
		// return the name of the section with the given identifier
		public String getCourseNameFiltered(String courseid){
			
			// Looks up a section's name by its identifier.
			SQLiteDatabase db = this.getWritableDatabase();
			// Same query as getCourseTitleBySectionId.
			String query="SELECT ZNAME FROM ZEPSECTION WHERE ZIDENTIFIER = ?";
			
			String courseValue=null;
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(courseid) });		
			if (cursor.moveToFirst()) {		
				do {
					courseValue=cursor.getString(0);	
					
				}while (cursor.moveToNext());			
			}
			cursor.close();		
			return courseValue;
			
		}
		
		// return the week number of the module the given assignment belongs to
		public int getWeekNumber(int assignmentID){
			
			// Two lookups: the assignment's ZMODULE key, then that module's ZWEEKNUMBER.
			int modulePK = 0;
			String weekNumber = null;	
			SQLiteDatabase db = this.getWritableDatabase();
			
			// Step one reads the module key from the assignment row.
			String query1="SELECT ZMODULE FROM ZEPASSIGNMENT WHERE ZIDENTIFIER =" + assignmentID;
			
			Cursor cursor = db.rawQuery(query1, null);		
			if (cursor.moveToFirst()) {		
				do {
					// If the assignment is missing, modulePK stays 0 and the second query finds no
					// module.
					modulePK = cursor.getInt(0);		
				}while (cursor.moveToNext());	
			}
			cursor.close();
			
			// Step two reads the week number of the module with that key.
			String query2="SELECT ZWEEKNUMBER FROM ZEPMODULE WHERE Z_PK =" + modulePK;
		
			Cursor cursor1 = db.rawQuery(query2, null);		
			if (cursor1.moveToFirst()) {		
				do {
					weekNumber = cursor1.getString(0);		
				}while (cursor1.moveToNext());	
			}
			cursor1.close();
		
			// With no module found weekNumber is null, and Integer.parseInt(null) throws
			// NumberFormatException; a stored number such as 3 returns 3.
			return Integer.parseInt(weekNumber);
			
		}
	
	// Function returns the identifiers of the unread assignments of the given modules and types
	public ArrayList<String> getAssignmentContentAssignmentId(ArrayList<String> moduleIds,StringBuilder type) {	
		// Ordered identifiers of unread assignments that belong to the given modules and types.
		ArrayList<String> assignmentDetailsId = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();	
		ArrayList<String> modulepks = new ArrayList<String>();	
		
		/* 
		 * There are separate table for ZMODULE and ZASSIGNMENT
		 * to get the module id from the assignment table we need to loop through and get the module id
		 * Pass the actual module id
		 * It goes to the module table gets its PK and pass the PK to get the assingnment content
			 * 
			 * Module ids should be separated by comma
			 */
		for(int j=0;j<moduleIds.size();j++)
		{
			// Each module id must parse as an int, or parseInt throws NumberFormatException.
			String id = moduleIds.get(j);
			int moduleID = Integer.parseInt(id);		
			// Module identifiers are turned into Z_PK keys, because ZMODULE stores keys.
			EPModule module = this.getModuleForIdentifier(moduleID);	
			// Ids with no stored module are skipped.
			if(module != null)
				modulepks.add(Integer.toString(module.primaryKey));
		}
		// Builds the quoted list for IN: keys 12 and 15 become '12','15' once the closing quote is
		// appended below.
		StringBuilder modulePKS=new StringBuilder();
		for(int k=0;k<modulepks.size();k++)
		{		
			// The first key opens the quote; each later key is prefixed with a closing quote, a
			// comma and an opening quote.
			if(k == 0)		
				modulePKS.append("'" + modulepks.get(k));		
			else if(k>0 && k<modulepks.size())
				modulePKS.append("','" + modulepks.get(k));
		}		
		// With no keys the builder stays empty, giving IN (), which matches no row.
		if (modulepks.size() > 0)
			modulePKS.append("'");
		// Earliest due date first, then ZORDER as the tie-breaker.
		String orderByClause=" ORDER BY ZDUEDATE ASC, ZORDER ASC";
		String typeOfAssignment=type.toString();	
		// Type text shorter than three characters is treated as no types; delete clears the
		// caller's own StringBuilder, so the caller sees it emptied.
		if(typeOfAssignment.length()<3)
		{
			type.delete(0, type.length());	
		}		
		// The types become bound arguments with one ? each, so values never enter the SQL text.
		ArrayList<String> typeArgs = new ArrayList<String>();
		StringBuilder typePlaceholders = new StringBuilder();
		// Example: 'read', "watch" splits into two items, is trimmed, loses the matching outer
		// quotes and binds read and watch.
		for (String value : type.toString().split(",")) {
			String item = value.trim();
			// Empty items, such as from a trailing comma, are dropped.
			if (item.length() == 0)
				continue;
			char first = item.charAt(0);
			// Strips only a matching pair of outer quotes; a lone quote at one end stays part of
			// the value.
			if (item.length() >= 2 && (first == '\'' || first == '"') && item.charAt(item.length() - 1) == first)
				item = item.substring(1, item.length() - 1);
			if (typePlaceholders.length() > 0)
				typePlaceholders.append(",");
			typePlaceholders.append("?");
			typeArgs.add(item);
		}
		// With no types the placeholders are empty, giving IN (), so no assignment matches; ZREAD
		// = 0 keeps only unread rows.
		String query="SELECT ZIDENTIFIER FROM ZEPASSIGNMENT WHERE ZMODULE IN (" + modulePKS +") AND ZTYPE IN ("+ typePlaceholders + ") AND ZREAD = 0" + orderByClause;	
		// The argument array lines up with the ? marks in order.
		Cursor cursor = db.rawQuery(query, typeArgs.toArray(new String[typeArgs.size()]));		
		if (cursor.moveToFirst()) {		
			do {
				assignmentDetailsId.add(cursor.getString(0));			
			}while (cursor.moveToNext());	
		}
		cursor.close();	
		return assignmentDetailsId;
	}

		   // return Section title from module
		public String getSectionTitleFromModule(String assignmentIdentifier)
		{
			// Two steps: the assignment's ZEPSECTIONID, then that section's ZNAME.
			String sectionTitle=null, sectionID = null;
			SQLiteDatabase db = this.getWritableDatabase(); 	
			// The argument is matched against the assignment's ZIDENTIFIER.
			String query="SELECT ZEPSECTIONID FROM ZEPASSIGNMENT WHERE ZIDENTIFIER = ?";	
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(assignmentIdentifier) });		
			if (cursor.moveToFirst()) {		
				do {
					sectionID=cursor.getString(0);		
				}while (cursor.moveToNext());	
			}
			cursor.close();	
			
			// The section is matched by identifier, not by key.
			String query1="SELECT ZNAME FROM ZEPSECTION WHERE ZIDENTIFIER = ?";
					
			// If the assignment is missing, sectionID is null and String.valueOf sends the text
			// null, which no identifier is expected to equal.
			Cursor cursor1 = db.rawQuery(query1, new String[] { String.valueOf(sectionID) });		
			if (cursor1.moveToFirst()) {		
				do {
					sectionTitle=cursor1.getString(0);		
				}while (cursor1.moveToNext());	
			}
			cursor1.close();
		
		return sectionTitle;
		}
			
			// return instructor name of the section of the given assignment
		public String getInstructorNameFromModule(String assignmentIdentifier)
		{
			// Same two steps as getSectionTitleFromModule, returning ZINSTRUCTOR instead of ZNAME.
			String sectionInstructorName=null, sectionID = null;
			SQLiteDatabase db = this.getWritableDatabase();
			String query="SELECT ZEPSECTIONID FROM ZEPASSIGNMENT WHERE ZIDENTIFIER = ?";		
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(assignmentIdentifier) });		
			if (cursor.moveToFirst()) {	
				do {
					sectionID=cursor.getString(0);			
				}while (cursor.moveToNext());		
			}
			cursor.close();
			
			// ZINSTRUCTOR holds the instructor name written by contentValuesForSection.
			String query1="SELECT ZINSTRUCTOR FROM ZEPSECTION WHERE ZIDENTIFIER = ?";
		
			Cursor cursor1 = db.rawQuery(query1, new String[] { String.valueOf(sectionID) });		
			if (cursor1.moveToFirst()) {		
				do {
					sectionInstructorName=cursor1.getString(0);		
				}while (cursor1.moveToNext());	
			}
			cursor1.close();
			
		return sectionInstructorName;
		
		}
		    
	// returns "true" if the assignment is offline, "false" if not, null if it is not found
	public String getAsssignmentOffline(int assignmentID)
	{
		// Stays null when no assignment matches.
		String assignmentOffline = null;
		SQLiteDatabase db = this.getWritableDatabase();
		
		// The int is appended into the SQL directly.
		String query="SELECT ZOFFLINE FROM ZEPASSIGNMENT WHERE ZIDENTIFIER =" + assignmentID;
		
		Cursor cursor = db.rawQuery(query, null);	
		if (cursor.moveToFirst()) {     
			do {
				// Any value above 0 gives "true"; the last matching row decides.
				if(cursor.getInt(0) > 0)
					assignmentOffline = "true";
				else
					assignmentOffline = "false";
			} while (cursor.moveToNext());
		}
		cursor.close();		
		
		return assignmentOffline;
		
	}
		/**
		 * Finds one program by Z_PK or returns null.
		 */
		public EPProgram getProgramForPK(int primaryKey) {
			// Quoted key, matched through integer affinity.
			ArrayList<EPProgram> programList = this.getAllProgramsWithWhereClause("Z_PK = '" + primaryKey + "'");		
			if (programList.size() > 0) {
				return programList.get(0);
			} else {
				return null;
			}
		}

		/**
		 * Finds one program by its outside identifier; null input returns null.
		 */
		public EPProgram getProgramForIdentifier(Integer programID) {
			// Guards the null case, which would otherwise put the text null in the clause.
			if (programID != null) {
				ArrayList<EPProgram> programList = this
						.getAllProgramsWithWhereClause("ZIDENTIFIER = '" + programID + "'");
				if (programList.size() > 0) {
					return programList.get(0);
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		/**
		 * Follows the person's programOfStudyPK to its program.
		 */
		public EPProgram getProgramForPerson(EPPerson person) {
			int programPK = person.programOfStudyPK;
			// A key of 0, which is what a NULL ZPROGRAMOFSTUDY reads as, or below returns null
			// without a query.
			if (programPK > 0) {
				return getProgramForPK(programPK);
			} else {
				return null;
			}
		}

		/**
		 * Reads programs into objects; null whereClause returns every program.
		 */
		protected ArrayList<EPProgram> getAllProgramsWithWhereClause(String whereClause) {
			SQLiteDatabase db = this.getWritableDatabase();
			// Column order fixes the indexes below; dates sit at 4, 5 and 6.
			String query = "SELECT Z_PK, ZCATALOGYEAR, ZIDENTIFIER, ZSHOWEXPECTEDCOMPLETIONDATE, ZEXPECTEDCOMPLETIONDATE, ZEXPIRES, ZUPDATED, ZBASEDESCRIPTION, ZINSTITUTIONID, ZMODALITY, ZNAME, ZRESOURCEURL, ZREVISION FROM ZEPPROGRAM";
			// whereClause is raw SQL appended after WHERE.
			if (whereClause != null) {
				query = query + " WHERE " + whereClause;
			}
			Cursor cursor = db.rawQuery(query, null);

			ArrayList<EPProgram> programList = new ArrayList<EPProgram>();

			if (cursor.moveToFirst()) {
				do {
					EPProgram program = new EPProgram();
					program.primaryKey = cursor.getInt(0);
					program.catalogYear = cursor.getInt(1);
					program.identifier = cursor.getInt(2);
					program.showExpectedCompletionDate = cursor.getInt(3);
					// isNull keeps a NULL date null; getLong alone would read 0 and give the epoch
					// start.
					if (!cursor.isNull(4))
						program.expectedCompletionDate = new Date(cursor.getLong(4));
					if (!cursor.isNull(5))
						program.expires = new Date(cursor.getLong(5));
					if (!cursor.isNull(6))
						program.updated = new Date(cursor.getLong(6));
					program.baseDescription = cursor.getString(7);
					program.institutionID = cursor.getString(8);
					program.modality = cursor.getString(9);
					program.name = cursor.getString(10);
					program.resourceURL = cursor.getString(11);
					program.revision = cursor.getString(12);
					programList.add(program);
				} while (cursor.moveToNext());
			}

			cursor.close();
			return programList;
		}

		/**
		 * Object overload of insertProgram; the assigned key is not copied back into
		 * program.primaryKey.
		 */
		public void insertProgram(EPProgram program) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = contentValuesForProgram(program);
			long result = db.insert("ZEPPROGRAM", null, values);

			// Failure is only logged.
			if (result == -1) {
				EPLog.e(TAG, "Error in inserting EPProgram");
			}
		}

		/**
		 * Rewrites the row whose Z_PK equals program.primaryKey.
		 */
		public void updateProgram(EPProgram program) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = contentValuesForProgram(program);
			// A key with no row updates nothing.
			int result = db.update("ZEPPROGRAM", values, "Z_PK = '" + program.primaryKey + "'", null);
			if (result == -1) {
				EPLog.v(TAG, "Error in updating EPProgram");
			}
		}

		/**
		 * Maps the program fields to columns and leaves Z_PK out; dates become milliseconds or
		 * NULL.
		 */
		private ContentValues contentValuesForProgram(EPProgram program) {
			ContentValues values = new ContentValues();
			values.put("ZIDENTIFIER", program.identifier);
			values.put("ZCATALOGYEAR", program.catalogYear);
			// Stored as read, an int, so non-zero values round-trip unchanged.
			values.put("ZSHOWEXPECTEDCOMPLETIONDATE", (program.showExpectedCompletionDate));
			if (program.expectedCompletionDate != null) {
				values.put("ZEXPECTEDCOMPLETIONDATE", program.expectedCompletionDate.getTime());
			} else {
				values.putNull("ZEXPECTEDCOMPLETIONDATE");
			}
			if (program.expires != null) {
				values.put("ZEXPIRES", program.expires.getTime());
			} else {
				values.putNull("ZEXPIRES");
			}
			if (program.updated != null) {
				values.put("ZUPDATED", program.updated.getTime());
			} else {
				values.putNull("ZUPDATED");
			}

			values.put("ZBASEDESCRIPTION", program.baseDescription);
			values.put("ZINSTITUTIONID", program.institutionID);
			values.put("ZMODALITY", program.modality);
			values.put("ZNAME", program.name);
			values.put("ZRESOURCEURL", program.resourceURL);
			values.put("ZREVISION", program.revision);
			return values;
		}

		/**
		 * Finds one section by Z_PK or returns null.
		 */
		public EPSection getSectionForPK(int primaryKey) {
			List<EPSection> sectionList = this.getAllSectionWithWhereClause("Z_PK = '" + primaryKey + "'");
			if (sectionList.size() > 0) {
				return sectionList.get(0);
			} else {
				return null;
			}
		}

		/**
		 * Finds one section by identifier; a null sectionID becomes the quoted text null and
		 * matches nothing numeric.
		 */
		public EPSection getSectionForIdentifier(Integer sectionID) {
			ArrayList<EPSection> sectionList = this.getAllSectionWithWhereClause("ZIDENTIFIER = '" + sectionID + "'");
			if (sectionList.size() > 0) {
				return sectionList.get(0);
			} else {
				return null;
			}
		}

		/**
		 * Sections whose ZPROGRAM equals the program's key.
		 */
		public ArrayList<EPSection> getAllSectionsForProgram(EPProgram program) {
			if (program != null) {
				ArrayList<EPSection> sectionList = this.getAllSectionWithWhereClause("ZPROGRAM = '" + program.primaryKey + "'");
				// Returns null, not an empty list, both for a null program and for a program with
				// no sections.
				if (sectionList.size() > 0) {
					return sectionList;
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		/**
		 * Chains the shared-storage person id to the person, the person's program and that
		 * program's sections.
		 */
		public ArrayList<EPSection> getAllSectionsForLoginUser() {
			String loginUserId = Utilities.getObjFrmShared("personID");
			EPPerson loginUser = this.getPersonForIdentifier(loginUserId);
			// No stored person returns null; a person without a program also ends in null through
			// getAllSectionsForProgram.
			if (loginUser == null) {
				return null;
			}
			EPProgram loginUserProgram = this.getProgramForPerson(loginUser);
			return this.getAllSectionsForProgram(loginUserProgram);
		}

		/**
		 * Reads sections into objects; null whereClause returns every section.
		 */
		protected ArrayList<EPSection> getAllSectionWithWhereClause(String whereClause) {
			SQLiteDatabase db = this.getWritableDatabase();
			// Reads 18 columns; ZPERSONID, ZINSTRUCTOR, ZRESOURCEURL and ZTYPE, which
			// contentValuesForSection writes, are not selected, so those fields stay unset on
			// sections loaded here.
			String query = "SELECT Z_PK, ZIDENTIFIER, ZNUMBEROFWEEKS, ZVERSIONMETA, ZPROGRAM, ZENDDATE, ZEXPIRES, ZSTARTDATE, ZUPDATED, ZBASEDESCRIPTION, ZCODE, ZFINALGRADE, ZCUMULATIVEGRADE, ZGRADINGTYPE, ZNAME, ZREVISION, ZSECTIONROLE, ZSYLLABUS FROM ZEPSECTION";
			if (whereClause != null) {
				query = query + " WHERE " + whereClause;
			}
			Cursor cursor = db.rawQuery(query, null);
			ArrayList<EPSection> sectionList = new ArrayList<EPSection>();

			if (cursor.moveToFirst()) {
				do {
					EPSection section = new EPSection();
					section.primaryKey = cursor.getInt(0);
					section.identifier = cursor.getInt(1);
					section.numberOfWeeks = cursor.getInt(2);
					section.versionMeta = cursor.getInt(3);
					// ZPROGRAM holds the parent program's Z_PK.
					section.programPK = cursor.getInt(4);
					if (!cursor.isNull(5))
						section.endDate = new Date(cursor.getLong(5));
					if (!cursor.isNull(6))
						section.expires = new Date(cursor.getLong(6));
					if (!cursor.isNull(7))
						section.startDate = new Date(cursor.getLong(7));
					if (!cursor.isNull(8))
						section.updated = new Date(cursor.getLong(8));
					section.baseDescription = cursor.getString(9);
					section.code = cursor.getString(10);
					section.finalGrade = cursor.getString(11);
					section.cumulativeGrade = cursor.getInt(12);
					section.gradingType = cursor.getString(13);
					section.name = cursor.getString(14);
					section.revision = cursor.getString(15);
					section.sectionRole = cursor.getString(16);
					section.syllabus = cursor.getString(17);

					sectionList.add(section);
				}while (cursor.moveToNext());
			}

			cursor.close();
			return sectionList;
		}

		/**
		 * Inserts a section row; the new key is not copied back.
		 */
		public void insertSection(EPSection section) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = contentValuesForSection(section);
			long result = db.insert("ZEPSECTION", null, values);
			if (result == -1) {
				EPLog.e(TAG, "Error in inserting EPSection");
			}
		}

		/**
		 * Rewrites every mapped column of the row with this Z_PK.
		 */
		public void updateSection(EPSection section) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = contentValuesForSection(section);
			int result = db.update("ZEPSECTION", values, "Z_PK = '" + section.primaryKey + "'", null);

			if (result == -1) {
				EPLog.e(TAG, "Error in updating EPSection");
			}
		}

		/**
		 * Removes only the section row; modules, progress and link rows that point at its key
		 * stay.
		 */
		public void deleteSection(EPSection section) {
			SQLiteDatabase db = this.getWritableDatabase();
			long result = db.delete("ZEPSECTION", "Z_PK = '" + section.primaryKey + "'", null);
			// delete returns the number of rows removed, and the message is logged from that
			// count.
			if (result != -1) {
				EPLog.v(TAG, "EPSection is deleted");
			} else {
				EPLog.w(TAG, "Error in deleting EPSection");
			}
		}

		/**
		 * Maps all section fields except Z_PK; dates become milliseconds or NULL.
		 */
		private ContentValues contentValuesForSection(EPSection section) {
			ContentValues values = new ContentValues();
			values.put("ZIDENTIFIER", section.identifier);

			values.put("ZNUMBEROFWEEKS", section.numberOfWeeks);
			values.put("ZVERSIONMETA", (section.versionMeta));
			values.put("ZPROGRAM", section.programPK);
			if (section.endDate != null) {
				values.put("ZENDDATE", (section.endDate.getTime()));
			} else {
				values.putNull("ZENDDATE");
			}
			if (section.expires != null) {
				values.put("ZEXPIRES", (section.expires.getTime()));
			} else {
				values.putNull("ZEXPIRES");
			}
			if (section.startDate != null) {
				values.put("ZSTARTDATE", (section.startDate.getTime()));
			} else {
				values.putNull("ZSTARTDATE");
			}
			if (section.updated != null) {
				values.put("ZUPDATED",(section.updated.getTime()));
			} else {
				values.putNull("ZUPDATED");
			}
			values.put("ZBASEDESCRIPTION", section.baseDescription);
			values.put("ZCODE", section.code);
			values.put("ZFINALGRADE", section.finalGrade);
			values.put("ZCUMULATIVEGRADE", (section.cumulativeGrade));
			values.put("ZGRADINGTYPE", section.gradingType);
			values.put("ZNAME", section.name);
			values.put("ZREVISION", section.revision);
			values.put("ZSECTIONROLE", section.sectionRole);
			values.put("ZSYLLABUS", section.syllabus);
			// Person id stored on the section row, which getSections and getSectionIdsForPersonID
			// filter on.
			values.put("ZPERSONID", section.personID);
			values.put("ZINSTRUCTOR", section.instructorName);
			values.put("ZRESOURCEURL", section.resourceUrl);
			values.put("ZTYPE", section.type);		
			return values;
		}

		/**
		 * Like getAllSectionsForProgram, but returns an empty list on no match and needs a
		 * non-null program.
		 */
		public List<EPSection> getSectionsForProgram(EPProgram program) { 
			return this.getAllSectionWithWhereClause("ZPROGRAM = '" + program.primaryKey + "'");
		}

		/**
		 * Makes the section's instructor links equal the given list with the fewest writes: the
		 * current keys are read, keys present in both lists are dropped from both, leftovers in
		 * the old list are deleted and leftovers in the new list inserted. Example: old {3, 5} and
		 * new {5, 8} delete 3 and insert 8.
		 */
		public void associateInstructorsToSection(ArrayList<EPPerson> members, EPSection section) {
			SQLiteDatabase db = this.getWritableDatabase();
			// Current instructors of this section, found through the section's key in
			// Z_32TEACHINGSECTIONS.
			String query = "SELECT Z_24INSTRUCTORS FROM Z_24TEACHINGSECTIONS WHERE Z_32TEACHINGSECTIONS = ?";
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(section.primaryKey) });
			ArrayList<Integer> oldMemberKeys = new ArrayList<Integer>();
			boolean result;
			if (cursor.moveToFirst()) {
				do {
					oldMemberKeys.add(cursor.getInt(0));
				} while (cursor.moveToNext());
			}
			// Keys the section should have after this call.
			ArrayList<Integer> newMemberKeys = new ArrayList<Integer>();
			for (EPPerson member : members) {
				newMemberKeys.add(member.primaryKey);
			}
			// keep only the links that have to be removed and the ones that have to be added
			for (Iterator<Integer> iterator = oldMemberKeys.iterator(); iterator.hasNext();) {
				Integer oldMemberKey = iterator.next();
				// remove(Object) drops one matching Integer; when it succeeds, the key is kept and
				// needs no write. A key listed twice in members survives one removal and is
				// inserted.
				if ((result = newMemberKeys.remove(oldMemberKey)) == true) {
					iterator.remove();
				}
			}
			// Old keys left here are no longer wanted and are unlinked.
			for (Integer oldMemberKey : oldMemberKeys) {
				db.delete("Z_24TEACHINGSECTIONS", "Z_24INSTRUCTORS = ? AND Z_32TEACHINGSECTIONS = ?",
						new String[] { String.valueOf(oldMemberKey), String.valueOf(section.primaryKey) });
			}
			// New keys left here had no link yet.
			for (Integer newMemberKey : newMemberKeys) {
				ContentValues values = new ContentValues();
				values.put("Z_24INSTRUCTORS", newMemberKey);
				values.put("Z_32TEACHINGSECTIONS", section.primaryKey);
				db.insert("Z_24TEACHINGSECTIONS", null, values);
			}
			cursor.close();
		}

		/**
		 * Mirror of associateInstructorsToSection: syncs the sections linked to one instructor to
		 * the given list.
		 */
		public void associateSectionsToInstructor(ArrayList<EPSection> sections, EPPerson instructor) {
			SQLiteDatabase db = this.getWritableDatabase();
			// Current section keys for this instructor.
			String query = "SELECT Z_32TEACHINGSECTIONS FROM Z_24TEACHINGSECTIONS WHERE Z_24INSTRUCTORS = ?";
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(instructor.primaryKey) });
			ArrayList<Integer> oldSectionKeys = new ArrayList<Integer>();
			if (cursor.moveToFirst()) {
				do {
					oldSectionKeys.add(cursor.getInt(0));
				} while (cursor.moveToNext());
			}
			ArrayList<Integer> newSectionKeys = new ArrayList<Integer>();
			for (EPSection section : sections) {
				newSectionKeys.add(section.primaryKey);
			}
			// keep only the links that have to be removed and the ones that have to be added
			for (Iterator<Integer> iterator = oldSectionKeys.iterator(); iterator.hasNext();) {
				Integer oldSectionKey = iterator.next();
				// A match means the link already exists and is left alone.
				boolean result = newSectionKeys.remove(oldSectionKey);
				if (result == true) {
					iterator.remove();
				}
			}
			// Unlinks sections that are no longer wanted.
			for (Integer oldSectionKey : oldSectionKeys) {
				db.delete("Z_24TEACHINGSECTIONS", "Z_24INSTRUCTORS = ? AND Z_32TEACHINGSECTIONS = ?",
						new String[] { String.valueOf(instructor.primaryKey), String.valueOf(oldSectionKey) });
			}
			// Inserts links for sections not linked before.
			for (Integer newSectionKey : newSectionKeys) {
				ContentValues values = new ContentValues();
				values.put("Z_24INSTRUCTORS", instructor.primaryKey);
				values.put("Z_32TEACHINGSECTIONS", newSectionKey);
				db.insert("Z_24TEACHINGSECTIONS", null, values);
			}
			cursor.close();
		}

		/**
		 * Instructors of a section, loaded one person per link row.
		 */
		public ArrayList<EPPerson> getInstructorsForSection(EPSection section) {
			SQLiteDatabase db = this.getReadableDatabase();
			// Same link table as associateInstructorsToSection, read by section key.
			String query = "SELECT Z_24INSTRUCTORS FROM Z_24TEACHINGSECTIONS WHERE Z_32TEACHINGSECTIONS = ?";
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(section.primaryKey) });
			ArrayList<Integer> memberKeys = new ArrayList<Integer>();
			if (cursor.moveToFirst()) {
				do {
					memberKeys.add(cursor.getInt(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
			ArrayList<EPPerson> members = new ArrayList<EPPerson>();
			for (Integer memberKey : memberKeys) {
				members.add(this.getPersonForPK(memberKey));
			}
			return members;
		}

    /********************************************************************/
/* 24TAS - Z_24TASECTIONS - 32TASECTIONS */
/********************************************************************/

    public void associateTasToSection(ArrayList<EPPerson> tas, final EPSection section) {
        // Syncs the TA links of a section to the given list with the same diff as
        // associateInstructorsToSection, on Z_24TASECTIONS.
        SQLiteDatabase db = this.getWritableDatabase();

        // Current TA keys of the section.
        final String findTasQuery = "SELECT Z_24TAS FROM Z_24TASECTIONS WHERE Z_32TASECTIONS = ?";
        Cursor taCursor = db.rawQuery(findTasQuery, new String[] {String.valueOf(section.primaryKey)});

        ArrayList<Integer> oldTas = new ArrayList<>();

        if (taCursor.moveToFirst()) {
            do {
                Integer oldPK = taCursor.getInt(0);
                oldTas.add(oldPK);

            } while (taCursor.moveToNext());
        }

        // The cursor is closed before any write.
        taCursor.close();

        // Keys wanted after the call.
        ArrayList<Integer> newTas = new ArrayList<>();

        for (EPPerson ta : tas) {
            newTas.add(ta.primaryKey);
        }

        // find old associations that didn't change AND that need to be deleted
        for (Iterator<Integer> i = oldTas.iterator(); i.hasNext(); ) {
            Integer oldPK = i.next();

            // A successful removal means the link is unchanged.
            boolean didRemove = newTas.remove(oldPK);
            if (didRemove) {
                // remove from oldTAs, they don't need to be deleted
                i.remove();
            }
        }


        // delete old TAs
        for (Integer oldPK : oldTas) {
            // Deletes only this TA's link to this section.
            db.delete("Z_24TASECTIONS", "Z_24TAS = ? AND Z_32TASECTIONS = ?", new String[] {String.valueOf(oldPK), String.valueOf(section.primaryKey)});
        }


        // insert new associations
        for (Integer newPK : newTas) {
            // New TA link row.
            ContentValues values = new ContentValues();
            values.put("Z_24TAS", newPK);
            values.put("Z_32TASECTIONS", section.primaryKey);

            db.insert("Z_24TASECTIONS", null, values);
        }
    }

    /**
     * TAs of a section, one person lookup per link row.
     */
    public List<EPPerson> getTasForSection(EPSection section) {
        SQLiteDatabase db = this.getReadableDatabase();

        final String findTasQuery = "SELECT Z_24TAS FROM Z_24TASECTIONS WHERE Z_32TASECTIONS = ?";
        Cursor taCursor = db.rawQuery(findTasQuery, new String[] {String.valueOf(section.primaryKey)});

        ArrayList<Integer> tasPKs = new ArrayList<>();

        if (taCursor.moveToFirst()) {
            do {
                Integer taPK = taCursor.getInt(0);
                tasPKs.add(taPK);

            } while (taCursor.moveToNext());
        }

        taCursor.close();

        ArrayList<EPPerson> tas = new ArrayList<>();
        for (Integer taPK : tasPKs) {
            // A missing person row adds null.
            EPPerson ta = getPersonForPK(taPK);
            tas.add(ta);
        }

        return tas;
    }

/********************************************************************/
/* 24SECTIONS - Z_24SECTIONS - 24STUDENTS */
/********************************************************************/

    public void associateStudentsToSection(ArrayList<EPPerson> persons, final EPSection section) {
        // Syncs the students of a section to the given list, using the same diff as the other
        // associate methods, on Z_24SECTIONS.
        SQLiteDatabase db = this.getWritableDatabase();

        // Current student keys for this section.
        final String findStudentsQuery = "SELECT Z_24STUDENTS FROM Z_24SECTIONS WHERE Z_32SECTIONS = ?";
        Cursor studentsCursor = db.rawQuery(findStudentsQuery, new String[] {String.valueOf(section.primaryKey)});

        ArrayList<Integer> oldStudents = new ArrayList<>();

        if (studentsCursor.moveToFirst()) {
            do {
                Integer oldStudentPK = studentsCursor.getInt(0);
                oldStudents.add(oldStudentPK);

            } while (studentsCursor.moveToNext());
        }

        studentsCursor.close();


        // Keys wanted after the call.
        ArrayList<Integer> newStudents = new ArrayList<>();

        for (EPPerson newStudent : persons) {
            newStudents.add(newStudent.primaryKey);
        }


        // find old associations that didn't change AND that need to be deleted
        for (Iterator<Integer> i = oldStudents.iterator(); i.hasNext(); ) {
            Integer oldPK = i.next();

            // Unchanged links are dropped from both lists.
            boolean didRemove = newStudents.remove(oldPK);
            if (didRemove) {
                // remove from oldStudents, they don't need to be deleted
                i.remove();
            }
        }


        // delete old students
        for (Integer oldPK : oldStudents) {
            // Deletes the link of one departed student to this section.
            db.delete("Z_24SECTIONS", "Z_24STUDENTS = ? AND Z_32SECTIONS = ?", new String[] {String.valueOf(oldPK), String.valueOf(section.primaryKey)});
        }


        // insert new associations
        for (Integer newPK : newStudents) {
            // Adds a link for each newly listed student.
            ContentValues values = new ContentValues();
            values.put("Z_24STUDENTS", newPK);
            values.put("Z_32SECTIONS", section.primaryKey);

            db.insert("Z_24SECTIONS", null, values);
        }
    }

    /**
     * Reverse of associateStudentsToSection: syncs the sections of one student to the given list.
     */
    public void associateSectionsToStudent(ArrayList<EPSection> sections, final EPPerson student) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Current section keys for this student.
        final String findSectionsQuery = "SELECT Z_32SECTIONS FROM Z_24SECTIONS WHERE Z_24STUDENTS = ?";
        Cursor sectionsCursor = db.rawQuery(findSectionsQuery, new String[] {String.valueOf(student.primaryKey)});

        ArrayList<Integer> oldSections = new ArrayList<>();

        if (sectionsCursor.moveToFirst()) {
            do {
                Integer oldPK = sectionsCursor.getInt(0);
                oldSections.add(oldPK);

            } while (sectionsCursor.moveToNext());
        }

        sectionsCursor.close();


        ArrayList<Integer> newSections = new ArrayList<>();

        for (EPSection newSection : sections) {
            newSections.add(newSection.primaryKey);
        }


        // find old associations that didn't change AND that need to be deleted
        for (Iterator<Integer> i = oldSections.iterator(); i.hasNext(); ) {
            Integer oldPK = i.next();

            // An unchanged link needs no write.
            boolean didRemove = newSections.remove(oldPK);
            if (didRemove) {
                // remove from oldSections, they don't need to be deleted
                i.remove();
            }
        }


        // delete old sections
        for (Integer oldPK : oldSections) {
            // Unlinks sections the student no longer has.
            db.delete("Z_24SECTIONS", "Z_24STUDENTS = ? AND Z_32SECTIONS = ?", new String[] {String.valueOf(student.primaryKey), String.valueOf(oldPK)});
        }


        // insert new associations
        for (Integer newPK : newSections) {
            // Links sections added for the student.
            ContentValues values = new ContentValues();
            values.put("Z_24STUDENTS", student.primaryKey);
            values.put("Z_32SECTIONS", newPK);

            db.insert("Z_24SECTIONS", null, values);
        }
    }

    /**
     * Students of a section, one person lookup per link row.
     */
    public List<EPPerson> getStudentsForSection(EPSection section) {
        SQLiteDatabase db = this.getReadableDatabase();

        final String findStudentsQuery = "SELECT Z_24STUDENTS FROM Z_24SECTIONS WHERE Z_32SECTIONS = ?";
        Cursor studentsCursor = db.rawQuery(findStudentsQuery, new String[] {String.valueOf(section.primaryKey)});

        ArrayList<Integer> studentsPKs = new ArrayList<>();

        if (studentsCursor.moveToFirst()) {
            do {
                Integer studentPK = studentsCursor.getInt(0);
                studentsPKs.add(studentPK);

            } while (studentsCursor.moveToNext());
        }

        studentsCursor.close();

        ArrayList<EPPerson> students = new ArrayList<>();
        for (Integer studentPK : studentsPKs) {
            // A missing person adds null to the list.
            EPPerson student = getPersonForPK(studentPK);
            students.add(student);
        }

        return students;
    }

/********************************************************************/
/* SECTION PROGRESS */
/********************************************************************/

    public EPSectionProgress getSectionProgressForPK(int pk) {
        // Finds one section progress by Z_PK or returns null.
        EPSectionProgress progress = null;

        // Quoted key, matched through integer affinity.
        String whereClause = "Z_PK = '" + pk + "'";
        ArrayList<EPSectionProgress> progresses = getAllSectionProgressWithWhereClause(whereClause);

        if (progresses.size() > 0) {
            progress = progresses.get(0);
        }

        return progress;
    }

    /**
     * Finds one section progress by identifier; null input returns null.
     */
    public EPSectionProgress getSectionProgressForIdentifier(Integer identifier) {
        EPSectionProgress progress = null;

        // Guards null so the text null never enters the clause.
        if (identifier != null) {
            String whereClause = "ZIDENTIFIER = '" + identifier + "'";
            ArrayList<EPSectionProgress> progresses = getAllSectionProgressWithWhereClause(whereClause);

            if (progresses.size() > 0) {
                progress = progresses.get(0);
            }
        }

        return progress;
    }

    /**
     * All section progress rows for a person, keyed by the person's Z_PK in ZPERSON.
     */
    public ArrayList<EPSectionProgress> getAllSectionProgressForPerson(EPPerson person) {
        ArrayList<EPSectionProgress> sectionProgresses = null;

        // A null person returns null, while a person with no rows returns an empty list.
        if (person != null) {
            String whereClause = "ZPERSON = '" + person.primaryKey + "'";
            sectionProgresses = getAllSectionProgressWithWhereClause(whereClause);
        }

        return sectionProgresses;
    }

    /**
     * Reads columns by name through getColumnIndex, so the SELECT order can change without
     * touching the reads; the Range suppression silences lint about a possible -1 index.
     */
    @SuppressLint("Range")
    protected ArrayList<EPSectionProgress> getAllSectionProgressWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Every name read below must appear in this list, or getColumnIndex returns -1.
        String query = "SELECT Z_PK, ZIDENTIFIER, ZMAXASSIGNMENTS, ZSECTIONCOMPLETENESS, ZPERSON FROM ZEPSECTIONPROGRESS";
        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }
        Cursor sectionProgressCursor = db.rawQuery(query, null);

        ArrayList<EPSectionProgress> sectionProgressArrayList = new ArrayList<>();

        if (sectionProgressCursor.moveToFirst()) {
            do {
                EPSectionProgress sectionProgress = new EPSectionProgress();

                // The progress row's own key.
                sectionProgress.primaryKey = sectionProgressCursor.getInt(sectionProgressCursor.getColumnIndex("Z_PK"));
                sectionProgress.identifier = sectionProgressCursor.getInt(sectionProgressCursor.getColumnIndex("ZIDENTIFIER"));
                sectionProgress.maxAssignments = sectionProgressCursor.getInt(sectionProgressCursor.getColumnIndex("ZMAXASSIGNMENTS"));
                sectionProgress.sectionCompleteness = sectionProgressCursor.getInt(sectionProgressCursor.getColumnIndex("ZSECTIONCOMPLETENESS"));
                sectionProgress.personPK = sectionProgressCursor.getInt(sectionProgressCursor.getColumnIndex("ZPERSON"));
                sectionProgressArrayList.add(sectionProgress);

            } while (sectionProgressCursor.moveToNext());
        }

        sectionProgressCursor.close();

        return sectionProgressArrayList;
    }

    /**
     * Object overload; the assigned key is not copied back.
     */
    public void insertSectionProgress(EPSectionProgress sectionProgress) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForSectionProgress(sectionProgress);
        long id = db.insert("ZEPSECTIONPROGRESS", null, values);

        if (id == -1) {
            EPLog.e(TAG, "Error in inserting EPSectionProgress");
        }
    }

    /**
     * Rewrites the row with this Z_PK.
     */
    public void updateSectionProgress(EPSectionProgress sectionProgress) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForSectionProgress(sectionProgress);
        int rows = db.update("ZEPSECTIONPROGRESS", values, "Z_PK = '" + sectionProgress.primaryKey + "'", null);

        if (rows == -1) {
            EPLog.e(TAG, "Error in updating EPSectionProgress");
        }
    }

    /**
     * Maps all progress fields except Z_PK.
     */
    private ContentValues contentValuesForSectionProgress(EPSectionProgress sectionProgress) {
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", sectionProgress.identifier);
        values.put("ZMAXASSIGNMENTS", sectionProgress.maxAssignments);
        values.put("ZSECTIONCOMPLETENESS", sectionProgress.sectionCompleteness);
        values.put("ZPERSON", sectionProgress.personPK);
        return values;
    }
/********************************************************************/
/* MODULES */
/********************************************************************/

    public EPModule getModuleForPK(int pk) {
        // Finds one module by Z_PK or returns null.
        EPModule module = null;
        // Quoted key, matched through integer affinity.
        String whereClause = "Z_PK = '" + pk + "'";
        ArrayList<EPModule> modules = getAllModulesWithWhereClause(whereClause);

        if (modules.size() > 0) {
            module = modules.get(0);
        }
        return module;
    }

    /**
     * Finds one module by identifier; when several sections reuse an identifier, the first row
     * returned wins.
     */
    public EPModule getModuleForIdentifier(Integer identifier) {
        EPModule module = null;
        // A null identifier becomes the quoted text null.
        String whereClause = "ZIDENTIFIER = '" + identifier + "'";
        ArrayList<EPModule> modules = getAllModulesWithWhereClause(whereClause);

        if (modules.size() > 0) {
            module = modules.get(0);
        }
        return module;
    }

    /**
     * Searches only the given section's modules for the identifier.
     */
    public EPModule getModuleForIdentifier(Integer identifier, EPSection section) {
        EPModule module = null;

        // Either argument null returns null.
        if (( identifier != null ) && (section != null)) {
            // Loads every module of the section, then scans in memory.
            List<EPModule> modules = getAllModulesForSection(section);

            // getAllModulesForSection returns null when the section has no modules
            if (modules != null) {
                for (EPModule m : modules) {
                    // Integer.equals compares the value after autoboxing the int field, so 12
                    // equals 12.
                    if ( identifier.equals(m.identifier) ) {
                        module = m;
                        break;
                    }
                }
            }

        }

        return module;
    }

    /**
     * Modules whose ZSECTION equals the section's Z_PK.
     */
    public ArrayList<EPModule> getAllModulesForSection(EPSection section) {
        ArrayList<EPModule> modules = null;

        if (section != null) {
            // The key is quoted; integer affinity lets it match.
            String whereClause = "ZSECTION = '" + section.primaryKey + "'";
            modules = getAllModulesWithWhereClause(whereClause);
            // No modules gives null, not an empty list.
            if (modules.size() <= 0) {
                modules = null;
            }
        }

        return modules;
    }

    /**
     * Reads modules by column name; null whereClause returns every module.
     */
    @SuppressLint("Range")
    protected ArrayList<EPModule> getAllModulesWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Every column read by name below must be listed here.
        String query = "SELECT Z_PK, ZIDENTIFIER, ZORDER, ZVERSIONMETA, ZWEEKNUMBER, ZSECTION, ZSTARTDATE, ZUNLOCKAT, ZTITLE FROM ZEPMODULE";
        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }
        Cursor moduleCursor = db.rawQuery(query, null);

        ArrayList<EPModule> moduleArrayList = new ArrayList<EPModule>();
        if (moduleCursor.moveToFirst()) {
            do {
                EPModule module = new EPModule();

                module.primaryKey = moduleCursor.getInt(moduleCursor.getColumnIndex("Z_PK"));
                module.identifier = moduleCursor.getInt(moduleCursor.getColumnIndex("ZIDENTIFIER"));
                module.order = moduleCursor.getInt(moduleCursor.getColumnIndex("ZORDER"));
                module.versionMeta = moduleCursor.getInt(moduleCursor.getColumnIndex("ZVERSIONMETA"));
                module.weekNumber = moduleCursor.getInt(moduleCursor.getColumnIndex("ZWEEKNUMBER"));
                module.sectionPK = moduleCursor.getInt(moduleCursor.getColumnIndex("ZSECTION"));

                // Start date stored as milliseconds; NULL leaves it null.
                if (!moduleCursor.isNull(moduleCursor.getColumnIndex("ZSTARTDATE"))) {
                    module.startDate = new Date(moduleCursor.getLong(moduleCursor.getColumnIndex("ZSTARTDATE")));
                }

                // Unlock time stored the same way.
                if (!moduleCursor.isNull(moduleCursor.getColumnIndex("ZUNLOCKAT"))) {
                    module.unlockAt = new Date(moduleCursor.getLong(moduleCursor.getColumnIndex("ZUNLOCKAT")));
                }
                
                module.title = moduleCursor.getString(moduleCursor.getColumnIndex("ZTITLE"));

                moduleArrayList.add(module);

            } while (moduleCursor.moveToNext());
        }
        moduleCursor.close();
        return moduleArrayList;
    }

    /**
     * Object overload; the assigned key is not copied back.
     */
    public void insertModule(EPModule module) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForModule(module);

        long id = db.insert("ZEPMODULE", null, values);

        if (id == -1) {
            EPLog.e(TAG, "Error in inserting EPModule");
        }
    }

    /**
     * Rewrites every mapped column of the row with this Z_PK.
     */
    public void updateModule(EPModule module) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForModule(module);
        int rows = db.update("ZEPMODULE", values, "Z_PK = '" + module.primaryKey + "'", null);

        if (rows == -1) {
            EPLog.e(TAG, "Error in updating EPModule");
        }
    }

    /**
     * Maps the module fields except Z_PK; dates as milliseconds or NULL.
     */
    private ContentValues contentValuesForModule(EPModule module) {
        ContentValues values = new ContentValues();

        values.put("ZIDENTIFIER", module.identifier);
        values.put("ZORDER", module.order);
        values.put("ZVERSIONMETA", module.versionMeta);
        values.put("ZWEEKNUMBER", module.weekNumber);
        values.put("ZSECTION", module.sectionPK);

        // Stored as milliseconds here, while getModulesForSection parses ZSTARTDATE as text, so
        // only getAllModulesWithWhereClause reads these values back as dates.
        if (module.startDate != null) {
            values.put("ZSTARTDATE", module.startDate.getTime());
        } else {
            values.putNull("ZSTARTDATE");
        }

        // Null unlock time becomes NULL.
        if (module.unlockAt != null) {
            values.put("ZUNLOCKAT", module.unlockAt.getTime());
        } else {
            values.putNull("ZUNLOCKAT");
        }
        
        values.put("ZTITLE", module.title);
        
        return values;
    }

/********************************************************************/
/* MODULE PROGRESS */
/********************************************************************/

    public EPModuleProgress getModuleProgressForIdentifier(Integer identifier) {
        // Finds module progress by identifier; null input returns null.
        EPModuleProgress moduleProgress = null;

        // Guards null before building the clause.
        if (identifier != null) {
            String whereClause = "ZIDENTIFIER = '" + identifier + "'";
            List<EPModuleProgress> moduleProgressArrayList = getAllModuleProgressWithWhereClause(whereClause);

            if (moduleProgressArrayList.size() > 0) {
                moduleProgress = moduleProgressArrayList.get(0);
            }
        }

        return moduleProgress;
    }

    /**
     * Reads module progress by column name; null whereClause returns every row.
     */
    @SuppressLint("Range")
    protected List<EPModuleProgress> getAllModuleProgressWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT Z_PK, ZIDENTIFIER, ZTOTALASSIGNMENTS, ZMODULECOMPLETENESS, ZWEEKCOMPLETENESS, ZWEEKNUMBER, ZWEEKID, ZSECTIONPROGRESS FROM ZEPMODULEPROGRESS";
        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }
        Cursor moduleProgressCursor = db.rawQuery(query, null);

        ArrayList<EPModuleProgress> moduleProgressArrayList = new ArrayList<EPModuleProgress>();

        if (moduleProgressCursor.moveToFirst()) {
            do {
                EPModuleProgress moduleProgress = new EPModuleProgress();

                moduleProgress.primaryKey = moduleProgressCursor.getInt(moduleProgressCursor.getColumnIndex("Z_PK"));
                moduleProgress.identifier = moduleProgressCursor.getInt(moduleProgressCursor.getColumnIndex("ZIDENTIFIER"));
                moduleProgress.totalAssignments = moduleProgressCursor.getInt(moduleProgressCursor.getColumnIndex("ZTOTALASSIGNMENTS"));
                moduleProgress.moduleCompleteness = moduleProgressCursor.getInt(moduleProgressCursor.getColumnIndex("ZMODULECOMPLETENESS"));
                moduleProgress.weekCompleteness = moduleProgressCursor.getInt(moduleProgressCursor.getColumnIndex("ZWEEKCOMPLETENESS"));
                moduleProgress.weekNumber = moduleProgressCursor.getInt(moduleProgressCursor.getColumnIndex("ZWEEKNUMBER"));
                moduleProgress.weekID = moduleProgressCursor.getInt(moduleProgressCursor.getColumnIndex("ZWEEKID"));
                moduleProgress.sectionProgressPK = moduleProgressCursor.getInt(moduleProgressCursor.getColumnIndex("ZSECTIONPROGRESS"));
                moduleProgressArrayList.add(moduleProgress);

            } while (moduleProgressCursor.moveToNext());
        }

        moduleProgressCursor.close();

        return moduleProgressArrayList;
    }

    /**
     * Object overload; the key is not copied back.
     */
    public void insertModuleProgress(EPModuleProgress moduleProgress) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForModuleProgress(moduleProgress);

        long id = db.insert("ZEPMODULEPROGRESS", null, values);

        if (id == -1) {
            EPLog.e(TAG, "Error in inserting EPModuleProgress");
        }
    }

    /**
     * Rewrites the progress row with this Z_PK.
     */
    public void updateModuleProgress(EPModuleProgress moduleProgress) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForModuleProgress(moduleProgress);
        int rows = db.update("ZEPMODULEPROGRESS", values, "Z_PK = '" + moduleProgress.primaryKey + "'", null);

        if (rows == -1) {
            EPLog.e(TAG, "Error in updating EPModuleProgress");
        }
    }

    /**
     * Maps all fields except Z_PK; ZSECTIONPROGRESS holds the parent section progress key.
     */
    private ContentValues contentValuesForModuleProgress(EPModuleProgress moduleProgress) {
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", moduleProgress.identifier);
        values.put("ZTOTALASSIGNMENTS", moduleProgress.totalAssignments);
        values.put("ZMODULECOMPLETENESS", moduleProgress.moduleCompleteness);
        values.put("ZWEEKCOMPLETENESS", moduleProgress.weekCompleteness);
        values.put("ZWEEKNUMBER", moduleProgress.weekNumber);
        values.put("ZWEEKID", moduleProgress.weekID);
        values.put("ZSECTIONPROGRESS", moduleProgress.sectionProgressPK);
        return values;
    }


/********************************************************************/
/* GRADE COMMENTS */
/********************************************************************/

    public EPGradeComment getGradeCommentForIdentifier(String identifier) {
        // Grade comment with this identifier, or null.
        EPGradeComment gradeComment = null;

        // A null identifier returns null; an empty one is escaped to '' and queried.
        if (identifier != null) {
            // escape the identifier, it is a free-form string
            String whereClause = "ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(identifier);
            ArrayList<EPGradeComment> gradeComments = getAllGradeCommentsWithWhereClause(whereClause);

            if (gradeComments.size() > 0) {
                gradeComment = gradeComments.get(0);
            }
        }

        return gradeComment;
    }

    /**
     * Grade comments whose ZASSIGNMENT equals the assignment's Z_PK.
     */
    public ArrayList<EPGradeComment> getAllGradeCommentsForAssignment(EPAssignment assignment) {
        ArrayList<EPGradeComment> gradeComments = null;

        if (assignment != null) {
            // The key is quoted and matched through integer affinity.
            String whereClause = "ZASSIGNMENT = '" + assignment.primaryKey + "'";
            gradeComments = getAllGradeCommentsWithWhereClause(whereClause);
            // No comments gives null, not an empty list.
            if (gradeComments.size() <= 0) {
                gradeComments = null;
            }
        }

        return gradeComments;
    }

    /**
     * Reads grade comments by column name; null whereClause returns all.
     */
    @SuppressLint("Range")
    protected ArrayList<EPGradeComment> getAllGradeCommentsWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT Z_PK, ZCANVASAUTHORID, ZASSIGNMENT, ZPERSON, ZCREATED, ZAUTHORPERSONROLE, ZCANVASAUTHORNAME, ZCOMMENT, ZIDENTIFIER, ZPERSONROLE FROM ZEPGRADECOMMENT";
        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }
        Cursor gradeCommentCursor = db.rawQuery(query, null);

        ArrayList<EPGradeComment> gradeCommentArrayList = new ArrayList<EPGradeComment>();

        if (gradeCommentCursor.moveToFirst()) {
            do {
                EPGradeComment gradeComment = new EPGradeComment();

                gradeComment.primaryKey = gradeCommentCursor.getInt(gradeCommentCursor.getColumnIndex("Z_PK"));
                gradeComment.canvasAuthorID = gradeCommentCursor.getInt(gradeCommentCursor.getColumnIndex("ZCANVASAUTHORID"));
                gradeComment.assignmentPK = gradeCommentCursor.getInt(gradeCommentCursor.getColumnIndex("ZASSIGNMENT"));

                gradeComment.personPK = gradeCommentCursor.getInt(gradeCommentCursor.getColumnIndex("ZPERSON"));
                // NULL creation time leaves created null.
                if (!gradeCommentCursor.isNull(gradeCommentCursor.getColumnIndex("ZCREATED"))) {
                    gradeComment.created = new Date(gradeCommentCursor.getLong(gradeCommentCursor.getColumnIndex("ZCREATED")));
                }
                gradeComment.authorPersonRole = gradeCommentCursor.getString(gradeCommentCursor.getColumnIndex("ZAUTHORPERSONROLE"));
                gradeComment.canvasAuthorName = gradeCommentCursor.getString(gradeCommentCursor.getColumnIndex("ZCANVASAUTHORNAME"));
                gradeComment.comment = gradeCommentCursor.getString(gradeCommentCursor.getColumnIndex("ZCOMMENT"));
                gradeComment.identifier = gradeCommentCursor.getString(gradeCommentCursor.getColumnIndex("ZIDENTIFIER"));
                gradeComment.personRole = gradeCommentCursor.getString(gradeCommentCursor.getColumnIndex("ZPERSONROLE"));

                gradeCommentArrayList.add(gradeComment);

            } while (gradeCommentCursor.moveToNext());
        }

        gradeCommentCursor.close();

        return gradeCommentArrayList;
    }

    /**
     * Inserts a grade comment; the new key is not copied back.
     */
    public void insertGradeComment(EPGradeComment gradeComment) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForGradeComment(gradeComment);
        long id = db.insert("ZEPGRADECOMMENT", null, values);

        if (id == -1) {
            EPLog.e(TAG, "Error in inserting EPGradeComment");
        }
    }

    /**
     * Rewrites the row with this Z_PK.
     */
    public void updateGradeComment(EPGradeComment gradeComment) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForGradeComment(gradeComment);
        int rows = db.update("ZEPGRADECOMMENT", values, "Z_PK = '" + gradeComment.primaryKey + "'", null);

        if (rows == -1) {
            EPLog.e(TAG, "Error in updating EPGradeComment");
        }
    }

    /**
     * Removes one comment row by key.
     */
    public void deleteGradeComment(EPGradeComment gradeComment) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rows = db.delete("ZEPGRADECOMMENT",  "Z_PK = '" + gradeComment.primaryKey + "'", null);

        if (rows != -1) {
            EPLog.v(TAG, "EPGradeComment is deleted");
        } else {
            EPLog.w(TAG, "Error in deleting EPGradeComment");
        }
    }

    /**
     * Maps grade comment fields except Z_PK; the creation time becomes milliseconds or NULL.
     */
    private ContentValues contentValuesForGradeComment(EPGradeComment gradeComment) {
        ContentValues cv = new ContentValues();
        cv.put("ZCANVASAUTHORID", gradeComment.canvasAuthorID);
        cv.put("ZASSIGNMENT", gradeComment.assignmentPK);
        cv.put("ZPERSON", gradeComment.personPK);

        if (gradeComment.created != null) {
            cv.put("ZCREATED", gradeComment.created.getTime());
        } else {
            cv.putNull("ZCREATED");
        }
        cv.put("ZAUTHORPERSONROLE", gradeComment.authorPersonRole);
        cv.put("ZCANVASAUTHORNAME", gradeComment.canvasAuthorName);
        cv.put("ZCOMMENT", gradeComment.comment);
        cv.put("ZIDENTIFIER", gradeComment.identifier);
        cv.put("ZPERSONROLE", gradeComment.personRole);

        return cv;
    }

    /**
     * Quiz with this identifier, or null.
     */
    public EPQuiz getQuizForIdentifier(String quizID){
        // String.valueOf turns a null id into the text null, which is escaped and queried.
        ArrayList<EPQuiz> results = getAllQuizzesWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(String.valueOf(quizID)));
        if(results.size()>0){
            return results.get(0);
        }
        return null;

    }

    /**
     * Reads quizzes by position; the column names mirror the field names because
     * contentValuesForQuiz derives them from those names.
     */
    protected ArrayList<EPQuiz> getAllQuizzesWithWhereClause(String whereClause) {
        SQLiteDatabase sq = this.getWritableDatabase();

        // The order fixes the indexes read below.
        String query = "SELECT Z_PK, ZALLOWED_ATTEMPTS, ZASSETID, ZASSIGNMENTID, ZCOURSEID, ZHAS_ANOTHER_ATTEMPT, " +
                "ZLAST_ATTEMPT_NUMBER, ZNEXT_ATTEMPT_NUMBER, ZQUESTION_COUNT, ZSHOW_CORRECT_ANSWERS, ZSUBMITTED, ZVIDEOOFFLINE, " +
                "ZCREATED, ZDUE_AT, ZPOINTS_POSSIBLE, " +
                "ZPUBLISHED, ZIDENTIFIER, ZINSTRUCTIONS, ZTITLE, ZVIDEOURL " +
                "FROM ZEPQUIZ";
        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }

        Cursor c = sq.rawQuery(query, null);
        ArrayList<EPQuiz> objects = new ArrayList<EPQuiz>();

        if (c.moveToFirst()) {
            do {
                EPQuiz object = new EPQuiz();

                object.primaryKey = c.getInt(0);
                object.allowed_attempts = c.getInt(1);
                object.assetID = c.getInt(2);
                object.assignmentID = c.getInt(3);
                object.courseID = c.getInt(4);
                // Flag columns read as true above 0.
                object.has_another_attempt = c.getInt(5)>0;
                object.last_attempt_number = c.getInt(6);
                object.next_attempt_number = c.getInt(7);
                object.question_count = c.getInt(8);
                object.show_correct_answers = c.getInt(9)>0;
                object.submitted = c.getInt(10)>0;
                object.videoOffline = c.getInt(11)>0;
                // Dates stay null when the column is NULL.
                if (!c.isNull(12))
                    object.created = new Date(c.getLong(12));

                if(!c.isNull(13))
                    object.due_at = new Date(c.getLong(13));
                object.points_possible = c.getFloat(14);
                if(!c.isNull(15))
                    object.published = new Date(c.getLong(15));
                object.identifier = c.getString(16);
                object.instructions = c.getString(17);
                object.title = c.getString(18);
                object.videoURL = c.getString(19);


                objects.add(object);
            } while (c.moveToNext());
        }

        c.close();
        return objects;
    }

    /**
     * Inserts a quiz row built by reflection.
     */
    public void insertQuiz(EPQuiz quiz) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = contentValuesForQuiz(quiz);

        if (db.insert("ZEPQUIZ", null, cv) == -1) {
            EPLog.v(TAG, "Error in inserting ZEPQUIZ");
        }
    }

    /**
     * Rewrites the quiz row with this Z_PK.
     */
    public void updateQuiz(EPQuiz quiz) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = contentValuesForQuiz(quiz);

        if (db.update("ZEPQUIZ", cv, "Z_PK = '" + quiz.primaryKey + "'", null) == -1) {
            EPLog.e(TAG, "Error in updating ZEPQUIZ");
        }

    }

    /**
     * Every quiz row, unfiltered.
     */
    public ArrayList<EPQuiz> getAllQuizzes(){
        return getAllQuizzesWithWhereClause(null);
    }

    /**
     * Builds the row by reflection: each declared field becomes column Z plus its upper-cased
     * name, so allowed_attempts maps to ZALLOWED_ATTEMPTS. Any new field therefore adds a column
     * to every write and must exist in ZEPQUIZ.
     */
    private ContentValues contentValuesForQuiz(EPQuiz quiz) {
        ContentValues cv = new ContentValues();
        // getDeclaredFields returns this class's own fields, static ones included, in no
        // guaranteed order.
        Field[] fields = quiz.getClass().getDeclaredFields();
        for (Field fld : fields) {
            try {
                // primaryKey is skipped so insert lets SQLite assign Z_PK, and TAG is skipped
                // because it is a static field, not a column.
                if (fld.getName().toUpperCase(Locale.getDefault()).equals("PRIMARYKEY")
                        || fld.getName().toUpperCase(Locale.getDefault()).equals("TAG"))
                    continue;

                // isAssignableFrom(int.class) matches only primitive int fields; the value comes
                // boxed and is unboxed here.
                if (fld.getType().isAssignableFrom(int.class))
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Integer) fld.get(quiz)).intValue());
                else if (fld.getType().isAssignableFrom(String.class))
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), (String) fld.get(quiz));
                else if (fld.getType().isAssignableFrom(Date.class)) {
                    // A null Date is left out of the row, so an update keeps whatever the column
                    // held.
                    if (fld.get(quiz) != null) {
                        cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Date) fld.get(quiz)).getTime());
                    }
                } else if (fld.getType().isAssignableFrom(float.class)) {
                    // Primitive float fields, such as points_possible, are written here.
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Float) fld.get(quiz)).floatValue());
                } else if (fld.getType().equals(Boolean.class)) {
                    // Only Boolean wrapper fields match this branch; a null wrapper throws inside
                    // the try and that field is skipped.
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Boolean) fld.get(quiz)).booleanValue() ? 1 : 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cv;
    }

    /**
     * Reads quiz questions by position; null whereClause returns all.
     */
    protected ArrayList<EPQuizQuestion> getAllQuizQuestionsWithWhereClause(String whereClause) {
        SQLiteDatabase sq = this.getWritableDatabase();

        // The column order fixes the indexes read below.
        String query = "SELECT Z_PK, ZPOSITION, ZSUBMITTED, ZVIDEOOFFLINE, ZQUIZ, " +
                "ZPOINTS_POSSIBLE, ZCORRECT_COMMENTS, ZIDENTIFIER, " +
                "ZINCORRECT_COMMENTS, ZQUESTION, ZQUESTIONTYPE, ZVIDEOURL " +
                "FROM ZEPQUIZQUESTION";
        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }

        Cursor c = sq.rawQuery(query, null);
        ArrayList<EPQuizQuestion> objects = new ArrayList<EPQuizQuestion>();

        if (c.moveToFirst()) {
            do {
                EPQuizQuestion object = new EPQuizQuestion();


                object.primaryKey = c.getInt(0);
                object.position = c.getInt(1);
                object.submitted = c.getInt(2)>0;
                object.videoOffline = c.getInt(3)>0;
                object.quiz = c.getInt(4);
                object.points_possible = c.getFloat(5);
                object.correct_comments = c.getString(6);
                object.identifier = c.getString(7);
                object.incorrect_comments = c.getString(8);
                object.question = c.getString(9);
                object.questionType = c.getString(10);
                object.videoURL = c.getString(11);

                objects.add(object);

            } while (c.moveToNext());
        }

        c.close();
        return objects;
    }

    /**
     * Quiz question with this identifier, or null.
     */
    public EPQuizQuestion getQuizQuestionForIdentifier(String quizQuestionID){
        ArrayList<EPQuizQuestion> quizQuestions = getAllQuizQuestionsWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(String.valueOf(quizQuestionID)));
        if(quizQuestions.size()>0)
            return quizQuestions.get(0);
        return null;

    }

    /**
     * Inserts a question row built by reflection.
     */
    public void insertQuizQuestion(EPQuizQuestion quizQuestion) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = contentValuesForQuizQuestion(quizQuestion);

        if (db.insert("ZEPQUIZQUESTION", null, cv) == -1) {
            EPLog.e(TAG, "Error in inserting ZEPQUIZQUESTION");
        }
    }

    /**
     * Rewrites the question row with this Z_PK.
     */
    public void updateQuizQuestion(EPQuizQuestion quizQuestion) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = contentValuesForQuizQuestion(quizQuestion);

        if (db.update("ZEPQUIZQUESTION", cv, "Z_PK = '" + quizQuestion.primaryKey + "'", null) == -1) {
            EPLog.v(TAG, "Error in updating EPQuizQuestion");
        }

    }

    /**
     * Same reflective mapping as contentValuesForQuiz, without the Boolean branch, so boolean
     * fields are not written by this method.
     */
    private ContentValues contentValuesForQuizQuestion(EPQuizQuestion quizQuestion) {
        ContentValues cv = new ContentValues();
        // Each declared field except primaryKey and TAG becomes column Z plus its upper-cased
        // name.
        Field[] fields = quizQuestion.getClass().getDeclaredFields();
        for (Field fld : fields) {
            try {
                if (fld.getName().toUpperCase(Locale.getDefault()).equals("PRIMARYKEY")
                        || fld.getName().toUpperCase(Locale.getDefault()).equals("TAG"))
                    continue;

                // int, String, Date and float fields are written; other types are skipped.
                if (fld.getType().isAssignableFrom(int.class))
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Integer) fld.get(quizQuestion)).intValue());
                else if (fld.getType().isAssignableFrom(String.class))
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), (String) fld.get(quizQuestion));
                else if (fld.getType().isAssignableFrom(Date.class)) {
                    if (fld.get(quizQuestion) != null) {
                        cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Date) fld.get(quizQuestion)).getTime());
                    }
                } else if (fld.getType().isAssignableFrom(float.class)) {
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Float) fld.get(quizQuestion)).floatValue());
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cv;
    }


    /**
     * Reads quiz answers by position; null whereClause returns all.
     */
    protected ArrayList<EPQuizAnswer> getAllQuizAnswersWithWhereClause(String whereClause) {
        SQLiteDatabase sq = this.getWritableDatabase();

        // The column order fixes the indexes read below.
        String query = "SELECT Z_PK, ZPOSITION, ZWEIGHT, " +
                "ZQUESTION, ZANSWER, ZANSWERID, " +
                "ZBLANKID, ZIDENTIFIER, ZQUESTIONID " +
                "FROM ZEPQUIZANSWER";

        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }

        Cursor c = sq.rawQuery(query, null);
        ArrayList<EPQuizAnswer> objects = new ArrayList<EPQuizAnswer>();

        if (c.moveToFirst()) {
            do {
                EPQuizAnswer object = new EPQuizAnswer();

                object.primaryKey = c.getInt(0);
                object.position = c.getInt(1);
                object.weight = c.getInt(2);
                object.question = c.getInt(3);
                object.answer = c.getString(4);
                object.answerID = c.getString(5);
                object.blankID = c.getString(6);
                object.identifier = c.getString(7);
                object.questionID = c.getString(8);

                objects.add(object);

            } while (c.moveToNext());
        }

        c.close();
        return objects;
    }

    /**
     * Inserts an answer row built by reflection.
     */
    public void insertQuizAnswer(EPQuizAnswer quizAnswer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = contentValuesForQuizAnswer(quizAnswer);

        if (db.insert("ZEPQUIZANSWER", null, cv) == -1) {
            EPLog.e(TAG, "Error in inserting ZEPQUIZANSWER");
        }
    }

    /**
     * Rewrites the answer row with this Z_PK.
     */
    public void updateQuizAnswer(EPQuizAnswer quizAnswer) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = contentValuesForQuizAnswer(quizAnswer);

        if (db.update("ZEPQUIZANSWER", cv, "Z_PK = '" + quizAnswer.primaryKey + "'", null) == -1) {
            EPLog.v(TAG, "Error in updating ZEPQUIZANSWER");
        }

    }

    /**
     * Reflective mapping limited to int, String and Date fields.
     */
    private ContentValues contentValuesForQuizAnswer(EPQuizAnswer quizAnswer) {
        ContentValues cv = new ContentValues();
        Field[] fields = quizAnswer.getClass().getDeclaredFields();
        for (Field fld : fields) {
            try {
                if (fld.getName().toUpperCase(Locale.getDefault()).equals("PRIMARYKEY")
                        || fld.getName().toUpperCase(Locale.getDefault()).equals("TAG"))
                    continue;

                // An access error or a null int wrapper is printed and that field skipped.
                if (fld.getType().isAssignableFrom(int.class))
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Integer) fld.get(quizAnswer)).intValue());
                else if (fld.getType().isAssignableFrom(String.class))
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), (String) fld.get(quizAnswer));
                else if (fld.getType().isAssignableFrom(Date.class)) {
                    if (fld.get(quizAnswer) != null) {
                        cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Date) fld.get(quizAnswer)).getTime());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cv;
    }

    /**
     * Quiz answer with this identifier, or null.
     */
    public EPQuizAnswer getQuizAnswerForIdentifier(String quizAnswerID){
        ArrayList<EPQuizAnswer> results = getAllQuizAnswersWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(String.valueOf(quizAnswerID)));
        if(results.size()>0){
            return results.get(0);
        }
        return null;

    }

    /**
     * Answers whose ZQUESTION equals the question's Z_PK; a null question or no answers returns
     * null.
     */
    public ArrayList<EPQuizAnswer> getAllQuizAnswersForQuizQuestion(EPQuizQuestion quizQuestion){
        if(quizQuestion == null)
            return null;
        ArrayList<EPQuizAnswer> results = getAllQuizAnswersWithWhereClause("ZQUESTION = '"+ quizQuestion.primaryKey +"'");
        if(results.size() > 0)
            return results;
        return null;
    }

    /**
     * Note with this identifier, or null.
     */
    public EPNote getNoteForIdentifier(String noteID){
        ArrayList<EPNote> results = getAllNotesWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(String.valueOf(noteID)));
        if(results.size()>0){
            return results.get(0);
        }
        return null;

    }

    /**
     * Reads notes newest-updated first; null whereClause returns every note.
     */
    protected ArrayList<EPNote> getAllNotesWithWhereClause(String whereClause) {
        SQLiteDatabase sq = this.getWritableDatabase();

        // Column order fixes the indexes read below.
        String query = "SELECT Z_PK, ZISPUBLIC, ZLOCALSTATUS, ZASSIGNMENT, " +
                "ZPERSONCREATEDBY, ZPERSONUPDATEDBY, ZCREATED, " +
                "ZUPDATED, ZCONTENT, ZIDENTIFIER, " +
                "ZPRIVACY, ZTITLE FROM ZEPNOTE";

        // whereClause must not carry its own ORDER BY, because one is appended below.
        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }

        // Appended after any filter, giving the newest ZUPDATED first.
        query += " ORDER BY ZUPDATED DESC";

        Cursor c = sq.rawQuery(query, null);
        ArrayList<EPNote> objects = new ArrayList<EPNote>();

        if (c.moveToFirst()) {
            do {
                EPNote object = new EPNote();

                object.primaryKey = c.getInt(0);
                // These int columns hold note state and person keys.
                object.ispublic = c.getInt(1);
                object.localstatus = c.getInt(2);
                object.assignment = c.getInt(3);
                object.personcreatedby = c.getInt(4);
                object.personupdatedby = c.getInt(5);
                if (!c.isNull(6))
                    object.created = new Date(c.getLong(6));
                if (!c.isNull(7))
                    object.updated = new Date(c.getLong(7));
                object.content = c.getString(8);
                object.identifier = c.getString(9);
                object.privacy = c.getString(10);
                object.title = c.getString(11);

                objects.add(object);

            } while (c.moveToNext());
        }

        c.close();
        return objects;
    }

    /**
     * Notes attached to an assignment, matched by its value in ZASSIGNMENT.
     */
    public ArrayList<EPNote> getAllNotesForAssignment(int assignmentId){
        // Builds ZASSIGNMENT=42 for an id of 42; the value is an int, so no quoting is needed.
        String whereClause = String.format("ZASSIGNMENT=%s", Integer.toString(assignmentId));
        ArrayList<EPNote> notes = getAllNotesWithWhereClause(whereClause);
        return notes;
    }

    public ArrayList<EPNote> getAllValidNotesForAssignment(int assignmentId){
        // local status 3 marks a note as deleted
        String whereClause = String.format("ZASSIGNMENT=%s AND ZLOCALSTATUS!=%s", Integer.toString(assignmentId), Integer.valueOf(3));
        // Same order and columns as getAllNotesForAssignment, minus the excluded status.
        ArrayList<EPNote> notes = getAllNotesWithWhereClause(whereClause);
        return notes;
    }

    /**
     * Notes whose ZLOCALSTATUS equals flag.
     */
    public ArrayList<EPNote> getNotesByLocalStatusFlag(int flag) {
        String whereClause = String.format("ZLOCALSTATUS=%s", Integer.valueOf(flag));
        ArrayList<EPNote> notes = getAllNotesWithWhereClause(whereClause);
        return notes;
    }

    /**
     * Notes created by the person with this key.
     */
    public ArrayList<EPNote> getNotesCreatedByUser(int userPK) {
        String whereClause = String.format("ZPERSONCREATEDBY=%s", Integer.toString(userPK));
        ArrayList<EPNote> notes = getAllNotesWithWhereClause(whereClause);
        return notes;
    }

    /**
     * Inserts a note; a null privacy only logs a warning and the insert still runs.
     */
    public void insertNote(EPNote note) {
        // The warning does not stop the write.
        if (note.privacy == null) {
            EPLog.w(TAG, "note privacy should not be null");
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = contentValuesForNote(note);

        if (db.insert("ZEPNOTE", null, cv) == -1) {
            EPLog.e(TAG, "Error in inserting EPNote");
        }
    }

    /**
     * Rewrites the note row with this Z_PK; a null privacy only warns.
     */
    public void updateNote(EPNote note) {
        if (note.privacy == null) {
            EPLog.w(TAG, "note privacy should not be null");
        }
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = contentValuesForNote(note);

        if (db.update("ZEPNOTE", cv, "Z_PK = '" + note.primaryKey + "'", null) == -1) {
            EPLog.v(TAG, "Error in updating EPNote");
        }
    }

    /**
     * Removes the note row by key.
     */
    public void deleteNote(EPNote note) {
        SQLiteDatabase db = this.getWritableDatabase();

        if (db.delete("ZEPNOTE", "Z_PK = '" + note.primaryKey + "'", null) == -1) {
            EPLog.v(TAG, "Error in updating EPNote");
        }
    }

    /**
     * Loads one note by Z_PK, or null.
     */
    public EPNote getNote(int primaryKey) {
        String whereClause = String.format("Z_PK=%s", Integer.toString(primaryKey));
        ArrayList<EPNote> notes = getAllNotesWithWhereClause(whereClause);
        if (notes.size() > 0) {
            return notes.get(0);
        } else {
            return null;
        }
    }

    /**
     * Every note, newest-updated first.
     */
    public ArrayList<EPNote> getAllNotes() {
        return getAllNotesWithWhereClause(null);
    }

    /**
     * Reflective mapping for notes: fields like personcreatedby become ZPERSONCREATEDBY, so
     * lower-case field names line up with the columns.
     */
    private ContentValues contentValuesForNote(EPNote note) {
        ContentValues cv = new ContentValues();
        // Declared fields, static ones included; TAG and primaryKey are skipped below.
        Field[] fields = note.getClass().getDeclaredFields();
        for (Field fld : fields) {
            try {
                if (fld.getName().toUpperCase(Locale.getDefault()).equals("PRIMARYKEY")
                        || fld.getName().toUpperCase(Locale.getDefault()).equals("TAG"))
                    continue;

                if (fld.getType().isAssignableFrom(int.class))
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Integer) fld.get(note)).intValue());
                else if (fld.getType().isAssignableFrom(String.class))
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), (String) fld.get(note));
                else if (fld.getType().isAssignableFrom(Date.class)) {
                    if (fld.get(note) != null) {
                        cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Date) fld.get(note)).getTime());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cv;
    }

    /**
     * Reads discussions by position on a readable connection; null whereClause returns all.
     */
    protected List<EPDiscussion> getAllDiscussionsWithWhereClause(String whereClause) {
        SQLiteDatabase db = getReadableDatabase();

        // Column order fixes the indexes read below.
        String sql = "SELECT Z_PK, ZIDENTIFIER, ZCONTENTID, ZTYPE, " +
                "ZTITLE, ZMESSAGE, ZCREATED, ZSECTIONID, ZLOCKED, " +
                "ZREQUIREINITIALPOST, ZCANVASGROUP, ZPERSON FROM ZEPDISCUSSION";
        // whereClause is raw SQL appended after WHERE.
        if (whereClause != null) {
            sql += " WHERE " + whereClause;
        }

        Cursor cursor = db.rawQuery(sql, null);
        List<EPDiscussion> result = new ArrayList<EPDiscussion>();
        if (cursor.moveToFirst()) {
            do {
                EPDiscussion discussion = new EPDiscussion();
                discussion.primaryKey = cursor.getInt(0);
                discussion.identifier = cursor.getString(1);
                discussion.contentID = cursor.getInt(2);
                discussion.type = cursor.getString(3);
                discussion.title = cursor.getString(4);
                discussion.message = cursor.getString(5);

                // NULL creation time leaves created null.
                if (!cursor.isNull(6))
                    discussion.created = new Date(cursor.getLong(6));

                discussion.sectionID = cursor.getInt(7);
                // Stored 1 or 0 by contentValuesForDiscussion; above 0 reads true.
                discussion.locked = cursor.getInt(8) > 0;
                discussion.requireInitialPost = cursor.getInt(9) > 0;
                discussion.canvasGroupPK = cursor.getInt(10);
                discussion.personPK = cursor.getInt(11);
                result.add(discussion);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return result;
    }


    /**
     * Discussion with this identifier, or null.
     */
    public EPDiscussion getDiscussionForIdentifier(String discussionID) {
        // A null or empty id returns null without a query.
        if (discussionID == null || discussionID.length() == 0)
            return null;

        // Escaped with sqlEscapeString, so quotes in the id stay inside the literal.
        List<EPDiscussion> discussions =
                getAllDiscussionsWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(discussionID));
        if (discussions.size() > 0) {
            return discussions.get(0);
        }
        return null;
    }

    /*********************************************************/
    /* EPDiscussion CRUD operations */

    /**
     * @param primaryKey
     * @return discussion object with the given primary key
     */
    public EPDiscussion getDiscussionForPK(int primaryKey) {
        // Stays null when no discussion has the key.
        EPDiscussion discussion = null;
        // Quoted key, matched through integer affinity.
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
        // Stays null for a null assignment, a contentID of 0 or no match.
        EPDiscussion discussion = null;
        // A contentID of 0 is treated as no content and skips the query.
        if (epAssignment != null && epAssignment.contentID != 0) {
            // Discussions link to assignments through the shared content id, not through a Z_PK.
            List<EPDiscussion> discussions = getAllDiscussionsWithWhereClause("ZCONTENTID = '" + epAssignment.contentID + "'");
            if (discussions.size() > 0) {
                discussion = discussions.get(0);
            }
        }
        return discussion;
    }

    /**
     * Maps the discussion fields except Z_PK.
     */
    private ContentValues contentValuesForDiscussion(EPDiscussion epDiscussion) {
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", epDiscussion.identifier);
        values.put("ZCONTENTID", epDiscussion.contentID);
        values.put("ZTYPE", epDiscussion.type);
        values.put("ZTITLE", epDiscussion.title);
        values.put("ZMESSAGE", epDiscussion.message);

        if (epDiscussion.created != null) {
            values.put("ZCREATED", epDiscussion.created.getTime());
        } else {
            values.putNull("ZCREATED");
        }

        values.put("ZSECTIONID", epDiscussion.sectionID);
        // locked is a Boolean object; null or false stores 0.
        int locked = 0;
        // The null check comes first so a null Boolean is not unboxed.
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

    /**
     * Inserts a discussion; the new key is not copied back.
     */
    public void insertDiscussion(EPDiscussion epDiscussion) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = contentValuesForDiscussion(epDiscussion);

        long insert = db.insert("ZEPDISCUSSION", null, values);
        if (insert == -1) {
            EPLog.e(TAG, "Error in inserting EPDiscussion");
        }
    }

    /**
     * Rewrites the discussion row with this Z_PK.
     */
    public void updateDiscussion(EPDiscussion epDiscussion) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = contentValuesForDiscussion(epDiscussion);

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
        // Reads discussion answers on a readable connection.
        SQLiteDatabase db = getReadableDatabase();

        // Column order matters because the reads below walk it with a counter.
        String query = "SELECT Z_PK, ZIDENTIFIER, ZDISCUSSIONID, ZTYPE, ZMESSAGE, ZCREATED, ZDISCUSSION, ZPERSON FROM ZEPDISCUSSIONANSWER";
        if (whereClause != null) {
            query = query + " WHERE " + whereClause;
        }
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<EPDiscussionAnswer> epDiscussionAnswers = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                EPDiscussionAnswer epDiscussionAnswer = new EPDiscussionAnswer();
                // itr walks the columns in SELECT order, which keeps the reads in step with the
                // query.
                int itr = 0;
                epDiscussionAnswer.primaryKey = cursor.getInt(itr++);
                epDiscussionAnswer.identifier = cursor.getString(itr++);
                epDiscussionAnswer.discussionID = cursor.getString(itr++);
                epDiscussionAnswer.type = cursor.getString(itr++);
                epDiscussionAnswer.message = cursor.getString(itr++);
                // The date read does not advance itr, so the separate increment below keeps later
                // columns aligned even when the date is NULL.
                if (!cursor.isNull(itr)) {
                    epDiscussionAnswer.created = new Date(cursor.getLong(itr));
                }
                // Skips past the date column in both cases.
                itr++;
                epDiscussionAnswer.discussionPK = cursor.getInt(itr++);
                epDiscussionAnswer.personPK = cursor.getInt(itr++);

                epDiscussionAnswers.add(epDiscussionAnswer);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return epDiscussionAnswers;
    }

    /**
     * @param epDiscussion
     * @return arraylist of all the Discussion Answers for the given Discussion object
     */
    public ArrayList<EPDiscussionAnswer> getAllDiscussionAnswersForDiscussion(EPDiscussion epDiscussion) {
        // Starts null for the no-results case.
        ArrayList<EPDiscussionAnswer> epDiscussionAnswers = null;
        if (epDiscussion == null) {
            return null;
        }
        // Answers whose ZDISCUSSION equals the discussion's Z_PK.
        epDiscussionAnswers = getAllDiscussionAnswersWithWhereClause("ZDISCUSSION = '" + epDiscussion.primaryKey + "'");
        // No answers gives null, not an empty list.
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
        // A null or empty id returns null; otherwise the first escaped match is returned.
        EPDiscussionAnswer epDiscussionAnswer = null;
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
        // Answer with this Z_PK, or null.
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
        // Maps the answer fields except Z_PK; the creation time as milliseconds or NULL.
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
        values.put("ZDISCUSSION", epDiscussionAnswer.discussionPK);
        values.put("ZPERSON", epDiscussionAnswer.personPK);
        return  values;
    }

    /**
     * Inserts an answer; the new key is not copied back.
     */
    public void insertDiscussionAnswer(EPDiscussionAnswer epDiscussionAnswer) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = contentValuesForDiscussionAnswer(epDiscussionAnswer);
        long insert = db.insert("ZEPDISCUSSIONANSWER", null, values);
        if (insert == -1) {
            EPLog.e(TAG, "Error in inserting EPDiscussionAnswer");
        }
    }

    /**
     * Rewrites the answer with this Z_PK.
     */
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
        // Reads discussion comments on a readable connection.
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
                // Counter-based reads follow the SELECT order.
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
        // A null answer returns null.
        ArrayList<EPDiscussionComment> epDiscussionComments = null;
        if (epDiscussionAnswer == null) {
            return null;
        }
        // Comments whose ZANSWER equals the answer's Z_PK; no match gives null.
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
        // A null or empty id returns null; otherwise the first escaped match.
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
        // Comment with this Z_PK, or null.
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
        // Maps the comment fields except Z_PK.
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
        values.put("ZANSWER", epDiscussionComment.answerPK);
        values.put("ZPERSON", epDiscussionComment.personPK);
        return values;
    }

    /**
     * Inserts a comment; failure only logs.
     */
    public void insertDiscussionComment(EPDiscussionComment epDiscussionComment) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = contentValuesForDiscussionComment(epDiscussionComment);
        long insert = db.insert("ZEPDISCUSSIONCOMMENT", null, values);
        if (insert == -1) {
            EPLog.e(TAG, "Error in inserting EPDiscussionAnswer");
        }
    }

    /**
     * Rewrites the comment with this Z_PK.
     */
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
        // Reads blog posts on a readable connection.
        SQLiteDatabase db = getReadableDatabase();

        // ZBODY is read into the message field.
        String query = "SELECT Z_PK, ZIDENTIFIER, ZTITLE, ZBODY, ZCREATED, ZUPDATED, ZDELETED, ZAUTHOR, ZASSIGNMENT FROM ZEPBLOGPOST";
        if (whereClause != null) {
            query = query + " WHERE " + whereClause;
        }
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<EPBlogPost> epBlogPosts = new ArrayList<EPBlogPost>();
        if (cursor.moveToFirst()) {
            do {
                EPBlogPost epBlogPost = new EPBlogPost();
                int itr = 0;
                epBlogPost.primaryKey = cursor.getInt(itr++);
                epBlogPost.identifier = cursor.getString(itr++);
                epBlogPost.title = cursor.getString(itr++);
                // The post body lands in message.
                epBlogPost.message = cursor.getString(itr++);
                if (!cursor.isNull(itr)) {
                    epBlogPost.created = new Date(cursor.getLong(itr));
                }
                itr++;
                if (!cursor.isNull(itr)) {
                    epBlogPost.updated = new Date(cursor.getLong(itr));
                }
                itr++;
                // ZDELETED is a flag; any value above 0 marks the post deleted.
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
        // A null or empty id returns null; otherwise the first escaped match.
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
        // Blog post by Z_PK.
        EPBlogPost epBlogPost = null;
        // Keys of 0 or below return null without a query.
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
        // Posts whose ZASSIGNMENT equals the assignment's Z_PK; a null assignment or no posts
        // returns null.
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
        // Maps the post fields except Z_PK.
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", epBlogPost.identifier);
        values.put("ZTITLE", epBlogPost.title);
        // message is written to ZBODY, matching the read side.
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
        // deleted is a Boolean object; null or false stores 0.
        int deleted = 0;
        if(epBlogPost.deleted != null && epBlogPost.deleted){
            deleted = 1;
        }
        values.put("ZDELETED", deleted);
        values.put("ZAUTHOR", epBlogPost.personPK);
        values.put("ZASSIGNMENT", epBlogPost.assignmentPK);
        return values;
    }

    /**
     * Inserts a post; the new key is not copied back.
     */
    public void insertBlogPost(EPBlogPost epBlogPost) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = contentValuesForBlogPost(epBlogPost);
        long insert = db.insert("ZEPBLOGPOST", null, values);
        if (insert == -1) {
            EPLog.e(TAG, "Error in inserting EPBlogPost");
        }
    }

    /**
     * Rewrites the post with this Z_PK.
     */
    public void updateBlogPost(EPBlogPost epBlogPost) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = contentValuesForBlogPost(epBlogPost);

        int update = db.update("ZEPBLOGPOST", values, "Z_PK = '" + epBlogPost.primaryKey + "'", null);
        if (update == -1) {
            EPLog.e(TAG,"Error updating EPBlogPost table");
        }
    }

    /**
     * Removes the post row; its comments and media files keep their links.
     */
    public void deleteBlogPost(EPBlogPost epBlogPost) {
        SQLiteDatabase db = getWritableDatabase();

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
        // Reads blog comments on a readable connection.
        SQLiteDatabase db = getReadableDatabase();

        // Column order fixes the counter-based reads below.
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
        // A null or empty id returns null; otherwise the first escaped match.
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
        // Keys of 0 or below return null without a query.
        EPBlogComment epBlogComment = null;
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
        // Comments whose ZBLOGPOST equals the post's Z_PK; no match gives null.
        ArrayList<EPBlogComment> epBlogComments = null;
        if (epBlogPost == null) {
            return null;
        }
        epBlogComments = getAllBlogCommentsWithWhereClause("ZBLOGPOST = '" + epBlogPost.primaryKey + "'");
        if (epBlogComments.size() <= 0) {
            epBlogComments = null;
        }
        return epBlogComments;
    }

    /**
     * Maps the comment fields except Z_PK.
     */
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
        values.put("ZBLOGPOST", epBlogComment.blogPostPK);
        return values;
    }

    /**
     * Inserts a blog comment; failure only logs.
     */
    public void insertBlogComment(EPBlogComment epBlogComment) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = contentValuesForBlogComment(epBlogComment);
        long insert = db.insert("ZEPBLOGCOMMENT", null, values);
        if (insert == -1) {
            EPLog.e(TAG, "Error in inserting EPBlogComment");
        }
    }

    /**
     * Rewrites the blog comment with this Z_PK.
     */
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
        // Reads submissions on a readable connection.
        SQLiteDatabase db = getReadableDatabase();

        // Column order fixes the counter-based reads below; two dates sit in the middle of the
        // list.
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
                // The sync flag reads true above 0.
                int syncedToCanvas = cursor.getInt(itr++);
                if(syncedToCanvas > 0){
                    epSubmission.syncedToCanvas = true;
                }
                else{
                    epSubmission.syncedToCanvas = false;
                }
                epSubmission.assignmentID = cursor.getInt(itr++);
                epSubmission.content = cursor.getString(itr++);
                epSubmission.errorMessage = cursor.getString(itr++);
                epSubmission.errorStatus = cursor.getString(itr++);
                epSubmission.sectionID = cursor.getInt(itr++);
                epSubmission.personID = cursor.getString(itr++);
                epSubmission.numTries = cursor.getInt(itr++);
                epSubmission.status = cursor.getString(itr++);
                epSubmission.submissiontype = cursor.getString(itr++);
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
        // Submissions whose ZASSIGNMENT equals the assignment's Z_PK; a null assignment or no rows
        // returns null.
        ArrayList<EPSubmission> epSubmissions = null;
        if (epAssignment == null) {
            return null;
        }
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
        // A null or empty id returns null; otherwise the first escaped match.
        EPSubmission epSubmission = null;
        if (submissionID == null || submissionID.length() == 0) {
            return null;
        }
        ArrayList<EPSubmission> epSubmissions = getAllSubmissionsWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(submissionID));
        if (epSubmissions.size() > 0) {
            epSubmission = epSubmissions.get(0);
        }
        return epSubmission;
    }

    /**
     * Submission with this Z_PK, or null.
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
     * Maps the submission fields except Z_PK; the dates become milliseconds or NULL.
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
     * Inserts a submission; the new key is not copied back.
     */
    public void insertSubmission(EPSubmission submission) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = contentValuesForSubmission(submission);
        if (db.insert("ZEPSUBMISSION", null, cv) == -1) {
            EPLog.e(TAG, "Error in inserting EPSubmission");
        }
    }

    /**
     * Rewrites the submission with this Z_PK.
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
     * Reads peer review submissions by position on a readable connection.
     */
    protected ArrayList<EPPeerReviewSubmission> getAllPeerReviewSubmissionsWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Here ZNUMTRIES comes before ZPERSONID, the reverse of ZEPSUBMISSION's list, so the
        // indexes differ between the two readers.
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
                sub.syncedToCanvas = cursor.getInt(2) > 0;
                sub.assignmentID = cursor.getInt(3);
                sub.content = cursor.getString(4);
                sub.errorMessage = cursor.getString(5);
                sub.errorStatus = cursor.getString(6);
                sub.sectionID = cursor.getInt(7);
                // Index 8 is the try count and index 9 the person id in this table.
                sub.numTries = cursor.getInt(8);
                sub.personID = cursor.getString(9);
                sub.status = cursor.getString(10);
                sub.submissiontype = cursor.getString(11);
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
        cursor.close();
        return data;
    }

    /**
     * Peer review submissions for an assignment's Z_PK; null input or no rows returns null.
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

    public EPPeerReviewSubmission
    getPeerReviewSubmissionForIdentifier(String
                                                 peerReviewSubmissionID) {

        // Stays null for empty input or no match.
        EPPeerReviewSubmission studentSubmission = null;

        // Null and empty ids skip the query.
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
     * Peer review submission by Z_PK, or null.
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
     * Maps the fields except Z_PK, including the file name column not present in ZEPSUBMISSION.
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
     * Inserts a peer review submission; failure only logs.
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
     * Rewrites the row with this Z_PK.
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
     * Reads peer reviews by position on a readable connection.
     */
    protected ArrayList<EPPeerReview> getAllPeerReviewsWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getReadableDatabase();
        // ZCREATEDDATE is read into the created field.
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
     * Reviews whose ZSUBMISSION equals the submission's Z_PK; null input or no rows returns null.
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
     * Escaped identifier lookup; empty input returns null.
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

    /**
     * Peer review by Z_PK, or null.
     */
    public EPPeerReview getPeerReviewForPK(int primaryKey) {
        ArrayList<EPPeerReview> allPeerReviews =
                getAllPeerReviewsWithWhereClause
                        ("Z_PK = '" + primaryKey +
                                "'");

        return allPeerReviews.size() > 0 ?
                allPeerReviews.get(0) : null;
    }

    /**
     * Maps the review fields except Z_PK; created goes to ZCREATEDDATE.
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
     * Inserts a review; failure only logs.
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
     * Rewrites the review with this Z_PK.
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
     * Reads rubrics by position on a readable connection.
     */
    protected ArrayList<EPRubric> getAllRubricsWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getReadableDatabase();
        // ZORDER exists only after upgrade step 2, so this query needs a file at version 2 or
        // higher.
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
                // Order is read as int; points as float.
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
     * Rubrics whose ZASSIGNMENT equals the assignment's Z_PK; null input or no rows returns null.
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
     * Escaped identifier lookup; null or empty returns null.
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

    /**
     * Rubric by Z_PK, or null.
     */
    public EPRubric getRubricForPK(int primaryKey) {
        ArrayList<EPRubric> allRubrics =
                getAllRubricsWithWhereClause
                        ("Z_PK = '" + primaryKey +
                                "'");

        return allRubrics.size() > 0 ?
                allRubrics.get(0) : null;
    }

    /**
     * Maps the rubric fields except Z_PK.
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
     * Object overload; the assigned key is not copied back.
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
     * Rewrites the rubric with this Z_PK.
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
     * Reads rubric ratings by position; ZRUBRIC is the parent rubric's key.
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
     * Escaped identifier lookup; null or empty returns null.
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

    /**
     * Rating by Z_PK, or null.
     */
    public EPRubricRatings getRubricRatingsForPK(int primaryKey) {
        ArrayList<EPRubricRatings> allRubricRatings = getAllRubricRatingsWithWhereClause
                ("Z_PK = '" + primaryKey +
                        "'");

        return allRubricRatings.size() > 0 ?
                allRubricRatings.get(0) : null;
    }

    /**
     * Maps the rating fields except Z_PK.
     */
    private ContentValues contentValuesForRubricRatings(EPRubricRatings rubricRating) {
        ContentValues cv = new ContentValues();

        cv.put("ZIDENTIFIER", rubricRating.identifier);
        cv.put("ZRATINGSDESCRIPTION", rubricRating.ratingsDescription);
        cv.put("ZPOINTS", rubricRating.points);
        cv.put("ZRUBRIC", rubricRating.rubricPK);

        return cv;
    }

    /**
     * Object overload of insertRubricRatings; failure only logs.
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
     * Rewrites the rating with this Z_PK.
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
     * Reads drafts by position on a readable connection.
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
     * Escaped identifier lookup; null or empty returns null.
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

    public List<EPDraft> getAllDraftsForPersonID(String personID) {
        // a null person ID matches the literal 'null', as the plain concatenation did
        ArrayList<EPDraft> allDrafts = getAllDraftWithWhereClause
                ("ZPERSONID = " + DatabaseUtils.sqlEscapeString(String.valueOf(personID)));
        // Returns an empty list when nothing matches.
        return allDrafts;
    }

    /**
     * Draft that matches both identifier and person id.
     */
    public EPDraft
    getDraftForIdentifierAndPersonID(String
                                                draftID, String personID) {

        EPDraft draft = null;

        // Either value null or empty returns null without a query.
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

	// ========= Draft Methods =========

	public void insertDraft(EPDraft epDraft) {
		// Inserts a draft; failure only logs.
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForDraft(epDraft);

		long result = database.insert("ZEPDRAFT", null, contentValues);
		if (result == -1) {
			EPLog.e(TAG, "Error in inserting EPDraft");
		}
	}

	/**
	 * Maps the draft fields except Z_PK.
	 */
	private ContentValues contentValuesForDraft(EPDraft epDraft) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("ZIDENTIFIER", epDraft.identifier);
		contentValues.put("ZDRAFTID", epDraft.draftID);
		contentValues.put("ZTITLE", epDraft.title);
		contentValues.put("ZMESSAGE", epDraft.message);
		// submitted is a Boolean object; null or false stores 0.
		int submitted = 0;
		if (epDraft.submitted != null && epDraft.submitted)
			submitted = 1;
		contentValues.put("ZSUBMITTED", submitted);
		contentValues.put("ZPERSONID", epDraft.personID);

		if (epDraft.draftDate != null) {
			contentValues.put("ZDRAFTDATE", epDraft.draftDate.getTime());
		} else {
			contentValues.putNull("ZDRAFTDATE");
		}

		return contentValues;
	}

	/**
	 * Rewrites the draft with this Z_PK.
	 */
	public void updateDraft(EPDraft epDraft) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForDraft(epDraft);

		int result = database.update("ZEPDRAFT", contentValues, "Z_PK = '" + epDraft.primaryKey + "'", null);
		if (result == -1) {
			EPLog.e(TAG, "Error in updating EPDraft");
		}
	}

	/**
	 * Removes the draft row by key.
	 */
	public void deleteDraft(EPDraft epDraft) {
		SQLiteDatabase database = getWritableDatabase();

		// delete
		int result = database.delete("ZEPDRAFT", "Z_PK = '" + epDraft.primaryKey + "'", null);
		// delete returns a count, and the log line is chosen from it.
		if (result != -1)
			EPLog.v(TAG, "EPDraft is deleted");
		else
			EPLog.w(TAG, "Error in deleting EPDraft");
	}

	// ========= Server Draft Methods =========

	protected ArrayList<EPServerDraft> getAllServerDraftWithWhereClause(String whereClause) {
		// Reads server drafts by position on a readable connection.
		SQLiteDatabase database = getReadableDatabase();

		// Column order fixes the indexes read below.
		String query = "SELECT Z_PK, ZIDENTIFIER, ZTITLE, ZMESSAGE, ZDRAFTDATE, ZPERSONID, ZTYPE, ZTYPEID, ZSUBTYPE, ZSUBTYPEID"
				+ " FROM ZEPSERVERDRAFT";
		if (whereClause != null)
			query = query + " WHERE " + whereClause;
		Cursor cursor = database.rawQuery(query, null);

		ArrayList<EPServerDraft> serverDrafts = new ArrayList<EPServerDraft>();
		if (cursor.moveToFirst()) {
			do {
				EPServerDraft serverDraft = new EPServerDraft();
				serverDraft.primaryKey = cursor.getInt(0);
				serverDraft.identifier = cursor.getString(1);
				serverDraft.title = cursor.getString(2);
				serverDraft.message = cursor.getString(3);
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
		cursor.close();

		return serverDrafts;
	}

	public EPServerDraft getServerDraftForIdentifier(String identifier) {
		if (identifier == null || identifier.length() == 0)
			return null;

		EPServerDraft serverDraft = null;
		// quotes are doubled so the value stays inside the SQL string literal
		ArrayList<EPServerDraft> serverDrafts = getAllServerDraftWithWhereClause("ZIDENTIFIER = '" + identifier.replace("'", "''")
				+ "'");
		if (serverDrafts.size() > 0)
			serverDraft = serverDrafts.get(0);

		return serverDraft;
	}

	/**
	 * Drafts matching both subtype id and person id; null or empty input, or no match, returns
	 * null.
	 */
	public ArrayList<EPServerDraft> getServerDraftsForSubtypeIDAndPersonID(String subtypeID, String personID) {
		if (subtypeID == null || subtypeID.length() == 0 || personID == null || personID.length() == 0)
			return null;

		ArrayList<EPServerDraft> serverDrafts = null;
		// Quotes are doubled in both values, keeping each inside its literal.
		serverDrafts = getAllServerDraftWithWhereClause("ZSUBTYPEID = '" + subtypeID.replace("'", "''") + "' AND ZPERSONID"
				+ " = '" + personID.replace("'", "''") + "'");
		if (serverDrafts.size() <= 0)
			serverDrafts = null;

		return serverDrafts;
	}

	/**
	 * Maps the server draft fields except Z_PK.
	 */
	private ContentValues contentValuesForServerDraft(EPServerDraft epServerDraft) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("ZIDENTIFIER", epServerDraft.identifier);
		contentValues.put("ZTITLE", epServerDraft.title);
		// A null message is written explicitly as NULL.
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

	/**
	 * Inserts a server draft; failure only logs.
	 */
	public void insertServerDraft(EPServerDraft epServerDraft) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForServerDraft(epServerDraft);

		long result = database.insert("ZEPSERVERDRAFT", null, contentValues);
		if (result == -1) {
			EPLog.e(TAG, "Error in inserting EPServerDraft");
		}
	}

	/**
	 * Rewrites the server draft with this Z_PK.
	 */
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
		// Reads media files by position; each row can point at one of seven parent kinds through
		// separate key columns.
		SQLiteDatabase database = getReadableDatabase();

		// Column order fixes the indexes read below; parent keys start at index 7.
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
	 * Media files whose ZDISCUSSION equals the discussion's Z_PK; null input or no rows returns
	 * null.
	 */
	public ArrayList<EPMediaFile> getAllMediaFilesForDiscussion(EPDiscussion discussion) {
		ArrayList<EPMediaFile> mediaFiles;

		if (discussion == null)
			mediaFiles = null;
		else {
			mediaFiles = getAllMediaFilesWithWhereClause("ZDISCUSSION = '" + discussion.primaryKey
					+ "'");
			if (mediaFiles.size() <= 0)
				mediaFiles = null;
		}

		return mediaFiles;
	}

	/**
	 * Same as above, filtered on ZDISCUSSIONANSWER.
	 */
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

	/**
	 * Filtered on ZDISCUSSIONCOMMENT; null input or no rows returns null.
	 */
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

	/**
	 * Filtered on ZBLOGPOST.
	 */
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

	/**
	 * Filtered on ZBLOGCOMMENT.
	 */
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

	/**
	 * Filtered on ZPEERREVIEWSUBMISSION.
	 */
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

	/**
	 * Filtered on ZSUBMISSION.
	 */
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
	 * Identifier lookup with quotes doubled; null or empty returns null.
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
	 * Media file by Z_PK, or null.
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
	 * Maps the media fields except Z_PK; unused parent keys are written as the object holds them,
	 * typically 0.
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

	/**
	 * Inserts a media file; failure only logs.
	 */
	public void insertMediaFile(EPMediaFile mediaFile) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForMediaFile(mediaFile);

		long result = database.insert("ZEPMEDIAFILE", null, contentValues);
		if (result == -1) {
			EPLog.e(TAG, "Error in inserting EPMediaFile");
		}
	}

	/**
	 * Rewrites the media file with this Z_PK.
	 */
	public void updateMediaFile(EPMediaFile mediaFile) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForMediaFile(mediaFile);

		int result = database.update("ZEPMEDIAFILE", contentValues, "Z_PK = '" + mediaFile.primaryKey + "'", null);
		if (result == -1) {
			EPLog.e(TAG, "Error in updating EPMediaFile");
		}
	}

	/**
	 * Removes the media row by key.
	 */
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
		// Reads study groups by position.
		SQLiteDatabase database = getWritableDatabase();

		// Column order fixes the indexes read below; the due date sits at index 3.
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
				if (!cursor.isNull(3))
					studyGroup.assignmentDueDate = new Date(cursor.getLong(3));
				studyGroup.assignmentID = cursor.getInt(4);
				studyGroup.assignmentTitle = cursor.getString(5);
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

	/**
	 * Identifier lookup with quotes doubled; null or empty returns null.
	 */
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

	/**
	 * Study group by Z_PK, or null.
	 */
	public EPStudyGroup getStudyGroupForPK(int pk) {
		EPStudyGroup studyGroup = null;
		List<EPStudyGroup> studyGroups = getAllStudyGroupsWithWhereClause("Z_PK = '" + pk
				+ "'");
		if (studyGroups.size() > 0)
			studyGroup = studyGroups.get(0);

		return studyGroup;
	}

	/**
	 * Maps the study group fields except Z_PK; the due date becomes milliseconds or NULL.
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

	/**
	 * Inserts a study group; failure only logs.
	 */
	public void insertStudyGroup(EPStudyGroup studyGroup) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForStudyGroup(studyGroup);

		long result = database.insert("ZEPSTUDYGROUP", null, contentValues);
		if (result == -1) {
			EPLog.e(TAG, "Error in inserting EPStudyGroup");
		}
	}

	/**
	 * Rewrites the study group with this Z_PK.
	 */
	public void updateStudyGroup(EPStudyGroup studyGroup) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForStudyGroup(studyGroup);

		int result = database.update("ZEPSTUDYGROUP", contentValues, "Z_PK = '" + studyGroup.primaryKey + "'", null);
		if (result == -1) {
			EPLog.e(TAG, "Error in updating EPStudyGroup");
		}
	}

	/**
	 * Groups whose ZCANVASGROUP equals the group's Z_PK; unlike most per-parent readers, no match
	 * gives an empty list, and null input gives null.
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
		// Reads group rows with only key and identifier.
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
				canvasGroup.identifier = cursor.getInt(1);

				canvasGroups.add(canvasGroup);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return canvasGroups;
	}

	/**
	 * A null identifier becomes the quoted text null.
	 */
	public EPCanvasGroup getCanvasGroupForIdentifier(Integer identifier) {
		EPCanvasGroup canvasGroup = null;
		List<EPCanvasGroup> canvasGroups = getAllCanvasGroupsWithWhereClause("ZIDENTIFIER = '" + identifier
				+ "'");
		if (canvasGroups.size() > 0)
			canvasGroup = canvasGroups.get(0);

		return canvasGroup;
	}

	/**
	 * Group by Z_PK, or null.
	 */
	public EPCanvasGroup getCanvasGroupForPK(int pk) {
		EPCanvasGroup canvasGroup = null;
		List<EPCanvasGroup> canvasGroups = getAllCanvasGroupsWithWhereClause("Z_PK = '" + pk
				+ "'");
		if (canvasGroups.size() > 0)
			canvasGroup = canvasGroups.get(0);

		return canvasGroup;
	}

	/**
	 * Only the identifier column is written.
	 */
	private ContentValues contentValuesForCanvasGroup(EPCanvasGroup canvasGroup) {
		ContentValues contentValues = new ContentValues();

		contentValues.put("ZIDENTIFIER", canvasGroup.identifier);

		return contentValues;
	}

	/**
	 * Inserts a group row; failure only logs.
	 */
	public void insertCanvasGroup(EPCanvasGroup canvasGroup) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForCanvasGroup(canvasGroup);

		long result = database.insert("ZEPCANVASGROUP", null, contentValues);
		if (result == -1) {
			EPLog.e(TAG, "Error in inserting EPCanvasGroup");
		}
	}

	/**
	 * Rewrites the identifier of the row with this Z_PK.
	 */
	public void updateCanvasGroup(EPCanvasGroup canvasGroup) {
		SQLiteDatabase database = getWritableDatabase();

		ContentValues contentValues = contentValuesForCanvasGroup(canvasGroup);

		int result = database.update("ZEPCANVASGROUP", contentValues, "Z_PK = '" + canvasGroup.primaryKey + "'", null);
		if (result == -1) {
			EPLog.e(TAG, "Error in updating EPCanvasGroup");
		}
	}

    // ================================= EPMeeting =================================
    
    protected List<EPMeeting> getAllMeetingsWithWhereClause(String whereClause)
    {
        // Reads meetings by position.
        SQLiteDatabase db = this.getWritableDatabase();

        // Column order fixes the indexes read below.
        String selectQuery = "SELECT Z_PK, ZIDENTIFIER, ZMEETINGID, ZICONURL, ZJOINURL, ZSTUDYGROUPID, ZTOOL FROM ZEPMEETING";
        if (whereClause != null)
        {
            selectQuery += " WHERE " + whereClause;
        }

        Cursor cursor = db.rawQuery(selectQuery, null);
        List<EPMeeting> entityList = new ArrayList<EPMeeting>();
        if (cursor.moveToFirst())
        {
            do
            {
                EPMeeting meeting = new EPMeeting();
                meeting.primaryKey = cursor.getInt(0);
                meeting.identifier = cursor.getString(1);
                meeting.meetingID = cursor.getInt(2);
                meeting.iconURL = cursor.getString(3);
                meeting.joinURL = cursor.getString(4);
                meeting.studygroupID = cursor.getString(5);
                meeting.tool = cursor.getString(6);
                
                entityList.add(meeting);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return entityList;
    }

    /**
     * Escaped identifier lookup; null or empty returns null.
     */
    public EPMeeting getMeetingForIdentifier(String identifier)
    {
        EPMeeting result = null;
        if ((identifier != null) && (identifier.length() != 0))
        {
            List<EPMeeting> entityList = this.getAllMeetingsWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(identifier));
            if (entityList.size() > 0)
                result = entityList.get(0);
        }
        return result;
    }

    /**
     * Meeting by Z_PK, or null.
     */
    public EPMeeting getMeetingForPK(int pk)
    {
        List<EPMeeting> entityList = this.getAllMeetingsWithWhereClause("Z_PK = '" + pk + "'");
        return (entityList.size() > 0) ? entityList.get(0) : null;
    }

    /**
     * Maps the meeting fields except Z_PK.
     */
    private ContentValues contentValuesForMeeting(EPMeeting meeting)
    {
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", meeting.identifier);
        values.put("ZMEETINGID", meeting.meetingID);
        values.put("ZICONURL", meeting.iconURL);
        values.put("ZJOINURL", meeting.joinURL);
        values.put("ZSTUDYGROUPID", meeting.studygroupID);
        values.put("ZTOOL", meeting.tool);
        return values;
    }

    /**
     * Inserts a meeting; failure only logs.
     */
    public void insertMeeting(EPMeeting meeting)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = this.contentValuesForMeeting(meeting);
        long result = db.insert("ZEPMEETING", null, values);
        if (result == -1)
            EPLog.e(TAG, "Error in inserting EPMeeting");
    }

    /**
     * Rewrites the meeting with this Z_PK.
     */
    public void updateMeeting(EPMeeting meeting)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = this.contentValuesForMeeting(meeting);
        int n = db.update("ZEPMEETING", values, "Z_PK = '" + meeting.primaryKey + "'", null);
        if (n == -1)
            EPLog.e(TAG, "Error in updating EPMeeting");
    }
    
    // ================================= EPMessage =================================
    
    protected List<EPMessage> getAllMessagesWithWhereClause(String whereClause)
    {
        // Reads messages on a readable connection.
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT Z_PK, ZIDENTIFIER, ZMESSAGE, ZCREATED, ZSENDER, ZRECEIVER FROM ZEPMESSAGE";
        if (whereClause != null)
        {
            selectQuery += " WHERE " + whereClause;
        }

        Cursor cursor = db.rawQuery(selectQuery, null);
        List<EPMessage> entityList = new ArrayList<EPMessage>();
        if (cursor.moveToFirst())
        {
            do
            {
                EPMessage message = new EPMessage();
                message.primaryKey = cursor.getInt(0);
                message.identifier = cursor.getString(1);
                message.message = cursor.getString(2);
                if (!cursor.isNull(3))
                    message.created = new Date(cursor.getLong(3));
                message.senderPK = cursor.getInt(4);
                message.receiverPK = cursor.getInt(5);
                
                entityList.add(message);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return entityList;
    }

    /**
     * Escaped identifier lookup; null or empty returns null.
     */
    public EPMessage getMessageForIdentifier(String identifier)
    {
        EPMessage result = null;
        if ((identifier != null) && (identifier.length() != 0))
        {
            List<EPMessage> entityList = this.getAllMessagesWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(identifier));
            if (entityList.size() > 0)
                result = entityList.get(0);
        }
        return result;
    }

    /**
     * Message by Z_PK, or null.
     */
    public EPMessage getMessageForPK(int pk)
    {
        List<EPMessage> entityList = this.getAllMessagesWithWhereClause("Z_PK = '" + pk + "'");
        return (entityList.size() > 0) ? entityList.get(0) : null;
    }

    /**
     * Maps the message fields except Z_PK; created as milliseconds or NULL.
     */
    private ContentValues contentValuesForMessage(EPMessage message)
    {
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", message.identifier);
        values.put("ZMESSAGE", message.message);
        if (message.created != null)
            values.put("ZCREATED", message.created.getTime());
        else
            values.putNull("ZCREATED");
        values.put("ZSENDER", message.senderPK);
        values.put("ZRECEIVER", message.receiverPK);
        return values;
    }

    /**
     * Inserts a message; failure only logs.
     */
    public void insertMessage(EPMessage message)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = this.contentValuesForMessage(message);
        long result = db.insert("ZEPMESSAGE", null, values);
        if (result == -1)
            EPLog.e(TAG, "Error in inserting EPMessage");
    }

    /**
     * Rewrites the message with this Z_PK.
     */
    public void updateMessage(EPMessage message)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = this.contentValuesForMessage(message);
        int n = db.update("ZEPMESSAGE", values, "Z_PK = '" + message.primaryKey + "'", null);
        if (n == -1)
            EPLog.e(TAG, "Error in updating EPMessage");
    }

    /**
     * The conversation between two people in both directions, newest first.
     */
    public List<EPMessage> messagesBetween(EPPerson person1, EPPerson person2)
    {
        // Each AND pair is grouped in parentheses so the OR joins the two directions; the ORDER BY
        // rides inside the where text because the reader appends it verbatim.
        String whereClause = "( ZSENDER = '" + person1.primaryKey + "' AND ZRECEIVER = '" + person2.primaryKey + 
            "' ) OR ( ZSENDER = '" + person2.primaryKey + "' AND ZRECEIVER = '" + person1.primaryKey + "' ) ORDER BY ZCREATED DESC";
        return this.getAllMessagesWithWhereClause(whereClause);
    }
    
    // ================================= EPSettings =================================
    
    protected List<EPSettings> getAllSettingsWithWhereClause(String whereClause)
    {
        // Reads settings rows by position.
        SQLiteDatabase db = this.getReadableDatabase();

        // Thirty columns: flags at 1 to 25, then three link keys and the notes filter JSON at 29.
        String selectQuery = "SELECT Z_PK, ZMODIFIED, ZNOTIFYEMAILANNOUNCEMENT, ZNOTIFYEMAILBLOGS, ZNOTIFYEMAILCOURSECHANGE, ZNOTIFYEMAILDISCUSSION, ZNOTIFYEMAILDONE, ZNOTIFYEMAILGRADE, ZNOTIFYEMAILGRADECOMMENT, ZNOTIFYEMAILINSTRUCTORMESSAGE, ZNOTIFYEMAILREMINDER, ZNOTIFYEMAILSTUDENTMESSAGE, ZNOTIFYEMAILSTUDYGROUPDISCUSSION, ZNOTIFYEMAILSUPPORT, ZNOTIFYAPNANNOUNCEMENT, ZNOTIFYAPNBLOGS, ZNOTIFYAPNCOURSECHANGE, ZNOTIFYAPNDISCUSSION, ZNOTIFYAPNDONE, ZNOTIFYAPNGRADE, ZNOTIFYAPNGRADECOMMENT, ZNOTIFYAPNINSTRUCTORMESSAGE, ZNOTIFYAPNREMINDER, ZNOTIFYAPNSTUDENTMESSAGE, ZNOTIFYAPNSTUDYGROUPDISCUSSION, ZNOTIFYAPNSUPPORT, ZNOTIFICATIONFILTER, ZOWNER, ZWHATSNEXTFILTER, ZNOTESFILTER FROM ZEPSETTINGS";
        if (whereClause != null)
        {
            selectQuery += " WHERE " + whereClause;
        }

        Cursor cursor = db.rawQuery(selectQuery, null);
        List<EPSettings> entityList = new ArrayList<EPSettings>();
        if (cursor.moveToFirst())
        {
            do
            {
                EPSettings settings = new EPSettings();
                settings.primaryKey = cursor.getInt(0);
                settings.modified = cursor.getInt(1) > 0;
                settings.notifyEmailAnnouncement = cursor.getInt(2) > 0;
                settings.notifyEmailBlogs = cursor.getInt(3) > 0;
                settings.notifyEmailCourseChange = cursor.getInt(4) > 0;
                settings.notifyEmailDiscussion = cursor.getInt(5) > 0;
                settings.notifyEmailDone = cursor.getInt(6) > 0;
                settings.notifyEmailGrade = cursor.getInt(7) > 0;
                settings.notifyEmailGradeComment = cursor.getInt(8) > 0;
                settings.notifyEmailInstructorMessage = cursor.getInt(9) > 0;
                settings.notifyEmailReminder = cursor.getInt(10) > 0;
                settings.notifyEmailStudentMessage = cursor.getInt(11) > 0;
                settings.notifyEmailStudyGroupDiscussion = cursor.getInt(12) > 0;
                settings.notifyEmailSupport = cursor.getInt(13) > 0;
                // Indexes 14 to 25 are the second group of notification flags, whose column names
                // differ from the field names they fill.
                settings.notifyGCMAnnouncement = cursor.getInt(14) > 0;
                settings.notifyGCMBlogs = cursor.getInt(15) > 0;
                settings.notifyGCMCourseChange = cursor.getInt(16) > 0;
                settings.notifyGCMDiscussion = cursor.getInt(17) > 0;
                settings.notifyGCMDone = cursor.getInt(18) > 0;
                settings.notifyGCMGrade = cursor.getInt(19) > 0;
                settings.notifyGCMGradeComment = cursor.getInt(20) > 0;
                settings.notifyGCMInstructorMessage = cursor.getInt(21) > 0;
                settings.notifyGCMReminder = cursor.getInt(22) > 0;
                settings.notifyGCMStudentMessage = cursor.getInt(23) > 0;
                settings.notifyGCMStudyGroupDiscussion = cursor.getInt(24) > 0;
                settings.notifyGCMSupport = cursor.getInt(25) > 0;
                // Keys of the linked filter rows and of the owning person.
                settings.notificationFilterPK = cursor.getInt(26);
                settings.ownerPK = cursor.getInt(27);
                settings.whatsNextFilterPK = cursor.getInt(28);
                // ZNOTESFILTER holds JSON text parsed per row into the notes filter.
                settings.setNotesFilter(EPSettingsNotesFilter.notesFilterFromJSON(cursor.getString(29)));

                entityList.add(settings);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return entityList;
    }

    /**
     * Settings by Z_PK, or null.
     */
    public EPSettings getSettingsForPK(int pk)
    {
        List<EPSettings> entityList = this.getAllSettingsWithWhereClause("Z_PK = '" + pk + "'");
        return (entityList.size() > 0) ? entityList.get(0) : null;
    }

    /**
     * Settings whose ZOWNER equals the person key given, or null.
     */
    public EPSettings getSettingsForOwnerPK(int pk)
    {
        List<EPSettings> entityList = this.getAllSettingsWithWhereClause("ZOWNER = '" + pk + "'");
        return (entityList.size() > 0) ? entityList.get(0) : null;
    }

    /**
     * Maps each flag to 1 or 0 and the links to keys.
     */
    private ContentValues contentValuesForSettings(EPSettings settings)
    {
        ContentValues values = new ContentValues();

        // dbValue is reused for every flag; each line converts one boolean.
        int dbValue = settings.modified ? 1 : 0;
        values.put("ZMODIFIED", dbValue);
        dbValue = settings.notifyEmailAnnouncement ? 1 : 0;
        values.put("ZNOTIFYEMAILANNOUNCEMENT", dbValue);
        dbValue = settings.notifyEmailBlogs ? 1 : 0;
        values.put("ZNOTIFYEMAILBLOGS", dbValue);
        dbValue = settings.notifyEmailCourseChange ? 1 : 0;
        values.put("ZNOTIFYEMAILCOURSECHANGE", dbValue);
        dbValue = settings.notifyEmailDiscussion ? 1 : 0;
        values.put("ZNOTIFYEMAILDISCUSSION", dbValue);
        dbValue = settings.notifyEmailDone ? 1 : 0;
        values.put("ZNOTIFYEMAILDONE", dbValue);
        dbValue = settings.notifyEmailGrade ? 1 : 0;
        values.put("ZNOTIFYEMAILGRADE", dbValue);
        dbValue = settings.notifyEmailGradeComment ? 1 : 0;
        values.put("ZNOTIFYEMAILGRADECOMMENT", dbValue);
        dbValue = settings.notifyEmailInstructorMessage ? 1 : 0;
        values.put("ZNOTIFYEMAILINSTRUCTORMESSAGE", dbValue);
        dbValue = settings.notifyEmailReminder ? 1 : 0;
        values.put("ZNOTIFYEMAILREMINDER", dbValue);
        dbValue = settings.notifyEmailStudentMessage ? 1 : 0;
        values.put("ZNOTIFYEMAILSTUDENTMESSAGE", dbValue);
        dbValue = settings.notifyEmailStudyGroupDiscussion ? 1 : 0;
        values.put("ZNOTIFYEMAILSTUDYGROUPDISCUSSION", dbValue);
        dbValue = settings.notifyEmailSupport ? 1 : 0;
        values.put("ZNOTIFYEMAILSUPPORT", dbValue);
        // From here the second flag group is written to its own column names.
        dbValue = settings.notifyGCMAnnouncement ? 1 : 0;
        values.put("ZNOTIFYAPNANNOUNCEMENT", dbValue);
        dbValue = settings.notifyGCMBlogs ? 1 : 0;
        values.put("ZNOTIFYAPNBLOGS", dbValue);
        dbValue = settings.notifyGCMCourseChange ? 1 : 0;
        values.put("ZNOTIFYAPNCOURSECHANGE", dbValue);
        dbValue = settings.notifyGCMDiscussion ? 1 : 0;
        values.put("ZNOTIFYAPNDISCUSSION", dbValue);
        dbValue = settings.notifyGCMDone ? 1 : 0;
        values.put("ZNOTIFYAPNDONE", dbValue);
        dbValue = settings.notifyGCMGrade ? 1 : 0;
        values.put("ZNOTIFYAPNGRADE", dbValue);
        dbValue = settings.notifyGCMGradeComment ? 1 : 0;
        values.put("ZNOTIFYAPNGRADECOMMENT", dbValue);
        dbValue = settings.notifyGCMInstructorMessage ? 1 : 0;
        values.put("ZNOTIFYAPNINSTRUCTORMESSAGE", dbValue);
        dbValue = settings.notifyGCMReminder ? 1 : 0;
        values.put("ZNOTIFYAPNREMINDER", dbValue);
        dbValue = settings.notifyGCMStudentMessage ? 1 : 0;
        values.put("ZNOTIFYAPNSTUDENTMESSAGE", dbValue);
        dbValue = settings.notifyGCMStudyGroupDiscussion ? 1 : 0;
        values.put("ZNOTIFYAPNSTUDYGROUPDISCUSSION", dbValue);
        dbValue = settings.notifyGCMSupport ? 1 : 0;
        values.put("ZNOTIFYAPNSUPPORT", dbValue);
        values.put("ZOWNER", settings.ownerPK);
        values.put("ZNOTIFICATIONFILTER", settings.notificationFilterPK);
        values.put("ZWHATSNEXTFILTER", settings.whatsNextFilterPK);
        // getNotesFilter().toJSON() is called without a null check, so settings must carry a notes
        // filter.
        values.put("ZNOTESFILTER", settings.getNotesFilter().toJSON());

        return values;
    }

    /**
     * Inserts settings; failure only logs.
     */
    public void insertSettings(EPSettings settings)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = this.contentValuesForSettings(settings);
        long result = db.insert("ZEPSETTINGS", null, values);
        if (result == -1)
            EPLog.e(TAG, "Error in inserting EPSettings");
    }

    /**
     * Rewrites the settings with this Z_PK.
     */
    public void updateSettings(EPSettings settings)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = this.contentValuesForSettings(settings);
        int n = db.update("ZEPSETTINGS", values, "Z_PK = '" + settings.primaryKey + "'", null);
        if (n == -1)
            EPLog.e(TAG, "Error in updating EPSettings");
    }
    
    /**
     * Syncs the members of a study group to the given list with the fewest writes, using the diff
     * described below.
     */
    public void associateMembersToStudyGroup(ArrayList<EPPerson> members, EPStudyGroup studyGroup){
    	SQLiteDatabase db = this.getWritableDatabase();
    	// Current member keys for the group.
    	String selectQuery = "SELECT Z_24MEMBERS FROM Z_24STUDYGROUPS WHERE Z_38STUDYGROUPS = ?";
    	Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(studyGroup.primaryKey)});

    	ArrayList<Integer> membersAssociatedToStudyGroup = new ArrayList<Integer>();

    	if (cursor.moveToFirst())
    	{
    		do
    		{
    			membersAssociatedToStudyGroup.add(Integer.valueOf(cursor.getInt(0)));
    		} while (cursor.moveToNext());
    	}

    	cursor.close();

    	// Keys wanted after the call.
    	ArrayList<Integer> membersAdded = new ArrayList<Integer>();
    	
    	for (int i=0; i<members.size(); i++){
    		EPPerson member = members.get(i);
    		membersAdded.add(Integer.valueOf(member.primaryKey));
    	}
           	
    	// members kept in the group are dropped from both lists, leaving only the ones to add and to remove
    	Iterator<Integer> iterator = membersAssociatedToStudyGroup.iterator();
    	while (iterator.hasNext()){
    		Integer savedMember = iterator.next();
    		boolean memberRemoved = membersAdded.remove(savedMember);
    		if (memberRemoved){
    			iterator.remove();
    		}
    	}
    	// The old list now holds only keys to unlink.
    	ArrayList<Integer> membersRemoved = membersAssociatedToStudyGroup; 

    	//deleting members
    	for (int i=0; i<membersRemoved.size(); i++){
    		// Each departed member's link row is deleted.
    		Integer memberPK = membersRemoved.get(i);
    		db.delete("Z_24STUDYGROUPS", "Z_24MEMBERS = ? AND Z_38STUDYGROUPS = ?", new String[]{String.valueOf(memberPK), String.valueOf(studyGroup.primaryKey)});
    	}

    	//inserting new members
    	for (int i=0; i<membersAdded.size(); i++){
    		// Each new member gets a link row.
    		Integer memberPK = membersAdded.get(i);
    		ContentValues values = new ContentValues();
    		values.put("Z_24MEMBERS", memberPK);
    		values.put("Z_38STUDYGROUPS", studyGroup.primaryKey);
    		db.insert("Z_24STUDYGROUPS", null, values);
    	}
    }

    /**
     * Study groups linked to a person.
     */
    public List<EPStudyGroup> getStudyGroupsForPerson(EPPerson node){
    	SQLiteDatabase db = this.getReadableDatabase();
    	// Reads group keys by member key, then loads each group.
    	String selectQuery = "SELECT Z_38STUDYGROUPS FROM Z_24STUDYGROUPS WHERE Z_24MEMBERS = ?";
    	Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(node.primaryKey)});
    	
    	ArrayList<Integer> studyGroupPKs = new ArrayList<Integer>();
    	
    	if (cursor.moveToFirst())
    	{
    		do
    		{
    			studyGroupPKs.add(Integer.valueOf(cursor.getInt(0)));
    		} while (cursor.moveToNext());
    	}
    	cursor.close();
    	
    	ArrayList<EPStudyGroup> studyGroupList = new ArrayList<EPStudyGroup>();
    	for (Integer studyGroupPK : studyGroupPKs){
    		// A missing group row adds null.
    		EPStudyGroup studyGroup = this.getStudyGroupForPK(studyGroupPK);
    		studyGroupList.add(studyGroup);    		
    	}
       	
    	return studyGroupList;

    }
    
    /**
     * Members of a study group, one person lookup per link.
     */
    public List<EPPerson> getMembersForStudyGroup(EPStudyGroup studyGroup){
    	SQLiteDatabase db = this.getReadableDatabase();
    	String selectQuery = "SELECT Z_24MEMBERS FROM Z_24STUDYGROUPS WHERE Z_38STUDYGROUPS = ?";
    	Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(studyGroup.primaryKey)});
    	
    	ArrayList<Integer> personPKs = new ArrayList<Integer>();
    	
    	if (cursor.moveToFirst())
    	{
    		do
    		{
    			personPKs.add(Integer.valueOf(cursor.getInt(0)));
    		} while (cursor.moveToNext());
    	}
    	cursor.close();
    	
    	ArrayList<EPPerson> personList = new ArrayList<EPPerson>();
    	for (Integer personPK : personPKs){
    		// A missing person row adds null.
    		EPPerson person = this.getPersonForPK(personPK);
    		personList.add(person);    		
    	}
       	
    	return personList;

    }
    
    //Adding roles to persons
    public void  assignStudyGroupRoleToPerson(String roleName, EPStudyGroup studyGroup, EPPerson person){
    	// Looks up the existing role row for this group and person before deciding what to write.
    	EPStudyGroupRole studyGroupRole = this.studyGroupRoleForStudyGroup(studyGroup, person);
    	SQLiteDatabase db = this.getWritableDatabase();

    	// A null or empty role name removes the existing role, if any.
    	if (roleName == null || roleName.length() == 0)
        {
            if (studyGroupRole != null)
            {
            	db.delete("ZEPSTUDYGROUPROLE", "Z_PK = ?", new String[]{String.valueOf(studyGroupRole.primaryKey)});
            }
        } else
        {
            ContentValues values = new ContentValues();
            values.put("ZROLENAME", roleName);
            // No row yet inserts one; otherwise only ZROLENAME is updated, so this method keeps at
            // most one row per pair.
            if (studyGroupRole == null)
            {
                values.put("ZSTUDYGROUP", studyGroup.primaryKey);
                values.put("ZPERSON", person.primaryKey);
                db.insert("ZEPSTUDYGROUPROLE", null, values);
            } else
            {
                db.update("ZEPSTUDYGROUPROLE", values, "Z_PK = ?", new String[]{String.valueOf(studyGroupRole.primaryKey)});
            }
        } 
    }
    
    /**
     * Reads the single role row for a group and person, or null.
     */
    public EPStudyGroupRole studyGroupRoleForStudyGroup(EPStudyGroup studyGroup, EPPerson person){
    	// The first match is used when several exist.
    	SQLiteDatabase db = this.getReadableDatabase();
    	String selectQuery = "SELECT Z_PK, ZROLENAME FROM ZEPSTUDYGROUPROLE WHERE ZSTUDYGROUP = ? AND ZPERSON = ?";
    	Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(studyGroup.primaryKey), String.valueOf(person.primaryKey)});
    	
    	EPStudyGroupRole studyGroupRole;
    	if (cursor.moveToFirst()){
    		studyGroupRole = new EPStudyGroupRole();
    		studyGroupRole.primaryKey = cursor.getInt(0);
    		studyGroupRole.roleName = cursor.getString(1);
    		studyGroupRole.personPK = person.primaryKey;
    		studyGroupRole.studyGroupPK = studyGroup.primaryKey;
    		
    		cursor.close();
    		return studyGroupRole;
    	}else{
    		cursor.close();
    		return null;
    	}

    }

    // Settings Whats Next Filters
    protected List<EPSettingsWhatsNextFilter> getAllSettingsWhatsNextFilterWithWhereClause(String whereClause)
    {
        // Reads filter rows on a readable connection.
        SQLiteDatabase database = this.getReadableDatabase();

        // Column order fixes the indexes read below.
        String query = "SELECT Z_PK, ZCOMPACTVIEW, ZSELECTEDSECTIONIDS, ZSELECTEDTYPEMENUTITLES, ZSETTINGS " +
                "FROM ZEPSETTINGSWHATSNEXTFILTER";
        if (whereClause != null)
            query += " WHERE " + whereClause;

        Cursor cursor = database.rawQuery(query, null);
        ArrayList<EPSettingsWhatsNextFilter> results = new ArrayList<EPSettingsWhatsNextFilter>();

        // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                EPSettingsWhatsNextFilter settings = new EPSettingsWhatsNextFilter();
                settings.primaryKey = cursor.getInt(0);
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

    /**
     * Filter linked to a settings key, or null.
     */
    public EPSettingsWhatsNextFilter getSettingsWhatsNextFilterForSettingPK(int settingsPK)
    {
        List<EPSettingsWhatsNextFilter> list = getAllSettingsWhatsNextFilterWithWhereClause("ZSETTINGS = '" + settingsPK + "'");
        return (list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Filter by Z_PK, or null.
     */
    public EPSettingsWhatsNextFilter getSettingsWhatsNextFilterForPK(int primaryKey)
    {
        List<EPSettingsWhatsNextFilter> list = getAllSettingsWhatsNextFilterWithWhereClause("Z_PK = '" + primaryKey + "'");
        return (list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Maps the filter fields except Z_PK.
     */
    private ContentValues contentValuesForSettingsWhatsNextFilter(EPSettingsWhatsNextFilter settings)
    {
        ContentValues values = new ContentValues();
        values.put("ZCOMPACTVIEW", settings.compactView? 1 : 0);
        values.put("ZSELECTEDSECTIONIDS", settings.selectedSectionIDs);
        values.put("ZSELECTEDTYPEMENUTITLES", settings.selectedTypeMenuTitles);
        values.put("ZSETTINGS", settings.settingsPK);
        return values;
    }

    /**
     * Inserts a filter; failure only logs.
     */
    public void insertSettingsWhatsNextFilter(EPSettingsWhatsNextFilter settings)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = contentValuesForSettingsWhatsNextFilter(settings);

        long insertResult = database.insert("ZEPSETTINGSWHATSNEXTFILTER", null, values);
        if(insertResult == -1) {
            EPLog.v(TAG, "Error in inserting EPSettingsWhatsNextFilter");
        }
    }

    /**
     * Rewrites the filter with this Z_PK.
     */
    public void updateSettingsWhatsNextFilter(EPSettingsWhatsNextFilter settings)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = contentValuesForSettingsWhatsNextFilter(settings);

        long updateResult = database.update("ZEPSETTINGSWHATSNEXTFILTER", values,
                "Z_PK = '" + settings.primaryKey + "'", null);
        if(updateResult == -1) {
            EPLog.v(TAG, "Error in updating EPSettingsWhatsNextFilter");
        }
    }

    // EPSupportCase
    protected List<EPSupportCase> getAllSupportCasesWithWhereClause(String whereClause)
    {
        // Reads support cases on a readable connection.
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

    /**
     * Cases owned by the person's Z_PK.
     */
    public List<EPSupportCase> getAllSupportCasesForPerson(EPPerson person)
    {
        // ORDER BY travels inside the where text, newest first.
        String whereClause = "ZOWNER = '" + person.primaryKey + "' ORDER BY ZCREATED DESC";
        return getAllSupportCasesWithWhereClause(whereClause);
    }

    /**
     * Escaped identifier lookup; null or empty returns null.
     */
    public EPSupportCase getSupportCaseForIdentifier(String supportCaseIdentifier)
    {
        if (supportCaseIdentifier == null || supportCaseIdentifier.length() == 0)
            return null;

        List<EPSupportCase> list = getAllSupportCasesWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(supportCaseIdentifier));
        return (list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Case by Z_PK, or null.
     */
    public EPSupportCase getSupportCaseForPK(int primaryKey)
    {
        List<EPSupportCase> list = getAllSupportCasesWithWhereClause("Z_PK = '" + primaryKey + "'");
        return (list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Maps the case fields except Z_PK.
     */
    private ContentValues contentValuesForSupportCase(EPSupportCase supportCase)
    {
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", supportCase.identifier);
        // closed is a Boolean object; null or false stores 0.
        values.put("ZCLOSED", supportCase.closed != null && supportCase.closed ? 1 : 0);
        if (supportCase.created != null)
            values.put("ZCREATED", supportCase.created.getTime());
        else
            values.putNull("ZCREATED");
        values.put("ZSUBJECT", supportCase.subject);
        values.put("ZOWNER", supportCase.ownerPK);
        return values;
    }

    /**
     * Inserts a case; failure only logs.
     */
    public void insertSupportCase(EPSupportCase supportCase)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = contentValuesForSupportCase(supportCase);

        long insertResult = database.insert("ZEPSUPPORTCASE", null, values);
        if(insertResult == -1) {
            EPLog.e(TAG, "Error in inserting EPSupportCase");
        }
    }

    /**
     * Rewrites the case with this Z_PK.
     */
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
        // Reads case comments on a readable connection.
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

    /**
     * Comments of a case, oldest first since ORDER BY has no DESC.
     */
    public List<EPSupportCaseComment> getAllSupportCaseCommentsForCase(EPSupportCase supportCase)
    {
        // supportCase must not be null; its key is read without a check.
        return getAllSupportCaseCommentsWithWhereClause("ZSUPPORTCASE = '" + supportCase.primaryKey + "' ORDER BY ZCREATED");
    }

    /**
     * Escaped lookup on ZCOMMENTID; null or empty returns null.
     */
    public EPSupportCaseComment getSupportCaseCommentForIdentifier(String commentIdentifier)
    {
        if (commentIdentifier == null || commentIdentifier.length() == 0)
            return null;

        List<EPSupportCaseComment> list = getAllSupportCaseCommentsWithWhereClause("ZCOMMENTID = " + DatabaseUtils.sqlEscapeString(commentIdentifier));
        return (list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Comment by Z_PK, or null.
     */
    public EPSupportCaseComment getSupportCaseCommentForPK(int primaryKey)
    {
        List<EPSupportCaseComment> list = getAllSupportCaseCommentsWithWhereClause("Z_PK = '" + primaryKey + "'");
        return (list.size() > 0) ? list.get(0) : null;
    }

    /**
     * Maps the comment fields except Z_PK.
     */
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

    /**
     * Inserts a case comment; failure only logs.
     */
    public void insertSupportCaseComment(EPSupportCaseComment supportCaseComment)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = contentValuesForSupportCaseComment(supportCaseComment);

        long insertResult = database.insert("ZEPSUPPORTCASECOMMENT", null, values);
        if(insertResult == -1) {
            EPLog.e(TAG, "Error in inserting EPSupportCaseComment");
        }
    }

    /**
     * Rewrites the case comment with this Z_PK.
     */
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
     * Deletes every comment of one case, for example before storing a fresh set.
     */
    public void deleteSupportCaseCommentsForCasePK(int supportCasePK)
    {
        // The key is bound as its decimal text through "" + supportCasePK.
        SQLiteDatabase database = this.getWritableDatabase();

        // Define 'where' part of query.
        String selection = "ZSUPPORTCASE = ?";

        // Specify arguments in placeholder order.
        String[] selectionArgs = { "" + supportCasePK };

        // Issue SQL statement.
        database.delete("ZEPSUPPORTCASECOMMENT", selection, selectionArgs);
    }


    /**
     * Questions whose ZQUIZ equals the quiz's Z_PK; null input or no rows returns null.
     */
    public ArrayList<EPQuizQuestion> getAllQuizQuestions(EPQuiz quiz)
    {
        if (quiz == null)
            return null;

        ArrayList<EPQuizQuestion> list = getAllQuizQuestionsWithWhereClause("ZQUIZ = '" + quiz.primaryKey + "'");
        return (list.size() > 0) ? list : null;
    }

    /**
     * Six strings per section for one person: identifier, name, start date, instructor, final
     * grade and code.
     */
    public ArrayList<ArrayList<String>> getGradesData(String personidentifier)
    {
        ArrayList<ArrayList<String>> gradesList = new ArrayList<ArrayList<String>>();

        SQLiteDatabase db = this.getWritableDatabase();
        // ZSTARTDATE DESC sorts on stored values, so the latest start comes first when dates are
        // stored as milliseconds.
        String SELECT_QUERY = "SELECT ZIDENTIFIER,ZNAME,ZSTARTDATE,ZINSTRUCTOR,ZFINALGRADE,ZCODE FROM ZEPSECTION WHERE ZPERSONID=? ORDER BY ZSTARTDATE DESC";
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
     * String-list insert for grade comments into the caller-named table.
     */
    public void insertGradeComments(String tableName,ArrayList<String>gradeComments,String[]GRADE_COMMENTS_COLUMNS) {

        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // The value list must cover every column name.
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

    /**
     * Notifications whose ZAUTHOR holds this person's identifier, newest first.
     */
    public List<EPNotification> getAllNotificationsForAuthor(EPPerson author)
    {
        // ZAUTHOR stores identifiers, not keys, so author.identifier is escaped and compared.
        String whereClause = "ZAUTHOR = " + DatabaseUtils.sqlEscapeString(String.valueOf(author.identifier))
                + " ORDER BY ZCREATED DESC";
        return getAllNotificationsForAuthorWithWhereClause(author, whereClause);
    }

    /**
     * Same filter limited to unread rows (ZREAD = 0).
     */
    public List<EPNotification> getUnreadNotificationsForAuthor(EPPerson author)
    {
        String whereClause = "ZAUTHOR = " + DatabaseUtils.sqlEscapeString(String.valueOf(author.identifier)) +
                " AND ZREAD = 0 ORDER BY ZCREATED DESC";
        return getAllNotificationsForAuthorWithWhereClause(author, whereClause);
    }

    /**
     * author is used only for the null check; the filter comes wholly from whereClause.
     */
    public List<EPNotification> getAllNotificationsForAuthorWithWhereClause(EPPerson author, String whereClause)
    {
        // A null author returns null without a query.
        if (author == null)
            return null;

        SQLiteDatabase database = this.getReadableDatabase();

        String query = "SELECT Z_PK, ZIDENTIFIER, ZTITLE, ZMESSAGE, ZTYPE, ZSUBTYPE, ZREFID, ZSUBREFID, ZCREATED, " +
                "ZFLAGGED, ZFLAGGEDCHANGED, ZREAD, ZREADCHANGED, ZARCHIVED, ZARCHIVEDCHANGED, ZDELETED, " +
                "ZOWNER, ZAUTHOR, ZRECIPIENT, ZSECTION, ZASSIGNMENT" +
                " FROM ZEPNOTIFICATION";
        if (whereClause != null)
            query += " WHERE " + whereClause;

        // whereClause may end with ORDER BY; it is appended verbatim.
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
                // The stored type text is turned back into a NotificationType.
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
                // Owner, author and recipient are stored as identifiers and loaded as persons, one
                // query each per row.
                String ownerIdentifier = cursor.getString(16);
                notification.owner = this.getPersonForIdentifier(ownerIdentifier);
                String authorIdentifier = cursor.getString(17);
                notification.author = this.getPersonForIdentifier(authorIdentifier);
                String recipientIdentifier = cursor.getString(18);
                notification.recipient = this.getPersonForIdentifier(recipientIdentifier);
                // Section and assignment are loaded by identifier too, so N notifications cost
                // about 5N more queries.
                int sectionIdentifier = cursor.getInt(19);
                notification.section = this.getSectionForIdentifier(sectionIdentifier);
                String assignmentIdentifier = cursor.getString(20);
                notification.assignment = this.getAssignmentForIdentifier(assignmentIdentifier);

                // Adding EPNotification to list
                results.add(notification);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // An empty result returns null rather than an empty list.
        return (results.size() > 0) ? results : null;
    }

    /**
     * Looks up one notification by identifier and owner.
     */
    public EPNotification getNotificationForIdentifier(String identifier, EPPerson owner)
    {
        EPNotification notification;

        if (identifier == null || identifier.length() == 0)
        {
            notification = null;
        }
        else
        {
            SQLiteDatabase database = this.getReadableDatabase();

            // Column list and key names come from EPNotification, so this query and its row
            // decoder agree.
            String query = "SELECT " + EPNotification.getColumnNames() + " FROM ZEPNOTIFICATION WHERE "
                    + EPNotification.IDENTIFIER_KEYS[0] + " = ? AND "
                    + EPNotification.OWNER_KEYS[0] + " = ?";

            // owner must not be null, since owner.identifier is bound here.
            Cursor cursor = database.rawQuery(query, new String[]{ identifier, owner.identifier });

            // Decodes row 0; insertOrUpdateNotification treats a null result as no stored
            // notification.
            notification = EPNotification.notificationFromCursorAtPosition(cursor, 0);

            // Closed here only if the decoder left it open.
            if (cursor != null && cursor.isClosed() == false)
            {
                cursor.close();
            }
        }

        return notification;
    }

    /**
     * Updates when a row with this identifier and owner exists, otherwise inserts; a null
     * notification is ignored.
     */
    public void insertOrUpdateNotification(EPNotification notification, EPPerson owner)
    {
        if (notification != null)
        {
            String identifier = notification.identifier;
            // The check runs one query before the write.
            if (getNotificationForIdentifier(identifier, owner) != null)
            {
                updateNotification(notification, owner);
            }
            else
            {
                insertNotification(notification);
            }
        }
    }

    /**
     * Inserts the values the notification builds for itself.
     */
    public void insertNotification(EPNotification notificationToInsert)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        // Column values come from getContentValuesForDB.
        ContentValues values = notificationToInsert.getContentValuesForDB();

        long insertResult = database.insert("ZEPNOTIFICATION", null, values);
        if(insertResult == -1) {
            EPLog.e(TAG, "Error inserting notification. Notification Identifier: " + notificationToInsert.identifier);
        }
    }

    /**
     * Updates the row matching both identifier and owner, so the same identifier under another
     * owner is a separate row.
     */
    public void updateNotification(EPNotification notificationToUpdate, EPPerson owner)
    {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = notificationToUpdate.getContentValuesForDB();

        // Both keys are bound as arguments.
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
        // Copies the live database file to a fixed path on external storage in 1024-byte chunks;
        // only the counted bytes of each read are written.
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        //Close the streams
        myInput.close();
        myOutput.close();
    }

}
