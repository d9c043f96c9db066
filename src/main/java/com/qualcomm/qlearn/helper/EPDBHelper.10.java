package com.qualcomm.qlearn.helper;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.qualcomm.qlearn.objectmodel.EPMeeting;
import com.qualcomm.qlearn.objectmodel.EPMessage;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSettings;
import com.qualcomm.qlearn.objectmodel.EPSettingsNotesFilter;
import com.qualcomm.qlearn.objectmodel.EPStudyGroup;
import com.qualcomm.qlearn.objectmodel.EPStudyGroupRole;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Maps the ZEP* tables and the Z_24STUDYGROUPS join table to the object model. Each entity has a
 * where-clause reader, single-row lookups, and insert and update methods that share one
 * ContentValues builder.
 */
public class EPDBHelper extends SQLiteOpenHelper
{    
    private static final String TAG = EPDBHelper.class.getSimpleName();
    
    
    // ================================= EPMeeting =================================
    
    protected List<EPMeeting> getAllMeetingsWithWhereClause(String whereClause)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // whereClause is appended raw after WHERE. Callers must quote or escape any text they
        // build into it. A null clause returns every row.
        String selectQuery = "SELECT Z_PK, ZIDENTIFIER, ZMEETINGID, ZICONURL, ZJOINURL, ZSTUDYGROUPID, ZTOOL FROM ZEPMEETING";
        if (whereClause != null)
        {
            selectQuery += " WHERE " + whereClause;
        }

        Cursor cursor = db.rawQuery(selectQuery, null);
        List<EPMeeting> entityList = new ArrayList<EPMeeting>();
        // An empty result gives an empty list, never null.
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

    public EPMeeting getMeetingForIdentifier(String identifier)
    {
        EPMeeting result = null;
        if ((identifier != null) && (identifier.length() != 0))
        {
            // sqlEscapeString wraps the value in single quotes and doubles inner quotes, so O'Neil
            // becomes 'O''Neil'. A null or empty identifier returns null without a query.
            List<EPMeeting> entityList = this.getAllMeetingsWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(identifier));
            // If several rows share the identifier, the first row returned wins.
            if (entityList.size() > 0)
                result = entityList.get(0);
        }
        return result;
    }

    public EPMeeting getMeetingForPK(int pk)
    {
        // The key is written as a quoted literal in the clause. No match returns null.
        List<EPMeeting> entityList = this.getAllMeetingsWithWhereClause("Z_PK = '" + pk + "'");
        return (entityList.size() > 0) ? entityList.get(0) : null;
    }

    private ContentValues contentValuesForMeeting(EPMeeting meeting)
    {
        ContentValues values = new ContentValues();
        // Z_PK is not put, so an insert leaves the key to the table itself. An update keeps the
        // existing key.
        values.put("ZIDENTIFIER", meeting.identifier);
        values.put("ZMEETINGID", meeting.meetingID);
        values.put("ZICONURL", meeting.iconURL);
        values.put("ZJOINURL", meeting.joinURL);
        values.put("ZSTUDYGROUPID", meeting.studygroupID);
        values.put("ZTOOL", meeting.tool);
        return values;
    }

    public void insertMeeting(EPMeeting meeting)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = this.contentValuesForMeeting(meeting);
        long result = db.insert("ZEPMEETING", null, values);
        if (result == -1)
            EPLog.e(TAG, "Error in inserting EPMeeting");
    }

    public void updateMeeting(EPMeeting meeting)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = this.contentValuesForMeeting(meeting);
        // Only the row whose Z_PK equals meeting.primaryKey is changed.
        int n = db.update("ZEPMEETING", values, "Z_PK = '" + meeting.primaryKey + "'", null);
        if (n == -1)
            EPLog.e(TAG, "Error in updating EPMeeting");
    }
    
    // ================================= EPMessage =================================
    
    protected List<EPMessage> getAllMessagesWithWhereClause(String whereClause)
    {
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
                // A NULL ZCREATED leaves created as EPMessage sets it by default. Stored values
                // are epoch milliseconds.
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

    public EPMessage getMessageForPK(int pk)
    {
        List<EPMessage> entityList = this.getAllMessagesWithWhereClause("Z_PK = '" + pk + "'");
        return (entityList.size() > 0) ? entityList.get(0) : null;
    }

    private ContentValues contentValuesForMessage(EPMessage message)
    {
        ContentValues values = new ContentValues();
        values.put("ZIDENTIFIER", message.identifier);
        values.put("ZMESSAGE", message.message);
        // created is written as getTime() milliseconds, or as NULL when absent, matching the
        // reader's isNull check.
        if (message.created != null)
            values.put("ZCREATED", message.created.getTime());
        else
            values.putNull("ZCREATED");
        values.put("ZSENDER", message.senderPK);
        values.put("ZRECEIVER", message.receiverPK);
        return values;
    }

    public void insertMessage(EPMessage message)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = this.contentValuesForMessage(message);
        long result = db.insert("ZEPMESSAGE", null, values);
        if (result == -1)
            EPLog.e(TAG, "Error in inserting EPMessage");
    }

    public void updateMessage(EPMessage message)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = this.contentValuesForMessage(message);
        int n = db.update("ZEPMESSAGE", values, "Z_PK = '" + message.primaryKey + "'", null);
        if (n == -1)
            EPLog.e(TAG, "Error in updating EPMessage");
    }

    public List<EPMessage> messagesBetween(EPPerson person1, EPPerson person2)
    {
        // ORDER BY rides in the where clause because the reader appends it verbatim after WHERE.
        // The parentheses keep the two AND pairs apart under OR. In a descending sort SQLite
        // places NULL ZCREATED rows last.
        String whereClause = "( ZSENDER = '" + person1.primaryKey + "' AND ZRECEIVER = '" + person2.primaryKey + 
            "' ) OR ( ZSENDER = '" + person2.primaryKey + "' AND ZRECEIVER = '" + person1.primaryKey + "' ) ORDER BY ZCREATED DESC";
        return this.getAllMessagesWithWhereClause(whereClause);
    }
    
    // ================================= EPSettings =================================
    
    protected List<EPSettings> getAllSettingsWithWhereClause(String whereClause)
    {
        SQLiteDatabase db = this.getReadableDatabase();

        // The cursor indexes read below follow this column order. Adding, removing or moving a
        // column means renumbering every getInt and getString after it.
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
                // Any positive stored value reads as true. Zero, negatives and NULL read as false.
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
                // The notifyGCM fields are stored in the ZNOTIFYAPN* columns, and the writer uses
                // the same mapping.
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
                settings.notificationFilterPK = cursor.getInt(26);
                settings.ownerPK = cursor.getInt(27);
                settings.whatsNextFilterPK = cursor.getInt(28);
                // The filter is stored as JSON text in ZNOTESFILTER and rebuilt here. It is
                // written back through toJSON.
                settings.setNotesFilter(EPSettingsNotesFilter.notesFilterFromJSON(cursor.getString(29)));

                entityList.add(settings);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return entityList;
    }

    public EPSettings getSettingsForPK(int pk)
    {
        List<EPSettings> entityList = this.getAllSettingsWithWhereClause("Z_PK = '" + pk + "'");
        return (entityList.size() > 0) ? entityList.get(0) : null;
    }

    public EPSettings getSettingsForOwnerPK(int pk)
    {
        // Only the first settings row for the owner is returned, with no ordering.
        List<EPSettings> entityList = this.getAllSettingsWithWhereClause("ZOWNER = '" + pk + "'");
        return (entityList.size() > 0) ? entityList.get(0) : null;
    }

    private ContentValues contentValuesForSettings(EPSettings settings)
    {
        ContentValues values = new ContentValues();

        // Booleans are stored as 1 or 0, which the reader turns back with > 0.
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
        // getNotesFilter() must not return null here, or building the values throws.
        values.put("ZNOTESFILTER", settings.getNotesFilter().toJSON());

        return values;
    }

    public void insertSettings(EPSettings settings)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = this.contentValuesForSettings(settings);
        long result = db.insert("ZEPSETTINGS", null, values);
        if (result == -1)
            EPLog.e(TAG, "Error in inserting EPSettings");
    }

    public void updateSettings(EPSettings settings)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = this.contentValuesForSettings(settings);
        int n = db.update("ZEPSETTINGS", values, "Z_PK = '" + settings.primaryKey + "'", null);
        if (n == -1)
            EPLog.e(TAG, "Error in updating EPSettings");
    }
    
    /**
     * Makes the stored members of the group match the given list. Links already present are kept,
     * missing ones are deleted, and new ones are inserted.
     */
    public void associateMembersToStudyGroup(ArrayList<EPPerson> members, EPStudyGroup studyGroup){
    	SQLiteDatabase db = this.getWritableDatabase();
    	// The group key is bound as a parameter here, unlike the quoted literals used in the
    	// entity lookups.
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

    	ArrayList<Integer> membersAdded = new ArrayList<Integer>();
    	
    	for (int i=0; i<members.size(); i++){
    		EPPerson member = members.get(i);
    		membersAdded.add(Integer.valueOf(member.primaryKey));
    	}
           	
    	// members kept in the group are dropped from both lists, leaving only the ones to add and to remove
    	Iterator<Integer> iterator = membersAssociatedToStudyGroup.iterator();
    	while (iterator.hasNext()){
    		Integer savedMember = iterator.next();
    		// savedMember is an Integer, so this calls remove(Object) and drops the first equal
    		// key. An int argument would call remove(int) and remove by index instead. Only one
    		// occurrence is removed, so a key listed twice in members is left once in membersAdded
    		// and is inserted again below.
    		boolean memberRemoved = membersAdded.remove(savedMember);
    		if (memberRemoved){
    			iterator.remove();
    		}
    	}
    	// This is the same list object, not a copy. After the loop it holds only the stored keys
    	// that are missing from members.
    	ArrayList<Integer> membersRemoved = membersAssociatedToStudyGroup; 

    	//deleting members
    	for (int i=0; i<membersRemoved.size(); i++){
    		Integer memberPK = membersRemoved.get(i);
    		db.delete("Z_24STUDYGROUPS", "Z_24MEMBERS = ? AND Z_38STUDYGROUPS = ?", new String[]{String.valueOf(memberPK), String.valueOf(studyGroup.primaryKey)});
    	}

    	//inserting new members
    	for (int i=0; i<membersAdded.size(); i++){
    		Integer memberPK = membersAdded.get(i);
    		ContentValues values = new ContentValues();
    		values.put("Z_24MEMBERS", memberPK);
    		values.put("Z_38STUDYGROUPS", studyGroup.primaryKey);
    		db.insert("Z_24STUDYGROUPS", null, values);
    	}
    }

    /**
     * Returns groups in the order their link rows are read. Each group is fetched by its own
     * lookup.
     */
    public List<EPStudyGroup> getStudyGroupsForPerson(EPPerson node){
    	SQLiteDatabase db = this.getReadableDatabase();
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
    		EPStudyGroup studyGroup = this.getStudyGroupForPK(studyGroupPK);
    		studyGroupList.add(studyGroup);    		
    	}
       	
    	return studyGroupList;

    }
    
    /**
     * Returns members in link-row order, each fetched by its own person lookup.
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
    		EPPerson person = this.getPersonForPK(personPK);
    		personList.add(person);    		
    	}
       	
    	return personList;

    }
    
    //Adding roles to persons
    public void  assignStudyGroupRoleToPerson(String roleName, EPStudyGroup studyGroup, EPPerson person){
    	// The current role is read before the writable handle is taken. That result decides
    	// between delete, insert and update.
    	EPStudyGroupRole studyGroupRole = this.studyGroupRoleForStudyGroup(studyGroup, person);
    	SQLiteDatabase db = this.getWritableDatabase();

    	// A null or empty role name removes the existing role row, or does nothing if there is
    	// none.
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
            // A new row needs the group and person keys. An update changes only ZROLENAME, since
            // the keys already match.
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
    
    public EPStudyGroupRole studyGroupRoleForStudyGroup(EPStudyGroup studyGroup, EPPerson person){
    	SQLiteDatabase db = this.getReadableDatabase();
    	String selectQuery = "SELECT Z_PK, ZROLENAME FROM ZEPSTUDYGROUPROLE WHERE ZSTUDYGROUP = ? AND ZPERSON = ?";
    	Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(studyGroup.primaryKey), String.valueOf(person.primaryKey)});
    	
    	EPStudyGroupRole studyGroupRole;
    	// If several rows match the pair, only the first is used. The person and group keys come
    	// from the arguments, not from the cursor.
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
}
