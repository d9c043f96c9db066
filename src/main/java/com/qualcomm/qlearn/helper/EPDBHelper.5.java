package com.qualcomm.qlearn.helper;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPGradeComment;
import com.qualcomm.qlearn.objectmodel.EPModule;
import com.qualcomm.qlearn.objectmodel.EPModuleProgress;
import com.qualcomm.qlearn.objectmodel.EPPerson;
import com.qualcomm.qlearn.objectmodel.EPSection;
import com.qualcomm.qlearn.objectmodel.EPSectionProgress;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Maps EPSectionProgress, EPModule, EPModuleProgress and EPGradeComment objects to their
 * Z-prefixed tables, and keeps the TA and student join tables for sections. Each
 * ...WithWhereClause reader appends its argument after WHERE as raw SQL text. A null argument
 * selects every row, and callers build that text themselves.
 */
public class EPDBHelper extends SQLiteOpenHelper {

    private static final String TAG = EPDBHelper.class.getSimpleName();

    /********************************************************************/
/* 24TAS - Z_24TASECTIONS - 32TASECTIONS */
/********************************************************************/

    public void associateTasToSection(ArrayList<EPPerson> tas, final EPSection section) {
        // Makes the TA rows for this section match tas by working out the difference. Pairs
        // present in both lists are left alone, pairs only in the table are deleted, and keys only
        // in tas are inserted. Example: stored {3, 5, 7} and tas {5, 9} give deletes for 3 and 7,
        // an insert for 9, and no write for 5. tas must not be null; an empty list deletes every
        // TA of the section.
        SQLiteDatabase db = this.getWritableDatabase();

        final String findTasQuery = "SELECT Z_24TAS FROM Z_24TASECTIONS WHERE Z_32TASECTIONS = ?";
        Cursor taCursor = db.rawQuery(findTasQuery, new String[] {String.valueOf(section.primaryKey)});

        ArrayList<Integer> oldTas = new ArrayList<>();

        if (taCursor.moveToFirst()) {
            do {
                Integer oldPK = taCursor.getInt(0);
                oldTas.add(oldPK);

            } while (taCursor.moveToNext());
        }

        taCursor.close();

        ArrayList<Integer> newTas = new ArrayList<>();

        for (EPPerson ta : tas) {
            newTas.add(ta.primaryKey);
        }

        // find old associations that didn't change AND that need to be deleted
        for (Iterator<Integer> i = oldTas.iterator(); i.hasNext(); ) {
            Integer oldPK = i.next();

            // oldPK is an Integer, so this calls List.remove(Object) and drops an equal value.
            // With an int it would remove by index instead. Only one entry goes per match, so a
            // key listed twice in tas leaves one copy behind, and that copy is inserted.
            boolean didRemove = newTas.remove(oldPK);
            // The iterator's own remove is used because removing from oldTas directly inside this
            // loop would throw ConcurrentModificationException.
            if (didRemove) {
                // remove from oldTAs, they don't need to be deleted
                i.remove();
            }
        }


        // delete old TAs
        for (Integer oldPK : oldTas) {
            // Both columns are matched, so only this section's link to that person goes; the
            // person's links to other sections stay.
            db.delete("Z_24TASECTIONS", "Z_24TAS = ? AND Z_32TASECTIONS = ?", new String[] {String.valueOf(oldPK), String.valueOf(section.primaryKey)});
        }


        // insert new associations
        for (Integer newPK : newTas) {
            // Keys already linked produce no write, so calling this twice with the same list
            // writes nothing the second time.
            ContentValues values = new ContentValues();
            values.put("Z_24TAS", newPK);
            values.put("Z_32TASECTIONS", section.primaryKey);

            db.insert("Z_24TASECTIONS", null, values);
        }
    }

    /**
     * Returns one element per join row, in the cursor's row order, each being what getPersonForPK
     * gives for that key. A section with no rows yields an empty list.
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

        // The cursor is closed before the per-key lookups below, so it is not held open while
        // getPersonForPK runs.
        taCursor.close();

        ArrayList<EPPerson> tas = new ArrayList<>();
        for (Integer taPK : tasPKs) {
            EPPerson ta = getPersonForPK(taPK);
            tas.add(ta);
        }

        return tas;
    }

/********************************************************************/
/* 24SECTIONS - Z_24SECTIONS - 24STUDENTS */
/********************************************************************/

    public void associateStudentsToSection(ArrayList<EPPerson> persons, final EPSection section) {
        // Same difference update as associateTasToSection, on Z_24SECTIONS keyed by this section.
        // persons must not be null; an empty list unlinks every student from the section.
        SQLiteDatabase db = this.getWritableDatabase();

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


        ArrayList<Integer> newStudents = new ArrayList<>();

        for (EPPerson newStudent : persons) {
            newStudents.add(newStudent.primaryKey);
        }


        // find old associations that didn't change AND that need to be deleted
        for (Iterator<Integer> i = oldStudents.iterator(); i.hasNext(); ) {
            Integer oldPK = i.next();

            // Integer argument, so this removes by value, not by index.
            boolean didRemove = newStudents.remove(oldPK);
            if (didRemove) {
                // remove from oldStudents, they don't need to be deleted
                i.remove();
            }
        }


        // delete old students
        for (Integer oldPK : oldStudents) {
            // Matches the pair, so the student's rows for other sections are untouched.
            db.delete("Z_24SECTIONS", "Z_24STUDENTS = ? AND Z_32SECTIONS = ?", new String[] {String.valueOf(oldPK), String.valueOf(section.primaryKey)});
        }


        // insert new associations
        for (Integer newPK : newStudents) {
            ContentValues values = new ContentValues();
            values.put("Z_24STUDENTS", newPK);
            values.put("Z_32SECTIONS", section.primaryKey);

            db.insert("Z_24SECTIONS", null, values);
        }
    }

    /**
     * Works on the same table as associateStudentsToSection from the other side. It sets which
     * sections this student is in and leaves other students' rows alone. Example: stored {2, 4}
     * and sections {4} delete only the link to 2.
     */
    public void associateSectionsToStudent(ArrayList<EPSection> sections, final EPPerson student) {
        SQLiteDatabase db = this.getWritableDatabase();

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

            boolean didRemove = newSections.remove(oldPK);
            if (didRemove) {
                // remove from oldSections, they don't need to be deleted
                i.remove();
            }
        }


        // delete old sections
        for (Integer oldPK : oldSections) {
            // Arguments follow the clause order: the student key first, then the section key.
            db.delete("Z_24SECTIONS", "Z_24STUDENTS = ? AND Z_32SECTIONS = ?", new String[] {String.valueOf(student.primaryKey), String.valueOf(oldPK)});
        }


        // insert new associations
        for (Integer newPK : newSections) {
            ContentValues values = new ContentValues();
            values.put("Z_24STUDENTS", student.primaryKey);
            values.put("Z_32SECTIONS", newPK);

            db.insert("Z_24SECTIONS", null, values);
        }
    }

    /**
     * Like getTasForSection: one element per join row, empty list when the section has none.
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
            EPPerson student = getPersonForPK(studentPK);
            students.add(student);
        }

        return students;
    }

/********************************************************************/
/* SECTION PROGRESS */
/********************************************************************/

    public EPSectionProgress getSectionProgressForPK(int pk) {
        // Returns the first matching row or null when none. The query has no ORDER BY, so if
        // several rows match, which one comes first is up to SQLite.
        EPSectionProgress progress = null;

        String whereClause = "Z_PK = '" + pk + "'";
        ArrayList<EPSectionProgress> progresses = getAllSectionProgressWithWhereClause(whereClause);

        if (progresses.size() > 0) {
            progress = progresses.get(0);
        }

        return progress;
    }

    public EPSectionProgress getSectionProgressForIdentifier(Integer identifier) {
        EPSectionProgress progress = null;

        // A null identifier returns null without touching the database.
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
     * Returns null only for a null person. A person with no rows yields an empty list, unlike
     * getAllModulesForSection, which turns an empty result into null.
     */
    public ArrayList<EPSectionProgress> getAllSectionProgressForPerson(EPPerson person) {
        ArrayList<EPSectionProgress> sectionProgresses = null;

        if (person != null) {
            String whereClause = "ZPERSON = '" + person.primaryKey + "'";
            sectionProgresses = getAllSectionProgressWithWhereClause(whereClause);
        }

        return sectionProgresses;
    }

    /**
     * Range is suppressed because lint warns that getColumnIndex may return -1. Every column read
     * below is named in the SELECT list, so each index is found. A column added to the reads must
     * also be added to the query.
     */
    @SuppressLint("Range")
    protected ArrayList<EPSectionProgress> getAllSectionProgressWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getWritableDatabase();

        String query = "SELECT Z_PK, ZIDENTIFIER, ZMAXASSIGNMENTS, ZSECTIONCOMPLETENESS, ZPERSON FROM ZEPSECTIONPROGRESS";
        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }
        Cursor sectionProgressCursor = db.rawQuery(query, null);

        ArrayList<EPSectionProgress> sectionProgressArrayList = new ArrayList<>();

        if (sectionProgressCursor.moveToFirst()) {
            do {
                EPSectionProgress sectionProgress = new EPSectionProgress();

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

    public void insertSectionProgress(EPSectionProgress sectionProgress) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForSectionProgress(sectionProgress);
        // insert reports failure only by returning -1. Here it is logged, not thrown, so callers
        // get no sign of it.
        long id = db.insert("ZEPSECTIONPROGRESS", null, values);

        if (id == -1) {
            EPLog.e(TAG, "Error in inserting EPSectionProgress");
        }
    }

    public void updateSectionProgress(EPSectionProgress sectionProgress) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForSectionProgress(sectionProgress);
        // The row is picked by primaryKey. Z_PK is not among the values, so an update never
        // changes a row's key.
        int rows = db.update("ZEPSECTIONPROGRESS", values, "Z_PK = '" + sectionProgress.primaryKey + "'", null);

        if (rows == -1) {
            EPLog.e(TAG, "Error in updating EPSectionProgress");
        }
    }

    /**
     * Z_PK is not written: inserts leave it to the table, and updates use it only in the where
     * clause.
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
        EPModule module = null;
        String whereClause = "Z_PK = '" + pk + "'";
        ArrayList<EPModule> modules = getAllModulesWithWhereClause(whereClause);

        if (modules.size() > 0) {
            module = modules.get(0);
        }
        return module;
    }

    /**
     * Unlike the overload below, identifier is not checked for null. A null becomes the text null
     * inside the quotes.
     */
    public EPModule getModuleForIdentifier(Integer identifier) {
        EPModule module = null;
        String whereClause = "ZIDENTIFIER = '" + identifier + "'";
        ArrayList<EPModule> modules = getAllModulesWithWhereClause(whereClause);

        if (modules.size() > 0) {
            module = modules.get(0);
        }
        return module;
    }

    /**
     * Searches only this section's modules and returns the first, in row order, whose identifier
     * equals the given one. Returns null for a null argument, a section without modules, or no
     * match.
     */
    public EPModule getModuleForIdentifier(Integer identifier, EPSection section) {
        EPModule module = null;

        if (( identifier != null ) && (section != null)) {
            List<EPModule> modules = getAllModulesForSection(section);

            // getAllModulesForSection returns null when the section has no modules
            if (modules != null) {
                for (EPModule m : modules) {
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
     * Returns null both for a null section and for a section with no rows, never an empty list.
     */
    public ArrayList<EPModule> getAllModulesForSection(EPSection section) {
        ArrayList<EPModule> modules = null;

        if (section != null) {
            String whereClause = "ZSECTION = '" + section.primaryKey + "'";
            modules = getAllModulesWithWhereClause(whereClause);
            if (modules.size() <= 0) {
                modules = null;
            }
        }

        return modules;
    }

    @SuppressLint("Range")
    protected ArrayList<EPModule> getAllModulesWithWhereClause(String whereClause) {
        SQLiteDatabase db = this.getWritableDatabase();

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

                // ZSTARTDATE holds milliseconds since the epoch, as Date(long) reads it. A NULL
                // column leaves startDate as new EPModule() set it.
                if (!moduleCursor.isNull(moduleCursor.getColumnIndex("ZSTARTDATE"))) {
                    module.startDate = new Date(moduleCursor.getLong(moduleCursor.getColumnIndex("ZSTARTDATE")));
                }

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

    public void insertModule(EPModule module) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForModule(module);

        long id = db.insert("ZEPMODULE", null, values);

        if (id == -1) {
            EPLog.e(TAG, "Error in inserting EPModule");
        }
    }

    public void updateModule(EPModule module) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForModule(module);
        int rows = db.update("ZEPMODULE", values, "Z_PK = '" + module.primaryKey + "'", null);

        if (rows == -1) {
            EPLog.e(TAG, "Error in updating EPModule");
        }
    }

    private ContentValues contentValuesForModule(EPModule module) {
        ContentValues values = new ContentValues();

        values.put("ZIDENTIFIER", module.identifier);
        values.put("ZORDER", module.order);
        values.put("ZVERSIONMETA", module.versionMeta);
        values.put("ZWEEKNUMBER", module.weekNumber);
        values.put("ZSECTION", module.sectionPK);

        // putNull is written rather than leaving the key out, so updateModule clears a stored date
        // when the object has none. A missing key would keep the old value. Example: a startDate
        // of 1500 ms is stored as 1500.
        if (module.startDate != null) {
            values.put("ZSTARTDATE", module.startDate.getTime());
        } else {
            values.putNull("ZSTARTDATE");
        }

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
        EPModuleProgress moduleProgress = null;

        // A null identifier returns null without querying.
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
     * Range is suppressed for the same reason as in the section progress reader; every column read
     * is in the SELECT list.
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

    public void insertModuleProgress(EPModuleProgress moduleProgress) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForModuleProgress(moduleProgress);

        long id = db.insert("ZEPMODULEPROGRESS", null, values);

        if (id == -1) {
            EPLog.e(TAG, "Error in inserting EPModuleProgress");
        }
    }

    public void updateModuleProgress(EPModuleProgress moduleProgress) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForModuleProgress(moduleProgress);
        // Matches on primaryKey only; Z_PK itself is never among the written values.
        int rows = db.update("ZEPMODULEPROGRESS", values, "Z_PK = '" + moduleProgress.primaryKey + "'", null);

        if (rows == -1) {
            EPLog.e(TAG, "Error in updating EPModuleProgress");
        }
    }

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
        EPGradeComment gradeComment = null;

        // Identifiers here are strings. sqlEscapeString wraps the value in single quotes and
        // doubles any quote inside it, so it's becomes 'it''s'.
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
     * Returns null for a null assignment and also when the assignment has no comments.
     */
    public ArrayList<EPGradeComment> getAllGradeCommentsForAssignment(EPAssignment assignment) {
        ArrayList<EPGradeComment> gradeComments = null;

        if (assignment != null) {
            String whereClause = "ZASSIGNMENT = '" + assignment.primaryKey + "'";
            gradeComments = getAllGradeCommentsWithWhereClause(whereClause);
            if (gradeComments.size() <= 0) {
                gradeComments = null;
            }
        }

        return gradeComments;
    }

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
                // ZCREATED holds epoch milliseconds; NULL leaves created as new EPGradeComment()
                // set it.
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

    public void insertGradeComment(EPGradeComment gradeComment) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForGradeComment(gradeComment);
        long id = db.insert("ZEPGRADECOMMENT", null, values);

        if (id == -1) {
            EPLog.e(TAG, "Error in inserting EPGradeComment");
        }
    }

    public void updateGradeComment(EPGradeComment gradeComment) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = contentValuesForGradeComment(gradeComment);
        // Matches on primaryKey only; Z_PK is not among the written values.
        int rows = db.update("ZEPGRADECOMMENT", values, "Z_PK = '" + gradeComment.primaryKey + "'", null);

        if (rows == -1) {
            EPLog.e(TAG, "Error in updating EPGradeComment");
        }
    }

    public void deleteGradeComment(EPGradeComment gradeComment) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by primaryKey alone; a key that matches no row deletes nothing.
        int rows = db.delete("ZEPGRADECOMMENT",  "Z_PK = '" + gradeComment.primaryKey + "'", null);

        if (rows != -1) {
            EPLog.v(TAG, "EPGradeComment is deleted");
        } else {
            EPLog.w(TAG, "Error in deleting EPGradeComment");
        }
    }
}
