package com.qualcomm.qlearn.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPProgram;
import com.qualcomm.qlearn.objectmodel.EPSection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class EPDBHelper extends SQLiteOpenHelper {
	private static final String TAG = EPDBHelper.class.getSimpleName();
	


		// return section progress
		public String getSectionprogress(String identifier){
		
			// getWritableDatabase is used for reads as well. It also opens the database and
			// creates or upgrades it if needed.
			SQLiteDatabase db = this.getWritableDatabase();
				
			String query="SELECT ZSECTIONCOMPLETENESS FROM ZEPSECTIONPROGRESS WHERE ZIDENTIFIER = ?";
			
			String completeValue=null;

			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(identifier) });

			// The loop keeps overwriting the value, so if several rows match, the last one wins.
			// null is returned when nothing matches.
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
			
			SQLiteDatabase db = this.getWritableDatabase();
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
			
			int modulePK = 0;
			String weekNumber = null;	
			SQLiteDatabase db = this.getWritableDatabase();
			
			String query1="SELECT ZMODULE FROM ZEPASSIGNMENT WHERE ZIDENTIFIER =" + assignmentID;
			
			Cursor cursor = db.rawQuery(query1, null);		
			if (cursor.moveToFirst()) {		
				do {
					modulePK = cursor.getInt(0);		
				}while (cursor.moveToNext());	
			}
			cursor.close();
			
			// If no assignment matched, modulePK is still 0 and this looks up Z_PK = 0.
			String query2="SELECT ZWEEKNUMBER FROM ZEPMODULE WHERE Z_PK =" + modulePK;
		
			Cursor cursor1 = db.rawQuery(query2, null);		
			if (cursor1.moveToFirst()) {		
				do {
					weekNumber = cursor1.getString(0);		
				}while (cursor1.moveToNext());	
			}
			cursor1.close();
		
			// Integer.parseInt throws NumberFormatException when no week number was found and
			// weekNumber is still null.
			return Integer.parseInt(weekNumber);
			
		}
	
	// Function returns the identifiers of the unread assignments of the given modules and types
	public ArrayList<String> getAssignmentContentAssignmentId(ArrayList<String> moduleIds,StringBuilder type) {	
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
			String id = moduleIds.get(j);
			// Each module id must be a numeric string, or parseInt throws NumberFormatException.
			int moduleID = Integer.parseInt(id);		
			EPModule module = this.getModuleForIdentifier(moduleID);	
			if(module != null)
				modulepks.add(Integer.toString(module.primaryKey));
		}
		// Builds a quoted list of module keys for the IN clause. For example, keys [4,9] give
		// '4','9'. Module ids with no matching module were skipped above and never appear here.
		StringBuilder modulePKS=new StringBuilder();
		for(int k=0;k<modulepks.size();k++)
		{		
			if(k == 0)		
				modulePKS.append("'" + modulepks.get(k));		
			else if(k>0 && k<modulepks.size())
				modulePKS.append("','" + modulepks.get(k));
		}		
		modulePKS.append("'");
		String orderByClause=" ORDER BY ZDUEDATE ASC, ZORDER ASC";
		String typeOfAssignment=type.toString();	
		// A type string shorter than 3 characters is cleared in the caller's own StringBuilder, so
		// no type arguments are bound and the caller sees the builder emptied.
		if(typeOfAssignment.length()<3)
		{
			type.delete(0, type.length());	
		}		
		ArrayList<String> typeArgs = new ArrayList<String>();
		StringBuilder typePlaceholders = new StringBuilder();
		// Splits the comma-separated types, trims each one and strips one pair of matching quotes,
		// then binds it as a parameter. For example, "'quiz', \"exam\"" gives placeholders ?,? and
		// arguments quiz and exam. Empty items are ignored.
		for (String value : type.toString().split(",")) {
			String item = value.trim();
			if (item.length() == 0)
				continue;
			char first = item.charAt(0);
			if (item.length() >= 2 && (first == '\'' || first == '"') && item.charAt(item.length() - 1) == first)
				item = item.substring(1, item.length() - 1);
			if (typePlaceholders.length() > 0)
				typePlaceholders.append(",");
			typePlaceholders.append("?");
			typeArgs.add(item);
		}
		// Only unread assignments (ZREAD = 0) are returned, ordered by due date and then by ZORDER
		// within the same date.
		String query="SELECT ZIDENTIFIER FROM ZEPASSIGNMENT WHERE ZMODULE IN (" + modulePKS +") AND ZTYPE IN ("+ typePlaceholders + ") AND ZREAD = 0" + orderByClause;	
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
			String sectionTitle=null, sectionID = null;
			SQLiteDatabase db = this.getWritableDatabase(); 	
			String query="SELECT ZEPSECTIONID FROM ZEPASSIGNMENT WHERE ZIDENTIFIER = ?";	
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(assignmentIdentifier) });		
			if (cursor.moveToFirst()) {		
				do {
					sectionID=cursor.getString(0);		
				}while (cursor.moveToNext());	
			}
			cursor.close();	
			
			String query1="SELECT ZNAME FROM ZEPSECTION WHERE ZIDENTIFIER = ?";
					
			// If the assignment is not found, sectionID stays null and is bound as the text
			// "null".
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
		String assignmentOffline = null;
		SQLiteDatabase db = this.getWritableDatabase();
		
		String query="SELECT ZOFFLINE FROM ZEPASSIGNMENT WHERE ZIDENTIFIER =" + assignmentID;
		
		Cursor cursor = db.rawQuery(query, null);	
		if (cursor.moveToFirst()) {     
			do {
				// Any positive ZOFFLINE value counts as offline.
				if(cursor.getInt(0) > 0)
					assignmentOffline = "true";
				else
					assignmentOffline = "false";
			} while (cursor.moveToNext());
		}
		cursor.close();		
		
		return assignmentOffline;
		
	}
		public EPProgram getProgramForPK(int primaryKey) {
			ArrayList<EPProgram> programList = this.getAllProgramsWithWhereClause("Z_PK = '" + primaryKey + "'");		
			if (programList.size() > 0) {
				return programList.get(0);
			} else {
				return null;
			}
		}

		public EPProgram getProgramForIdentifier(Integer programID) {
			// A null identifier returns null without querying.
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

		public EPProgram getProgramForPerson(EPPerson person) {
			int programPK = person.programOfStudyPK;
			// A key of 0 or below means the person has no program of study.
			if (programPK > 0) {
				return getProgramForPK(programPK);
			} else {
				return null;
			}
		}

		/**
		 * A null whereClause returns every program. Otherwise the clause is appended as given, so
		 * it must be complete SQL over ZEPPROGRAM columns.
		 */
		protected ArrayList<EPProgram> getAllProgramsWithWhereClause(String whereClause) {
			SQLiteDatabase db = this.getWritableDatabase();
			String query = "SELECT Z_PK, ZCATALOGYEAR, ZIDENTIFIER, ZSHOWEXPECTEDCOMPLETIONDATE, ZEXPECTEDCOMPLETIONDATE, ZEXPIRES, ZUPDATED, ZBASEDESCRIPTION, ZINSTITUTIONID, ZMODALITY, ZNAME, ZRESOURCEURL, ZREVISION FROM ZEPPROGRAM";
			if (whereClause != null) {
				query = query + " WHERE " + whereClause;
			}
			Cursor cursor = db.rawQuery(query, null);

			ArrayList<EPProgram> programList = new ArrayList<EPProgram>();

			if (cursor.moveToFirst()) {
				do {
					EPProgram program = new EPProgram();
					// The column indexes follow the order of the SELECT list above, so a column
					// added there must be read at its new position.
					program.primaryKey = cursor.getInt(0);
					program.catalogYear = cursor.getInt(1);
					program.identifier = cursor.getInt(2);
					program.showExpectedCompletionDate = cursor.getInt(3);
					// Dates are stored as epoch milliseconds. NULL columns leave the Date field
					// unset instead of creating new Date(0).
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

		public void insertProgram(EPProgram program) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = contentValuesForProgram(program);
			long result = db.insert("ZEPPROGRAM", null, values);

			// SQLiteDatabase.insert returns -1 on failure. The failure is only logged, and the
			// caller is not told.
			if (result == -1) {
				EPLog.e(TAG, "Error in inserting EPProgram");
			}
		}

		public void updateProgram(EPProgram program) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = contentValuesForProgram(program);
			int result = db.update("ZEPPROGRAM", values, "Z_PK = '" + program.primaryKey + "'", null);
			if (result == -1) {
				EPLog.v(TAG, "Error in updating EPProgram");
			}
		}

		/**
		 * Z_PK is not among the values, so an update never changes the key and an insert leaves
		 * the key to the table.
		 */
		private ContentValues contentValuesForProgram(EPProgram program) {
			ContentValues values = new ContentValues();
			values.put("ZIDENTIFIER", program.identifier);
			values.put("ZCATALOGYEAR", program.catalogYear);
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

		public EPSection getSectionForPK(int primaryKey) {
			List<EPSection> sectionList = this.getAllSectionWithWhereClause("Z_PK = '" + primaryKey + "'");
			if (sectionList.size() > 0) {
				return sectionList.get(0);
			} else {
				return null;
			}
		}

		public EPSection getSectionForIdentifier(Integer sectionID) {
			ArrayList<EPSection> sectionList = this.getAllSectionWithWhereClause("ZIDENTIFIER = '" + sectionID + "'");
			if (sectionList.size() > 0) {
				return sectionList.get(0);
			} else {
				return null;
			}
		}

		public ArrayList<EPSection> getAllSectionsForProgram(EPProgram program) {
			if (program != null) {
				ArrayList<EPSection> sectionList = this.getAllSectionWithWhereClause("ZPROGRAM = '" + program.primaryKey + "'");
				// Returns null, not an empty list, when the program has no sections.
				// getSectionsForProgram returns the empty list instead.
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
		 * The lookup goes from the stored personID to the person, then to the person's program,
		 * then to the program's sections. A program that is missing or has no sections gives null.
		 */
		public ArrayList<EPSection> getAllSectionsForLoginUser() {
			String loginUserId = Utilities.getObjFrmShared("personID");
			EPPerson loginUser = this.getPersonForIdentifier(loginUserId);
			EPProgram loginUserProgram = this.getProgramForPerson(loginUser);
			return this.getAllSectionsForProgram(loginUserProgram);
		}

		/**
		 * A null whereClause returns every section. The columns are read by position in the order
		 * of this SELECT.
		 */
		protected ArrayList<EPSection> getAllSectionWithWhereClause(String whereClause) {
			SQLiteDatabase db = this.getWritableDatabase();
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

		public void insertSection(EPSection section) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = contentValuesForSection(section);
			long result = db.insert("ZEPSECTION", null, values);
			if (result == -1) {
				EPLog.e(TAG, "Error in inserting EPSection");
			}
		}

		public void updateSection(EPSection section) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = contentValuesForSection(section);
			int result = db.update("ZEPSECTION", values, "Z_PK = '" + section.primaryKey + "'", null);

			if (result == -1) {
				EPLog.e(TAG, "Error in updating EPSection");
			}
		}

		public void deleteSection(EPSection section) {
			SQLiteDatabase db = this.getWritableDatabase();
			long result = db.delete("ZEPSECTION", "Z_PK = '" + section.primaryKey + "'", null);
			if (result != -1) {
				EPLog.v(TAG, "EPSection is deleted");
			} else {
				EPLog.w(TAG, "Error in deleting EPSection");
			}
		}

		/**
		 * ZPERSONID, ZINSTRUCTOR, ZRESOURCEURL and ZTYPE are written here but are not in
		 * getAllSectionWithWhereClause's SELECT, so sections loaded through it do not get these
		 * fields back.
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
			values.put("ZPERSONID", section.personID);
			values.put("ZINSTRUCTOR", section.instructorName);
			values.put("ZRESOURCEURL", section.resourceUrl);
			values.put("ZTYPE", section.type);		
			return values;
		}

		public List<EPSection> getSectionsForProgram(EPProgram program) { 
			return this.getAllSectionWithWhereClause("ZPROGRAM = '" + program.primaryKey + "'");
		}

		/**
		 * Syncs the instructor links of one section in Z_24TEACHINGSECTIONS with members. Only
		 * changed links are deleted or inserted.
		 */
		public void associateInstructorsToSection(ArrayList<EPPerson> members, EPSection section) {
			SQLiteDatabase db = this.getWritableDatabase();
			String query = "SELECT Z_24INSTRUCTORS FROM Z_24TEACHINGSECTIONS WHERE Z_32TEACHINGSECTIONS = ?";
			Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(section.primaryKey) });
			ArrayList<Integer> oldMemberKeys = new ArrayList<Integer>();
			boolean result;
			if (cursor.moveToFirst()) {
				do {
					oldMemberKeys.add(cursor.getInt(0));
				} while (cursor.moveToNext());
			}
			ArrayList<Integer> newMemberKeys = new ArrayList<Integer>();
			for (EPPerson member : members) {
				newMemberKeys.add(member.primaryKey);
			}
			// keep only the links that have to be removed and the ones that have to be added
			for (Iterator<Integer> iterator = oldMemberKeys.iterator(); iterator.hasNext();) {
				Integer oldMemberKey = iterator.next();
				// oldMemberKey is an Integer, so this calls List.remove(Object) and removes by
				// value, not by index. Only one matching entry is removed, so a key listed twice
				// in members survives once and is inserted as a new link.
				if ((result = newMemberKeys.remove(oldMemberKey)) == true) {
					iterator.remove();
				}
			}
			// Only links dropped from members remain here. For example, old keys [3,5] and new
			// keys [5,7] leave 3 to delete and 7 to insert, while 5 is left untouched.
			for (Integer oldMemberKey : oldMemberKeys) {
				db.delete("Z_24TEACHINGSECTIONS", "Z_24INSTRUCTORS = ? AND Z_32TEACHINGSECTIONS = ?",
						new String[] { String.valueOf(oldMemberKey), String.valueOf(section.primaryKey) });
			}
			for (Integer newMemberKey : newMemberKeys) {
				ContentValues values = new ContentValues();
				values.put("Z_24INSTRUCTORS", newMemberKey);
				values.put("Z_32TEACHINGSECTIONS", section.primaryKey);
				db.insert("Z_24TEACHINGSECTIONS", null, values);
			}
			cursor.close();
		}

		/**
		 * Mirror of associateInstructorsToSection: syncs the section links of one instructor with
		 * sections.
		 */
		public void associateSectionsToInstructor(ArrayList<EPSection> sections, EPPerson instructor) {
			SQLiteDatabase db = this.getWritableDatabase();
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
				// Removes by value through remove(Object), as in associateInstructorsToSection.
				// Keys found on both sides leave both lists, so only differences get written.
				boolean result = newSectionKeys.remove(oldSectionKey);
				if (result == true) {
					iterator.remove();
				}
			}
			// Each delete names both the instructor and the section, so links between this
			// instructor and other sections are not touched.
			for (Integer oldSectionKey : oldSectionKeys) {
				db.delete("Z_24TEACHINGSECTIONS", "Z_24INSTRUCTORS = ? AND Z_32TEACHINGSECTIONS = ?",
						new String[] { String.valueOf(instructor.primaryKey), String.valueOf(oldSectionKey) });
			}
			for (Integer newSectionKey : newSectionKeys) {
				ContentValues values = new ContentValues();
				values.put("Z_24INSTRUCTORS", instructor.primaryKey);
				values.put("Z_32TEACHINGSECTIONS", newSectionKey);
				db.insert("Z_24TEACHINGSECTIONS", null, values);
			}
			cursor.close();
		}

		/**
		 * One person lookup runs per link row, in the order the links are returned.
		 */
		public ArrayList<EPPerson> getInstructorsForSection(EPSection section) {
			SQLiteDatabase db = this.getReadableDatabase();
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
}
