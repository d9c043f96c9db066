package com.qualcomm.qlearn.helper;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.qualcomm.qlearn.objectmodel.EPPerson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite helper that copies the bundled database from the assets, upgrades its schema,
 * and stores and queries persons and their linked person relationships.
 */
public class EPDBHelper extends SQLiteOpenHelper {
	

	private static final String TAG = EPDBHelper.class.getSimpleName();

    /**
     * Raising this value triggers the matching steps in onUpgrade the next time openDataBase runs.
     */
    static final int DB_VERSION = 3;

	private String DB_PATH;

	public String DB_NAME;

	public SQLiteDatabase database = null;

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

	public EPDBHelper(Context context) throws IOException {
        super(context, AppConstants.DB_NAME, null, DB_VERSION);

        init(context, AppConstants.DB_NAME);
    } 

    public EPDBHelper(Context context, String dbName) throws IOException {
        super(context, dbName, null, DB_VERSION);

        init(context, dbName);
    }

    private void init(Context c, String dbName) {
        context = c;
        DB_NAME = dbName;
		// This must be the same directory the helper uses for DB_NAME. Otherwise checkDataBase
		// never finds the copy, and the asset is copied again on every first open.
		DB_PATH = context.getFilesDir().getParent() +"/databases/";
    }
    
    /**
	 * open the database
	 * 
	 * @return the opened SQLiteDatabase, upgraded to the current version if needed.
	 */
	public SQLiteDatabase openDataBase() {
        String path = DB_PATH + DB_NAME;
        
        // Copy database to Databases folder in the context folder
        if (database == null) {
	        // Existence check and copy happen only on the first call per helper. Later calls reuse
	        // the same open handle.
	        createDataBase();
	        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        }

        EPLog.v(TAG, "database.getVersion=" + database.getVersion());

        // The copied asset file may carry an older user_version. The upgrade runs first, and the
        // version is recorded only after it returns, so a step that throws leaves the version
        // unchanged.
        if (database.getVersion() < DB_VERSION) {
            onUpgrade(database, database.getVersion(), DB_VERSION);
            database.setVersion(DB_VERSION);
        }
        return database;
    }

    /**
	 * Create a empty database on the system and rewrites it with your own database.
	 * */
	private void createDataBase() {
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			// Opening through the helper first creates the databases directory and an empty file
			// under DB_NAME. copyDataBase then overwrites that file with the asset.
			this.getReadableDatabase();

			try {
				this.copyDataBase();
			} catch (IOException e) {
				Log.e(getClass().toString(), "Copying error");
				// Error is unchecked, so a failed copy propagates out of openDataBase instead of
				// leaving a half-written file open.
				throw new Error("Error copying database!");
			}
		} else {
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
		int length;
		// read returns -1 at end of stream, which ends the loop. Only the bytes actually read are
		// written.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		
		// Close the streams
		myOutput.close();
		myInput.close();
	}

    /**
	 * Check if the database exists to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
        boolean result = true;

		SQLiteDatabase checkDB = null;
		try {
			String path = DB_PATH + DB_NAME;
			File file = new File(path);
			// A missing file means the asset has not been copied yet.
			if (!file.exists()) {
                return false;
            }
			// A file that exists but fails to open read-only is treated like a missing one, so
			// createDataBase copies the asset over it.
			checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLException e) {
			Log.e(getClass().toString(), "Error while checking db");
        }
        if (checkDB != null) {
            checkDB.close();
        }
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
        // The handle from openDataBase is separate from the one the helper manages, so both are
        // closed.
        if (database != null) {
            database.close();
        }
        super.close();
    }

	/**
	 * Deletes all rows from every table.
	 */
	public void resetDatabase () {
		// Only rows are removed and the tables stay. Every name must exist in the schema, because
		// delete fails on an unknown table.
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
		SQLiteDatabase db = this.getWritableDatabase();
		for (String tableName : tableNames) {
			// A null where clause deletes every row of the table.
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
        EPLog.v(TAG, "EPDBHelper - onCreate.");
	}
    
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        EPLog.v(TAG, "onUpgrade: " + oldVersion + " -> " + newVersion + ", db.getVersion=" + db.getVersion());

        // The check reads the field opened by openDataBase, not the db argument. openDataBase
        // calls this while that version is still below DB_VERSION and sets the version only
        // afterwards, so the steps run once.
        if (database.getVersion() == DB_VERSION) return; //already been updated in openDataBase

        // Each schema step runs once, in order, from the stored version up to the target. For
        // example, a file at version 1 opened with DB_VERSION 3 runs case 2 (adds ZORDER) and then
        // case 3 (adds ZUPDATED). A new schema change needs both a new case and a higher
        // DB_VERSION.
        for (int version = oldVersion+1; version <= newVersion; ++version) {
            switch (version) {
                case 1:
                    break;
                case 2:
                    db.execSQL("ALTER TABLE ZEPRUBRIC ADD COLUMN ZORDER INTEGER;");
                    EPLog.v(TAG, "onUpgrade: 2");
                    break;
                case 3:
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
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		/*create a ContentValues */
		ContentValues contentValues = new ContentValues();

		// loop through column names and put it into the ContentValues
		for(int i = 0; i < STUDENT_COLUMNS.length; i++){
	        // Column i takes value i, so studentDetail needs at least as many entries as
	        // STUDENT_COLUMNS.
	        contentValues.put(STUDENT_COLUMNS[i], studentDetail.get(i));
	    }
		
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
        List<EPPerson> resultList = null;

        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // The column order here fixes the cursor indexes read below, from 0 to 20. Adding a column
        // means changing both places.
        String sql = "SELECT Z_PK, ZIDENTIFIER, ZUSERNAME, ZROLE, ZFIRSTNAME, ZLASTNAME, ZAVATARURL, " +
                "ZEMAIL, ZSHOWEMAIL, ZGMAIL, ZGMAILVISIBLE, ZGDRIVEFOLDER, ZTWITTERID, ZBASEDESCRIPTION, " +
                "ZPHONE, ZEDUCATIONSDATA, ZINTERESTS, ZMODIFIED, ZDIDSAVEAVATARIMAGE, ZPROGRAMOFSTUDY, " +
                "ZSETTINGS FROM ZEPPERSON";

        if (whereClause != null) {
            // The clause is appended as raw SQL, so callers must quote or escape any values
            // themselves.
            sql = sql + " WHERE " + whereClause;
        }

        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);

        // Returns an empty list when nothing matches. It returns null only if no cursor comes
        // back.
        if (cursor != null) {
            resultList = new ArrayList<EPPerson>();
            if (cursor.moveToFirst()) {
                do {
                    EPPerson person = new EPPerson();
                    person.primaryKey = cursor.getInt(0);
                    person.identifier = cursor.getString(1);
                    person.username = cursor.getString(2);
                    person.role = cursor.getString(3);
                    person.firstName = cursor.getString(4);
                    person.lastName = cursor.getString(5);
                    person.avatarURL = cursor.getString(6);
                    person.email = cursor.getString(7);
                    // Boolean columns hold 1 or 0, as written by contentValuesForPerson, and any
                    // value above 0 reads as true.
                    person.showEmail = cursor.getInt(8) > 0;
                    person.gmail = cursor.getString(9);
                    person.gmailVisible = cursor.getInt(10) > 0;
                    person.gdriveFolder = cursor.getString(11);
                    person.twitterID = cursor.getString(12);
                    person.baseDescription = cursor.getString(13);
                    person.phone = cursor.getString(14);
                    person.educationsData = cursor.getString(15);
                    person.interests = cursor.getString(16);
                    person.modified = cursor.getInt(17) > 0;
                    person.didSaveAvatarImage = cursor.getInt(18) > 0;
                    person.programOfStudyPK = cursor.getInt(19);
                    person.settingsPK = cursor.getInt(20);
                    resultList.add(person);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return resultList;
    }

    /**
     * Used to get all the person objects from the db
     * @return List<EPPerson>
     */
    public List<EPPerson> getAllPersons() {
        return getAllPersonsWithWhereClause(null);
    }

    /**
     * Used to get specific the person based on identifier
     * @return EPPerson
     */
    public EPPerson getPersonForIdentifier(String personID) {
        EPPerson resultPerson = null;
        // A null or empty ID returns null without querying.
        if (personID != null && personID.length() != 0) {
            // sqlEscapeString wraps the ID in quotes and doubles embedded quotes.
            String whereClause = "ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(personID);
            List<EPPerson> personList = getAllPersonsWithWhereClause(whereClause);
            if (personList.size() > 0) {
                // Only the first match is returned when several rows share the identifier.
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
        String whereClause = "Z_PK = '" + personPK + "'";
        List<EPPerson> personList = getAllPersonsWithWhereClause(whereClause);

        // Returns null when no row has this key.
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

        String personID = Utilities.getObjFrmShared("personID");

        // A null or empty stored ID yields null here.
        loginUser = getPersonForIdentifier(personID);

        return loginUser;
    }

    private ContentValues contentValuesForPerson(EPPerson person) {
        // Z_PK is left out, so an insert lets SQLite assign the key and an update keeps the
        // existing one.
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
        cValues.put("ZPROGRAMOFSTUDY", person.programOfStudyPK);
        cValues.put("ZSETTINGS", person.settingsPK);

        return cValues;
    }

    /**
     * Used to insert a specific person
     * @param person
     */
    public void insertPerson(EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues cValues = contentValuesForPerson(person);

        // The new row ID is not written back to person.primaryKey. Reload the person to get its
        // key.
        long result = sqLiteDatabase.insert("ZEPPERSON", null, cValues);

        //Check if the insert was a success
        if (result == -1){
            EPLog.e(TAG, "Error in inserting EPPerson");
        }
    }

    /**
     * Used to update a specific person
     * @param person
     */
    public void updatePerson(EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues cValues = contentValuesForPerson(person);

        String where = "Z_PK = '" + person.primaryKey + "'";

        // Matches by primaryKey only. If no row has that key, nothing changes.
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

        String where = "Z_PK = '" + person.primaryKey + "'";

        // Rows in the Z_24 link tables that refer to this key are left in place.
        int result = sqLiteDatabase.delete("ZEPPERSON", where, null);

        //Check if the delete was a success
        if (result != -1){
            EPLog.v(TAG, "EPPerson is deleted");
        } else {
            EPLog.w(TAG, "Error in deleting EPPerson");
        }
    }

    public void addStudentsToPerson(ArrayList<EPPerson> students, EPPerson person) {
        for (EPPerson s : students) {
            addStudentToPerson(s, person);
        }
    }

    public void addStudentToPerson(EPPerson student, EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Check if already exists to prevent duplicates
        String selectQuery = "SELECT Z_24STUDENTS1 REFLEXIVE FROM Z_24STUDENTS WHERE Z_24STUDENTS1 = ? AND REFLEXIVE = ?";
        // Only the row count is read, so the selected column list makes no difference. The check
        // covers the student-to-person direction only.
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,  new String[] {String.valueOf(student.primaryKey), String.valueOf(person.primaryKey)});

        if (cursor.getCount() > 0) {
            cursor.close();
            return;
        }

        ContentValues cval = new ContentValues();
        // Each link is stored in both directions, so a lookup from either person finds the other.
        cval.put("Z_24STUDENTS1", student.primaryKey);
        cval.put("REFLEXIVE", person.primaryKey);
        sqLiteDatabase.insert("Z_24STUDENTS", null, cval);

        cval = new ContentValues();
        cval.put("Z_24STUDENTS1", person.primaryKey);
        cval.put("REFLEXIVE", student.primaryKey);
        sqLiteDatabase.insert("Z_24STUDENTS", null, cval);

        cursor.close();
    }

    public List<EPPerson> getStudentsForPerson(EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        String selectQuery = "SELECT REFLEXIVE FROM Z_24STUDENTS WHERE Z_24STUDENTS1 = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,  new String[]{String.valueOf(person.primaryKey)});

        ArrayList<Integer> ppkList = new ArrayList<Integer>();
        // Keys are collected and the cursor is closed before each person is loaded by key.
        if (cursor.moveToFirst()) {
            do {
                int pk = cursor.getInt(0);
                ppkList.add(pk);
            } while (cursor.moveToNext());
        }

        cursor.close();

        ArrayList<EPPerson> resultStudents = new ArrayList<EPPerson>();
        for (Integer pk : ppkList) {
            // A link to a person that no longer exists adds a null entry to the list.
            EPPerson student = getPersonForPK(pk);
            resultStudents.add(student);
        }

        return resultStudents;
    }

    public void addInstructorsToPerson(ArrayList<EPPerson> instructors, EPPerson person) {
        for (EPPerson s : instructors) {
            addInstructorToPerson(s, person);
        }
    }

    public void addInstructorToPerson(EPPerson instructor, EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Check if already exists to prevent duplicates
        String selectQuery = "SELECT Z_24INSTRUCTORS1 REFLEXIVE FROM Z_24INSTRUCTORS WHERE Z_24INSTRUCTORS1 = ? AND REFLEXIVE = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,  new String[] {String.valueOf(instructor.primaryKey), String.valueOf(person.primaryKey)});

        if (cursor.getCount() > 0) {
            cursor.close();
            return;
        }

        ContentValues cval = new ContentValues();
        cval.put("Z_24INSTRUCTORS1", instructor.primaryKey);
        cval.put("REFLEXIVE", person.primaryKey);
        sqLiteDatabase.insert("Z_24INSTRUCTORS", null, cval);

        cval = new ContentValues();
        cval.put("Z_24INSTRUCTORS1", person.primaryKey);
        cval.put("REFLEXIVE", instructor.primaryKey);
        sqLiteDatabase.insert("Z_24INSTRUCTORS", null, cval);

        cursor.close();
    }

    public List<EPPerson> getInstructorsForPerson(EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        // This reads the link in the opposite direction from getStudentsForPerson. The result is
        // the same because both directions are stored.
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

        ArrayList<EPPerson> resultInstructors = new ArrayList<EPPerson>();
        for (Integer pk : ppkList) {
            EPPerson instructor = getPersonForPK(pk);
            resultInstructors.add(instructor);
        }

        return resultInstructors;
    }

    public void addCustomerServicesToPerson(ArrayList<EPPerson> customerServices, EPPerson person) {
        for (EPPerson s : customerServices) {
            addCustomerServiceToPerson(s, person);
        }
    }

    public void addCustomerServiceToPerson(EPPerson customerService, EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Check if already exists to prevent duplicates
        String selectQuery = "SELECT Z_24CUSTOMERSERVICE REFLEXIVE FROM Z_24CUSTOMERSERVICE WHERE Z_24CUSTOMERSERVICE = ? AND REFLEXIVE = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,  new String[] {String.valueOf(customerService.primaryKey), String.valueOf(person.primaryKey)});

        if (cursor.getCount() > 0) {
            cursor.close();
            return;
        }

        ContentValues cval = new ContentValues();
        // Stored in both directions, like the student links.
        cval.put("Z_24CUSTOMERSERVICE", customerService.primaryKey);
        cval.put("REFLEXIVE", person.primaryKey);
        sqLiteDatabase.insert("Z_24CUSTOMERSERVICE", null, cval);

        cval = new ContentValues();
        cval.put("Z_24CUSTOMERSERVICE", person.primaryKey);
        cval.put("REFLEXIVE", customerService.primaryKey);
        sqLiteDatabase.insert("Z_24CUSTOMERSERVICE", null, cval);

        cursor.close();
    }

    public List<EPPerson> getCustomerServicesForPerson(EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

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

        ArrayList<EPPerson> resultCustomerServices = new ArrayList<EPPerson>();
        for (Integer pk : ppkList) {
            EPPerson customerService = getPersonForPK(pk);
            resultCustomerServices.add(customerService);
        }

        return resultCustomerServices;
    }

    public void addCareerCounselorsToPerson(ArrayList<EPPerson> careerCounselors, EPPerson person) {
        for (EPPerson s : careerCounselors) {
            addCareerCounselorToPerson(s, person);
        }
    }

    public void addCareerCounselorToPerson(EPPerson careerCounselor, EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Check if already exists to prevent duplicates
        String selectQuery = "SELECT Z_24CAREERCOUNSELORS REFLEXIVE FROM Z_24CAREERCOUNSELORS WHERE Z_24CAREERCOUNSELORS = ? AND REFLEXIVE = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery,  new String[] {String.valueOf(careerCounselor.primaryKey), String.valueOf(person.primaryKey)});

        if (cursor.getCount() > 0) {
            cursor.close();
            return;
        }

        ContentValues cval = new ContentValues();
        cval.put("Z_24CAREERCOUNSELORS", careerCounselor.primaryKey);
        cval.put("REFLEXIVE", person.primaryKey);
        sqLiteDatabase.insert("Z_24CAREERCOUNSELORS", null, cval);

        cval = new ContentValues();
        cval.put("Z_24CAREERCOUNSELORS", person.primaryKey);
        cval.put("REFLEXIVE", careerCounselor.primaryKey);
        sqLiteDatabase.insert("Z_24CAREERCOUNSELORS", null, cval);

        cursor.close();
    }

    public List<EPPerson> getCareerCounselorsForPerson(EPPerson person) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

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

        ArrayList<EPPerson> resultCareerCounselors = new ArrayList<EPPerson>();
        for (Integer pk : ppkList) {
            EPPerson careerCounselor = getPersonForPK(pk);
            resultCareerCounselors.add(careerCounselor);
        }

        return resultCareerCounselors;
    }

    public void addCareerCirclesToPerson(ArrayList<EPPerson> careerCircles, EPPerson person) {
        for (EPPerson s : careerCircles) {
            addCareerCircleToPerson(s, person);
        }
    }

}
