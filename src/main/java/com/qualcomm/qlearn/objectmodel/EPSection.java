/*
 * Turns a server JSON section record into a stored row and reads the section's related people and
 * modules back out. sectionWithJSONObjectAndProgram looks up the existing row by sectionID through
 * the database helper and overwrites only the fields present in the JSON. It then updates or
 * inserts the row, and after an insert re-reads it. Finally it links the listed instructors, TAs
 * and students to the section. The instance methods query the same helper on every call. Equality
 * and hashing depend on identifier alone.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * EPSection corresponds to the EPSection table in the database, which holds information about a section (class).
 *
 * The EPSection table is updated from the server copy of the section data.
 */
public class EPSection  implements Serializable {

	/**
	 * gradingType is copied from the JSON string as-is, so it may hold a value other than these
	 * three.
	 */
	public static final String EP_SECTION_GRADINGTYPE_GRADED = "graded";
	public static final String EP_SECTION_GRADINGTYPE_FEEDBACK = "feedback";
    public static final String EP_SECTION_GRADINGTYPE_UNGRADED = "ungraded";
	
	
	public int primaryKey; // database primary key; 0 until the record is inserted
	public String resourceUrl; // resource instance
	public Integer numberOfWeeks;
    public String code;
    public String name;
    public Integer identifier; // sectionID
    public Integer carryNoteForComsuptionActivity;
    public Integer carryNoteForAuthoringActivity;
    public Integer cumulativeGrade;
    public String finalGrade;
    public Date startDate;
    public String type;
    public Date endDate;
    public String instructorName;
    public String baseDescription;
    public String sectionRole;
    public Date updated;
    public Date expires;
    public String revision;
    public String syllabus;
    public Integer versionMeta;
    public String gradingType;
    public String personID;


    /**
     * Changes only when a non-null program is passed in; otherwise it keeps the value loaded from
     * the database, or 0 for a new object.
     */
    public int programPK;


	@Override
	public int hashCode() {
		// Uses only identifier, matching equals: identifier 7 gives 31*1+7 = 38, and a null
		// identifier gives 31.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((identifier == null) ? 0 : identifier.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EPSection other = (EPSection) obj;
		// Two sections whose identifiers are both null compare equal.
		if (identifier == null) {
			if (other.identifier != null)
				return false;
		} else if (!identifier.equals(other.identifier))
			return false;
		return true;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// these calls refer to the record in the database that maps to json passed in;
	// all attributes are updated
	// ////////////////////////////////////////////////////////////////////////////

	public static EPSection sectionWithJSONObject(JSONObject jsonObj) {
		// Passing a null program leaves programPK as it already is.
		return EPSection.sectionWithJSONObjectAndProgram(jsonObj, null);
	}

	public static EPSection sectionWithJSONObjectAndProgram(JSONObject jsonObj,
			EPProgram program) {
		Integer identifier;
		EPSection result = null;
		
		// without a sectionID nothing is stored
		try {
			// A missing or non-integer sectionID returns null before the database is touched.
			identifier = jsonObj.getInt("sectionID");
		} catch (JSONException jsonException) {
			return result;
		}
		
		//
		// get EPSection record by mapping sectionID to identifier attribute
		//
		
		EPDBHelper helper = EPApplication.dbHelper();
		// Looking the row up first means a repeated sync of the same sectionID updates the one row
		// instead of adding a duplicate.
		result = helper.getSectionForIdentifier(identifier);
		if (result == null) {
			result = new EPSection();
			result.identifier = identifier;
		}
		
		//
		// update fields from json object
		//
		
		try {
			// Each field has its own try, so a missing key leaves that field at its previous value
			// (stored value, or null for a new object) instead of aborting the sync; an absent key
			// never clears a stored value.
			result.name = jsonObj.getString("sectionTitle");
		} catch (JSONException e) {}
		
		try {
			result.sectionRole = jsonObj.getString("sectionRole");
		} catch (JSONException e) {}
		
		try {
			result.gradingType = jsonObj.getString("gradingType");
		} catch (JSONException e) {}
		
		try {
			result.baseDescription = jsonObj.getString("sectionDescription");
		} catch (JSONException e) {}
		
		try {
			result.code = jsonObj.getString("sectionCode");
		} catch (JSONException e) {}
		
		try {
			result.numberOfWeeks = jsonObj.getInt("numWeeks");
		} catch (JSONException e) {}
		
		// A value not matching this pattern with its numeric offset, such as one with no offset,
		// raises a ParseException that is swallowed, so the date keeps its earlier value;
		// "2014-01-15T09:00:00+0000" parses.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
		try {
			result.startDate = formatter.parse(jsonObj.getString("startDate"));
		} catch (ParseException parseException) {
		} catch (JSONException e) {}
		
		try {
			result.endDate = formatter.parse(jsonObj.getString("endDate"));
		} catch (ParseException parseException) {
		} catch (JSONException e) {}

		try {
			result.updated = formatter.parse(jsonObj.getString("_updated"));
		} catch (ParseException parseException) {
		} catch (JSONException e) {}

		try {
			result.expires = formatter.parse(jsonObj.getString("expires"));
		} catch (ParseException parseException) {
		} catch (JSONException e) {}

		try {
			result.revision = jsonObj.getString("revision");
		} catch (JSONException e) {}

		try {
			result.syllabus = jsonObj.getString("syllabus");
		} catch (JSONException e) {}
		
		try {
			result.versionMeta = jsonObj.getInt("_versionMeta");
		} catch (JSONException e) {}

		
		if (program != null) {
			result.programPK = program.primaryKey;
		}
		
		// if record already exists in db, update; otherwise insert
		
		if (0 < result.primaryKey) {
			helper.updateSection(result);
		} else {
			helper.insertSection(result);
			
			// in this case, get the one that was just inserted
			result = helper.getSectionForIdentifier(identifier);
		}
		
		//
		// associate instructors, tas, and students
		//
		
		// deal with instructors
        try {
            // A missing "instructors" key, or a non-object entry partway through, skips instructor
            // association entirely. Entries for which personWithJSONObject returns null are
            // dropped. An empty result makes no helper call, so any links already stored are left
            // in place.
            JSONArray instructors = jsonObj.getJSONArray("instructors");
            ArrayList<EPPerson> instList = new ArrayList<EPPerson>();
            for (int i = 0; i < instructors.length(); i++) {
                JSONObject einstructor = instructors.getJSONObject(i);
                EPPerson studentPerson = EPPerson.personWithJSONObject(einstructor);
                if (studentPerson != null)
                    instList.add(studentPerson);
            }
            if (instList.size() > 0) {
                helper.associateInstructorsToSection(instList, result);
            }

        } catch (JSONException e) {
        }
		
		// deal with ta's
		
		try {
			// Same rules as for instructors: a missing array or a bad entry skips every TA link,
			// and an empty list makes no helper call.
			JSONArray tas = jsonObj.getJSONArray("tas");
			ArrayList<EPPerson> taList = new ArrayList<EPPerson>();
			for (int i = 0; i < tas.length(); i++) {
				JSONObject eta = tas.getJSONObject(i);
				EPPerson taPerson = EPPerson.personWithJSONObject(eta);
				if (taPerson != null)
					taList.add(taPerson);
			}
			if (taList.size() > 0) {
				helper.associateTasToSection(taList, result);
			}
		} catch (JSONException e) {
		}
		
		// deal with students
		
		try {
			// Same rules again for students.
			JSONArray students = jsonObj.getJSONArray("students");
			ArrayList<EPPerson> studentList = new ArrayList<EPPerson>();
			for (int i = 0; i < students.length(); i++) {
				JSONObject estudent = students.getJSONObject(i);
				EPPerson studentPerson = EPPerson.personWithJSONObject(estudent);
				if (studentPerson != null)
					studentList.add(studentPerson);
			}
			if (studentList.size() > 0) {
				helper.associateStudentsToSection(studentList, result);
			}

		} catch (JSONException e) {
		}
		
		return result;
	}
	
	/**
	 * Queries the database on each call; nothing is cached on the object.
	 */
	public List<EPPerson> getInstructors() {
		EPDBHelper dbHelper = EPApplication.dbHelper();
		return dbHelper.getInstructorsForSection(this);
	}

	public List<EPPerson> getTas() {
		EPDBHelper dbHelper = EPApplication.dbHelper();
		return dbHelper.getTasForSection(this);		
	}
	
	public List<EPPerson> getStudents() {
		EPDBHelper dbHelper = EPApplication.dbHelper();
		return dbHelper.getStudentsForSection(this);
	}
	
	public ArrayList<EPModule> orderedModules() {
		
		ArrayList<EPModule> result = orderedModulesIncludingLocked();
		
		// A null from the helper is passed straight through rather than turned into an empty list.
		if (null == result) {
			return null;
		}
		
		// exclude locked modules
		ArrayList<EPModule> finalResult = new ArrayList<EPModule>();
		for (EPModule module : result) {
			// Locked modules are removed after sorting, so the remaining ones keep their relative
			// order.
			if (! module.isLocked()) {
				finalResult.add(module);
			}
		}
		
		return finalResult;
	}

	public ArrayList<EPModule> orderedModulesIncludingLocked() {
		EPDBHelper dbHelper = EPApplication.dbHelper();
        ArrayList<EPModule> result = dbHelper.getAllModulesForSection(this);

        if (null == result) {
            return null;
        }

		// sort on order
        Collections.sort(result, new Comparator<EPModule>() {
            @Override
            public int compare(EPModule obj1, EPModule obj2) {
                if (obj1.order < obj2.order) {
                    return -1;
                }
                else if (obj1.order > obj2.order) {
                    return 1;
                }
                else {
                    return 0;
                }
            }
        });
		
		return result;
	}
	
	/**
	 * 
	 * @return module with soonest end date, considering all, even locked, modules
	 */
	public EPModule soonestEndingModule() {
		// now is captured once, so every module is compared against the same instant.
		Date now = new Date();
		EPModule result = null;
		Date soonest = null;
		
		EPDBHelper dbHelper = EPApplication.dbHelper();
        ArrayList<EPModule> modules = dbHelper.getAllModulesForSection(this);
		if (modules != null) {
			for (EPModule module: modules) {
				// A module is skipped if its derived end date is null or not after now. The strict
				// before() keeps the first module found when two end dates tie. For example, with
				// end dates 2 days ago, in 9 days and in 4 days, the 4-day module is chosen. The
				// result is null when no module ends in the future.
				Date derivedEndDate = module.derivedEndDate();
				if (derivedEndDate != null) {
					if (now.before(derivedEndDate)) {
						if (soonest == null || derivedEndDate.before(soonest)) {
							soonest = derivedEndDate;
							result = module;
						}
					}
				}
			}
		}
		
		return result;
	}

}
