package com.qualcomm.qlearn.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPSection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Read-only queries over the local database. Each method opens the database through this helper,
 * copies the rows it needs into lists or model objects, and closes its cursor before returning.
 * When no row matches, it returns an empty list, an empty string or null, depending on the method.
 */
public class EPDBHelper extends SQLiteOpenHelper {

    private static final String TAG = EPDBHelper.class.getSimpleName();

    /*-----------------------------------------------------------------------------------------*/
    /*-------------------------------   get login user data    ----------------------------------*/
    /*-----------------------------------------------------------------------------------------*/

    public ArrayList<ArrayList<String>> getLoginUSerDataList() {

        ArrayList<ArrayList<String>> mArrayList = new ArrayList<ArrayList<String>>();

        // getWritableDatabase opens or creates the database on first use. It throws
        // SQLiteException if the database cannot be opened for writing, even though this method
        // only reads.
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> m_LoginUser_data = null;

        String query = "SELECT ZFIRSTNAME,ZLASTNAME,ZEMAIL,ZAVATARICONURL,ZAVATARURL FROM ZEPLOGINUSER";
        Cursor cursor = db.rawQuery(query, null);
        // Each login user row becomes a list of five strings: first name, last name, email, avatar
        // icon URL and avatar URL, in that order. An empty table gives an empty outer list.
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
        // The cursor is closed once all rows are copied, so the returned lists keep no reference
        // to it.
        cursor.close();
        return mArrayList;
    }
    /*-----------------------------------------------------------------------------------------*/
    /*----------------------------    get program id for login      ----------------------------*/
    /*-----------------------------------------------------------------------------------------*/

    public ArrayList<String> getProgramID() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> m_Login_programID = new ArrayList<String>();

        // Joins each person to their program through ZPROGRAMOFSTUDY. DISTINCT keeps each program
        // identifier once even if several person rows with this identifier point to it.
        String query = "SELECT DISTINCT ZEPPROGRAM.ZIDENTIFIER FROM ZEPPROGRAM, ZEPPERSON WHERE ZPROGRAMOFSTUDY = ZEPPROGRAM.Z_PK AND ZEPPERSON.ZIDENTIFIER = ?";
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
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<EPSection> allSections = new ArrayList<EPSection>();

        String query = "SELECT ZBASEDESCRIPTION, ZCODE, ZENDDATE, ZEXPIRES, ZIDENTIFIER, ZSECTIONROLE, ZNAME, ZNUMBEROFWEEKS, ZREVISION, ZSTARTDATE, ZSYLLABUS, ZUPDATED, ZVERSIONMETA, ZFINALGRADE FROM ZEPSECTION WHERE ZPERSONID = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(Utilities.getObjFrmShared("personID"))});

        SimpleDateFormat formatterTemplate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

        if (cursor.moveToFirst()) {
            do {
                EPSection section = new EPSection();
                section.baseDescription = cursor.getString(0);
                section.code = cursor.getString(1);
                String strEndDate = cursor.getString(2);
                // All four dates share one try block. If one conversion throws, the dates after it
                // in this block are never assigned; for example, a failure on ZENDDATE leaves
                // expires, startDate and updated as the new EPSection left them.
                try {
                    // Dates in this table are stored as numbers and read as milliseconds since the
                    // epoch, so a stored 86400000 becomes midnight UTC on the second day of 1970.
                    // Each column is first read as a string so that a NULL column gives a null
                    // Date and is never passed to getLong.
                    section.endDate = (strEndDate == null) ? null : new Date(cursor.getLong(2));
                    section.expires = (cursor.getString(3) == null) ? null : new Date(cursor.getLong(3));
                    section.startDate = (cursor.getString(9) == null) ? null : new Date(cursor.getLong(9));
                    section.updated = (cursor.getString(11) == null) ? null : new Date(cursor.getLong(11));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                section.identifier = cursor.getInt(4);
                section.sectionRole = cursor.getString(5);
                section.name = cursor.getString(6);
                section.numberOfWeeks = cursor.getInt(7);
                section.revision = cursor.getString(8);
                section.syllabus = cursor.getString(10);
                section.versionMeta = cursor.getInt(12);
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
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<EPModule> allModules = new ArrayList<EPModule>();

        // sectionID is an int, so the text placed inside the quotes can only be an optional minus
        // sign and digits.
        String query = "SELECT ZIDENTIFIER, ZVERSIONMETA, ZSTARTDATE, ZTITLE, ZORDER, ZWEEKNUMBER FROM ZEPMODULE WHERE ZSECTION ='" + sectionID + "'";

        Cursor cursor = db.rawQuery(query, null);

        // A new formatter is built on every call because SimpleDateFormat keeps parse state and is
        // not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

        if (cursor.moveToFirst()) {
            do {
                EPModule module = new EPModule();
                module.identifier = cursor.getInt(0);
                module.versionMeta = cursor.getInt(1);
                try {
                    String dt = cursor.getString(2);
                    // Module start dates are stored as text, unlike section and assignment dates.
                    // Both SQL NULL and the literal text "null" mean no start date. Any other
                    // value must match the pattern, for example "2015-03-02T10:00:00-0800"; Z
                    // takes an offset such as -0800.
                    if (dt == null || dt.equals("null")) {
                        module.startDate = null;
                    } else {
                        module.startDate = sdf.parse(dt);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                module.title = cursor.getString(3);
                module.order = cursor.getInt(4);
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
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<EPAssignment> allAssignments = new ArrayList<EPAssignment>();

        // The getters below read these columns by position (0 to 37). Adding, removing or
        // reordering a column means shifting every index after it.
        String query = "SELECT ZARCHIVEKEYFILE, ZARCHIVEURL, ZARCHIVECHECKSUM, ZOFFLINE, ZREAD, ZALLOWSFILEUPLOAD, ZALLOWSMEDIARECORDING, " +
                "ZALLOWSTEXTENTRY, ZALLOWSURLATTACHMENT, ZBASEDESCRIPTION, ZCALENDAREVENTIDENTIFIER, ZCONTENTID, ZDUEDATE, " +
                "ZIDENTIFIER, ZORDER, ZPLAINTEXTDESCRIPTION, ZPOINTSPOSSIBLE, ZSCORE, ZRESOURCEURL, ZSUBTYPE," +
                "ZTHEURL, ZWATCHPDF, ZTITLE, ZTYPE, ZVERSIONCONTENT, ZVERSIONCONTENTCACHED, ZVERSIONMETA, " +
                "ZVERSIONMETACALENDAR, ZSUBMITTEDDATE, ZREQUIREPEERREVIEWS, ZRUBRICSETTINGSFREEFORMCRITERIONCOMMENTS, " +
                "ZRUBRICSETTINGSPOINTSPOSSIBLE, ZVERSIONNOTE, ZVERSIONNOTECACHED, ZMODULE, Z_PK, ZAUTHORANONYMOUS," +
                " ZREVIEWERANONYMOUS " +
                "FROM ZEPASSIGNMENT";

        // A null or empty whereClause selects every assignment. Any other value is appended after
        // WHERE exactly as given, so it must be a complete SQL condition on ZEPASSIGNMENT columns,
        // for example "ZMODULE = 7".
        if (whereClause != null ) {
            if(whereClause.length() > 0) query += " WHERE " + whereClause;
        }

        Cursor cursor = db.rawQuery(query, null);

        SimpleDateFormat formatterTemplate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

        if (cursor.moveToFirst()) {
            do {
                EPAssignment assignment = new EPAssignment();
                assignment.archiveKeyFile = cursor.getString(0);
                assignment.archiveURL = cursor.getString(1);
                assignment.archiveChecksum = cursor.getString(2);
                // Flags are stored as integers. Only values above zero count as true.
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
                    // Like the section dates, submittedDate is read as epoch milliseconds. In
                    // addition, the text "null" in any letter case counts as no date.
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
                assignment.modulePK = cursor.getInt(34);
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
     * Assignments point to their module through ZMODULE, which holds the module's primary key, not
     * its identifier. The identifier is therefore resolved first: module identifier 1234 with
     * primary key 7 becomes the condition "ZMODULE = 7".
     */
    public List<EPAssignment> getAssignmentsForModuleID(int moduleID){
        //get modulePK for corresponding module ID
        EPModule moduleForID = getModuleForIdentifier(moduleID);

        List<EPAssignment> allModuleAssignments = getAllAssignmentsWithWhereClause("ZMODULE = " + moduleForID.primaryKey);

        return allModuleAssignments;
    }

    /**
     * Same lookup as the int overload, but the module is resolved within the given section before
     * its primary key is used.
     */
    public List<EPAssignment> getAssignmentsForModuleID(Integer moduleID, EPSection section){
        //get modulePK for corresponding module ID
        EPModule moduleForID = getModuleForIdentifier(moduleID, section);

        List<EPAssignment> allModuleAssignments = getAllAssignmentsWithWhereClause("ZMODULE = " + moduleForID.primaryKey);

        return allModuleAssignments;
    }

    /*-----------------------------------------------------------------------------------------*/
    /*-----------------------------    get All Assignments Information with module id, course id      --------------------*/
    /*-----------------------------------------------------------------------------------------*/

    public ArrayList<ArrayList<String>> getAssignmentsDetail(String identifierModule, String section_id) {

        ArrayList<ArrayList<String>> m_Assignments_detail_array_list = new ArrayList<ArrayList<String>>();

        // identifierModule must be a decimal integer string. Otherwise Integer.parseInt throws
        // NumberFormatException before any query runs.
        int moduleId = Integer.parseInt(identifierModule);
        EPModule moduleForID = getModuleForIdentifier(moduleId);

        // Only assignments of these eight types are returned. Rows of any other ZTYPE in the
        // module are left out.
        String type = "'read','watch','listen','visit','discussion','quiz','write','blog'";
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT ZTYPE,ZTITLE,ZBASEDESCRIPTION,ZPLAINTEXTDESCRIPTION,ZRESOURCEURL,ZREAD,ZDUEDATE,ZPOINTSPOSSIBLE,ZOFFLINE," +
                "ZARCHIVEKEYFILE,ZIDENTIFIER FROM ZEPASSIGNMENT WHERE ZMODULE ="+moduleForID.primaryKey +" AND ZEPSECTIONID= ? AND ZTYPE IN ("
                +type+")";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(section_id)});

        // Callers must handle two empty cases: null when there is no cursor, and an empty list
        // when the query matches no rows.
        if(cursor == null)
        {
            m_Assignments_detail_array_list = null;
        }
        else {
            if (cursor.moveToFirst()) {
                do {
                    // Each row becomes 11 strings in a fixed order that callers read by index.
                    // NULL columns become null entries, except offline, which is always "true" or
                    // "false".
                    ArrayList<String> assignments = new ArrayList<String>();
                    assignments.add(cursor.getString(0));  //  add assignments type
                    assignments.add(cursor.getString(1));  //  add assignments title
                    assignments.add(cursor.getString(2));  //  add assignments description
                    assignments.add(cursor.getString(3));  //  add assignments plain text description
                    assignments.add(cursor.getString(4));  //  add assignments resource url
                    assignments.add(cursor.getString(5));  //  add read string
                    assignments.add(cursor.getString(6));  //  add Due Date
                    assignments.add(cursor.getString(7));  //  add points possible
                    // Offline is stored as an integer. Any positive value becomes "true"; zero or
                    // a negative value becomes "false".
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
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> s_p_detail = new ArrayList<String>();

        // Section progress is matched on ZPERSON, the person's primary key. Week progress below is
        // matched on ZPERSONID, the person identifier, so the two methods take different kinds of
        // person values. Because String.valueOf is used, a null personPK is bound as the text
        // "null".
        String query = "SELECT ZMAXASSIGNMENTS,ZSECTIONCOMPLETENESS FROM ZEPSECTIONPROGRESS WHERE ZIDENTIFIER = ?" +" AND ZPERSON = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(sectionIdProgress), String.valueOf(personPK)});

        // Rows are flattened into pairs, so two matching rows give [max1, completeness1, max2,
        // completeness2]. No match gives an empty list.
        if (cursor.moveToFirst()) {
            do {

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

        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> week_detail = new ArrayList<String>();

        String query = "SELECT ZTOTALASSIGNMENTS,ZWEEKCOMPLETENESS FROM ZEPWEEKPROGRESS WHERE ZIDENTIFIER = ?" +" AND ZPERSONID= ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(weekID), String.valueOf(personIdentifier)});

        // Same flattening as section progress: one pair of total assignments and completeness per
        // matching row.
        if (cursor.moveToFirst()) {
            do {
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

        ArrayList<String> weekIdentifier = new ArrayList<String>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Week identifiers are the ZIDENTIFIER values of the section's ZEPMODULE rows; there is no
        // separate week table.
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

        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> sectionId = new ArrayList<String>();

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

        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> sectionText = new ArrayList<String>();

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
        SQLiteDatabase db = this.getWritableDatabase();

        ArrayList<String> userName = new ArrayList<String>();

        String query = "SELECT ZFIRSTNAME,ZLASTNAME FROM ZEPPERSON WHERE ZIDENTIFIER= ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(personIdentifier)});
        userName.clear();

        // Rows are flattened into first-name and last-name pairs, so a person identifier matching
        // twice gives four entries.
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

        ArrayList<String> assignmentDetailsInfo = new ArrayList<String>();
        SQLiteDatabase db = this.getWritableDatabase();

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
        ArrayList<String> modulesId = new ArrayList<String>();
        SQLiteDatabase db = this.getWritableDatabase();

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
            String modulesTitle = "";
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT ZTITLE FROM ZEPMODULE WHERE ZIDENTIFIER = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(moduleID)});

        if (cursor.moveToFirst()) {
            do {
                // Only the part of the title before the first colon is kept, so "Week 1: Basics"
                // gives "Week 1" and a title without a colon is kept whole. If several modules
                // share the identifier, the last row wins; with no match the result is "".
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
        boolean avaliable = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM ZEPMODULE WHERE ZIDENTIFIER = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(moduleID)});

        // Only the row count is checked, so duplicate modules with the same identifier still give
        // true.
        if (cursor.getCount() != 0)
            avaliable = true;

        cursor.close();
        return avaliable;
    }

    /*---------------------------------------------------------------------------------------------*/
    /*--------------------------------    check assignment Present or not ----------------------------*/
    /*---------------------------------------------------------------------------------------------*/

    public boolean checkAssigmentPresent(String assigmentID) {

        boolean avaliable = false;

        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT * FROM ZEPASSIGNMENT WHERE ZIDENTIFIER = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(assigmentID)});

        // Any number of matching rows, duplicates included, gives true.
        if (cursor.getCount() != 0)
            avaliable = true;

        cursor.close();

        return avaliable;
    }

    /*---------------------------------------------------------------------------------------------*/
    /*--------------------------------    fetch module completeness status ---------------------------*/
    /*---------------------------------------------------------------------------------------------*/

    public String getModuleCompleteness(String moduleId) {

        String moduleComplete = null;
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT ZMODULECOMPLETENESS FROM ZEPMODULEPROGRESS WHERE ZIDENTIFIER = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(moduleId)});

        // If several progress rows share the identifier, the value from the last row is returned;
        // with no match the result is null.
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
        String assignmentUrl = null;
        SQLiteDatabase db = this.getWritableDatabase();

        // id is an int, so the concatenated value can only be an optional minus sign and digits.
        String query = "SELECT ZRESOURCEURL FROM ZEPASSIGNMENT WHERE ZIDENTIFIER ="+id;
        Cursor cursor = db.rawQuery(query, null);

        // The last matching row wins. The result is null when no assignment has this identifier or
        // its ZRESOURCEURL is NULL.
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
        String assignmentTitle = null;
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT ZTITLE FROM ZEPASSIGNMENT WHERE ZIDENTIFIER ="+id;
        Cursor cursor = db.rawQuery(query, null);

        // The last matching row wins, and the result is null when nothing matches.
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
        String sectionIdbyAssiId = null;
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT ZEPSECTIONID FROM ZEPASSIGNMENT WHERE ZIDENTIFIER ="+id;
        Cursor cursor = db.rawQuery(query, null);

        // The section identifier is returned as stored text, or null when no assignment matches.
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
        String sectionTitlebySectionId = null;
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT ZNAME FROM ZEPSECTION WHERE ZIDENTIFIER = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});

        // The last matching section wins, and the result is null when nothing matches.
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
        String assignmentType = null;
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT ZTYPE FROM ZEPASSIGNMENT WHERE ZIDENTIFIER ="+id;
        Cursor cursor = db.rawQuery(query, null);

        // The last matching row wins, and the result is null when nothing matches.
        if (cursor.moveToFirst()) {
            do {
                assignmentType = cursor.getString(0);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return assignmentType;
    }

}
