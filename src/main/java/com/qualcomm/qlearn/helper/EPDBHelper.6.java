package com.qualcomm.qlearn.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.qualcomm.qlearn.objectmodel.EPDiscussion;
import com.qualcomm.qlearn.objectmodel.EPGradeComment;
import com.qualcomm.qlearn.objectmodel.EPNote;
import com.qualcomm.qlearn.objectmodel.EPQuiz;
import com.qualcomm.qlearn.objectmodel.EPQuizAnswer;
import com.qualcomm.qlearn.objectmodel.EPQuizQuestion;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EPDBHelper extends SQLiteOpenHelper {
    private static final String TAG = EPDBHelper.class.getSimpleName();

    /**
     * Columns are mapped by hand here rather than by reflection. A null created date is stored as
     * SQL NULL, so the reader's isNull check gives back a null Date.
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

    public EPQuiz getQuizForIdentifier(String quizID){
        // sqlEscapeString wraps the value in single quotes and doubles any inner quote, so O'Brien
        // becomes 'O''Brien'. String.valueOf turns a null id into the text "null", which then
        // matches only that literal identifier.
        ArrayList<EPQuiz> results = getAllQuizzesWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(String.valueOf(quizID)));
        if(results.size()>0){
            return results.get(0);
        }
        return null;

    }

    /**
     * The where clause is appended verbatim, so callers must quote or escape any values in it. A
     * null clause returns every row. The column order in the SELECT fixes the cursor indexes read
     * below.
     */
    protected ArrayList<EPQuiz> getAllQuizzesWithWhereClause(String whereClause) {
        SQLiteDatabase sq = this.getWritableDatabase();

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

        // moveToFirst is false on an empty result, so an empty list is returned, never null.
        if (c.moveToFirst()) {
            do {
                EPQuiz object = new EPQuiz();

                object.primaryKey = c.getInt(0);
                object.allowed_attempts = c.getInt(1);
                object.assetID = c.getInt(2);
                object.assignmentID = c.getInt(3);
                object.courseID = c.getInt(4);
                // Any non-zero stored value reads as true.
                object.has_another_attempt = c.getInt(5)>0;
                object.last_attempt_number = c.getInt(6);
                object.next_attempt_number = c.getInt(7);
                object.question_count = c.getInt(8);
                object.show_correct_answers = c.getInt(9)>0;
                object.submitted = c.getInt(10)>0;
                object.videoOffline = c.getInt(11)>0;
                // Dates are stored as epoch milliseconds. A NULL column leaves the field at its
                // default.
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

    public void insertQuiz(EPQuiz quiz) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = contentValuesForQuiz(quiz);

        // insert returns -1 on failure. The failure is only logged, and the caller is not told.
        if (db.insert("ZEPQUIZ", null, cv) == -1) {
            EPLog.v(TAG, "Error in inserting ZEPQUIZ");
        }
    }

    public void updateQuiz(EPQuiz quiz) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = contentValuesForQuiz(quiz);

        // The row is matched by Z_PK alone. Every other mapped field is overwritten from the
        // object.
        if (db.update("ZEPQUIZ", cv, "Z_PK = '" + quiz.primaryKey + "'", null) == -1) {
            EPLog.e(TAG, "Error in updating ZEPQUIZ");
        }

    }

    public ArrayList<EPQuiz> getAllQuizzes(){
        return getAllQuizzesWithWhereClause(null);
    }

    private ContentValues contentValuesForQuiz(EPQuiz quiz) {
        ContentValues cv = new ContentValues();
        // Every declared field except primaryKey and TAG becomes a column named "Z" plus the
        // upper-cased field name, so videoURL is written to ZVIDEOURL. Renaming a field in EPQuiz
        // renames the column it is written to.
        Field[] fields = quiz.getClass().getDeclaredFields();
        for (Field fld : fields) {
            try {
                if (fld.getName().toUpperCase(Locale.getDefault()).equals("PRIMARYKEY")
                        || fld.getName().toUpperCase(Locale.getDefault()).equals("TAG"))
                    continue;

                // Primitive fields come back boxed from Field.get, so int and float values are
                // unboxed through Integer and Float.
                if (fld.getType().isAssignableFrom(int.class))
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Integer) fld.get(quiz)).intValue());
                else if (fld.getType().isAssignableFrom(String.class))
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), (String) fld.get(quiz));
                else if (fld.getType().isAssignableFrom(Date.class)) {
                    // A null Date adds no key at all. An update then leaves the stored column
                    // unchanged, and an insert leaves it at the table default.
                    // contentValuesForGradeComment writes an explicit NULL instead.
                    if (fld.get(quiz) != null) {
                        cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Date) fld.get(quiz)).getTime());
                    }
                } else if (fld.getType().isAssignableFrom(float.class)) {
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Float) fld.get(quiz)).floatValue());
                } else if (fld.getType().equals(Boolean.class)) {
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Boolean) fld.get(quiz)).booleanValue() ? 1 : 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cv;
    }

    protected ArrayList<EPQuizQuestion> getAllQuizQuestionsWithWhereClause(String whereClause) {
        SQLiteDatabase sq = this.getWritableDatabase();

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

    public EPQuizQuestion getQuizQuestionForIdentifier(String quizQuestionID){
        ArrayList<EPQuizQuestion> quizQuestions = getAllQuizQuestionsWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(String.valueOf(quizQuestionID)));
        if(quizQuestions.size()>0)
            return quizQuestions.get(0);
        return null;

    }

    public void insertQuizQuestion(EPQuizQuestion quizQuestion) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = contentValuesForQuizQuestion(quizQuestion);

        if (db.insert("ZEPQUIZQUESTION", null, cv) == -1) {
            EPLog.e(TAG, "Error in inserting ZEPQUIZQUESTION");
        }
    }

    public void updateQuizQuestion(EPQuizQuestion quizQuestion) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = contentValuesForQuizQuestion(quizQuestion);

        if (db.update("ZEPQUIZQUESTION", cv, "Z_PK = '" + quizQuestion.primaryKey + "'", null) == -1) {
            EPLog.v(TAG, "Error in updating EPQuizQuestion");
        }

    }

    /**
     * Same naming rule as contentValuesForQuiz: "Z" plus the upper-cased field name, skipping
     * primaryKey and TAG. Only int, String, Date and float fields are written.
     */
    private ContentValues contentValuesForQuizQuestion(EPQuizQuestion quizQuestion) {
        ContentValues cv = new ContentValues();
        Field[] fields = quizQuestion.getClass().getDeclaredFields();
        for (Field fld : fields) {
            try {
                if (fld.getName().toUpperCase(Locale.getDefault()).equals("PRIMARYKEY")
                        || fld.getName().toUpperCase(Locale.getDefault()).equals("TAG"))
                    continue;

                if (fld.getType().isAssignableFrom(int.class))
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), ((Integer) fld.get(quizQuestion)).intValue());
                else if (fld.getType().isAssignableFrom(String.class))
                    cv.put("Z" + fld.getName().toUpperCase(Locale.getDefault()), (String) fld.get(quizQuestion));
                else if (fld.getType().isAssignableFrom(Date.class)) {
                    // A null Date leaves its column out of the values rather than setting it to
                    // NULL.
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


    protected ArrayList<EPQuizAnswer> getAllQuizAnswersWithWhereClause(String whereClause) {
        SQLiteDatabase sq = this.getWritableDatabase();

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

    public void insertQuizAnswer(EPQuizAnswer quizAnswer) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = contentValuesForQuizAnswer(quizAnswer);

        if (db.insert("ZEPQUIZANSWER", null, cv) == -1) {
            EPLog.e(TAG, "Error in inserting ZEPQUIZANSWER");
        }
    }

    public void updateQuizAnswer(EPQuizAnswer quizAnswer) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = contentValuesForQuizAnswer(quizAnswer);

        if (db.update("ZEPQUIZANSWER", cv, "Z_PK = '" + quizAnswer.primaryKey + "'", null) == -1) {
            EPLog.v(TAG, "Error in updating ZEPQUIZANSWER");
        }

    }

    /**
     * Only int, String and Date fields are written. Fields of any other type are skipped without
     * notice.
     */
    private ContentValues contentValuesForQuizAnswer(EPQuizAnswer quizAnswer) {
        ContentValues cv = new ContentValues();
        Field[] fields = quizAnswer.getClass().getDeclaredFields();
        for (Field fld : fields) {
            try {
                if (fld.getName().toUpperCase(Locale.getDefault()).equals("PRIMARYKEY")
                        || fld.getName().toUpperCase(Locale.getDefault()).equals("TAG"))
                    continue;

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

    public EPQuizAnswer getQuizAnswerForIdentifier(String quizAnswerID){
        ArrayList<EPQuizAnswer> results = getAllQuizAnswersWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(String.valueOf(quizAnswerID)));
        if(results.size()>0){
            return results.get(0);
        }
        return null;

    }

    /**
     * Returns null both for a null question and when no answers exist, never an empty list, so
     * callers must check for null.
     */
    public ArrayList<EPQuizAnswer> getAllQuizAnswersForQuizQuestion(EPQuizQuestion quizQuestion){
        if(quizQuestion == null)
            return null;
        // Answers link to their question through ZQUESTION, which holds the question's primaryKey
        // and not its identifier.
        ArrayList<EPQuizAnswer> results = getAllQuizAnswersWithWhereClause("ZQUESTION = '"+ quizQuestion.primaryKey +"'");
        if(results.size() > 0)
            return results;
        return null;
    }

    public EPNote getNoteForIdentifier(String noteID){
        ArrayList<EPNote> results = getAllNotesWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(String.valueOf(noteID)));
        if(results.size()>0){
            return results.get(0);
        }
        return null;

    }

    protected ArrayList<EPNote> getAllNotesWithWhereClause(String whereClause) {
        SQLiteDatabase sq = this.getWritableDatabase();

        String query = "SELECT Z_PK, ZISPUBLIC, ZLOCALSTATUS, ZASSIGNMENT, " +
                "ZPERSONCREATEDBY, ZPERSONUPDATEDBY, ZCREATED, " +
                "ZUPDATED, ZCONTENT, ZIDENTIFIER, " +
                "ZPRIVACY, ZTITLE FROM ZEPNOTE";

        if (whereClause != null) {
            query += " WHERE " + whereClause;
        }

        // Newest updates come first. SQLite sorts NULL as the smallest value, so notes with no
        // ZUPDATED come last.
        query += " ORDER BY ZUPDATED DESC";

        Cursor c = sq.rawQuery(query, null);
        ArrayList<EPNote> objects = new ArrayList<EPNote>();

        if (c.moveToFirst()) {
            do {
                EPNote object = new EPNote();

                object.primaryKey = c.getInt(0);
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

    public ArrayList<EPNote> getAllNotesForAssignment(int assignmentId){
        // The id is an int, so it goes in unquoted and needs no escaping. For example, 42 gives
        // ZASSIGNMENT=42.
        String whereClause = String.format("ZASSIGNMENT=%s", Integer.toString(assignmentId));
        ArrayList<EPNote> notes = getAllNotesWithWhereClause(whereClause);
        return notes;
    }

    public ArrayList<EPNote> getAllValidNotesForAssignment(int assignmentId){
        // local status 3 marks a note as deleted
        String whereClause = String.format("ZASSIGNMENT=%s AND ZLOCALSTATUS!=%s", Integer.toString(assignmentId), Integer.valueOf(3));
        ArrayList<EPNote> notes = getAllNotesWithWhereClause(whereClause);
        return notes;
    }

    /**
     * Matches an exact local status value. Passing 3 returns the notes that
     * getAllValidNotesForAssignment leaves out.
     */
    public ArrayList<EPNote> getNotesByLocalStatusFlag(int flag) {
        String whereClause = String.format("ZLOCALSTATUS=%s", Integer.valueOf(flag));
        ArrayList<EPNote> notes = getAllNotesWithWhereClause(whereClause);
        return notes;
    }

    /**
     * Matches on the creator's primary key, not an identifier string.
     */
    public ArrayList<EPNote> getNotesCreatedByUser(int userPK) {
        String whereClause = String.format("ZPERSONCREATEDBY=%s", Integer.toString(userPK));
        ArrayList<EPNote> notes = getAllNotesWithWhereClause(whereClause);
        return notes;
    }

    public void insertNote(EPNote note) {
        // A null privacy only logs a warning, and the row is still inserted with ZPRIVACY left
        // out.
        if (note.privacy == null) {
            EPLog.w(TAG, "note privacy should not be null");
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = contentValuesForNote(note);

        if (db.insert("ZEPNOTE", null, cv) == -1) {
            EPLog.e(TAG, "Error in inserting EPNote");
        }
    }

    public void updateNote(EPNote note) {
        // As in insertNote, a missing privacy is logged but does not stop the update.
        if (note.privacy == null) {
            EPLog.w(TAG, "note privacy should not be null");
        }
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = contentValuesForNote(note);

        if (db.update("ZEPNOTE", cv, "Z_PK = '" + note.primaryKey + "'", null) == -1) {
            EPLog.v(TAG, "Error in updating EPNote");
        }
    }

    public void deleteNote(EPNote note) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Removes the row outright. This is separate from marking a note with local status 3.
        if (db.delete("ZEPNOTE", "Z_PK = '" + note.primaryKey + "'", null) == -1) {
            EPLog.v(TAG, "Error in updating EPNote");
        }
    }

    /**
     * Z_PK is unique per row, so at most one note comes back. A missing key gives null.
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

    public ArrayList<EPNote> getAllNotes() {
        return getAllNotesWithWhereClause(null);
    }

    private ContentValues contentValuesForNote(EPNote note) {
        ContentValues cv = new ContentValues();
        // Same reflection mapping as contentValuesForQuiz, limited to int, String and Date fields.
        // A null updated date leaves ZUPDATED unchanged on update, which affects the sort order in
        // getAllNotesWithWhereClause.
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

    protected List<EPDiscussion> getAllDiscussionsWithWhereClause(String whereClause) {
        // Discussions are only read here, so the readable database is enough.
        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT Z_PK, ZIDENTIFIER, ZCONTENTID, ZTYPE, " +
                "ZTITLE, ZMESSAGE, ZCREATED, ZSECTIONID, ZLOCKED, " +
                "ZREQUIREINITIALPOST, ZCANVASGROUP, ZPERSON FROM ZEPDISCUSSION";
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

                if (!cursor.isNull(6))
                    discussion.created = new Date(cursor.getLong(6));

                discussion.sectionID = cursor.getInt(7);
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
     * A null or empty id returns null without running a query. The other lookups would instead
     * search for the text "null" or an empty string.
     */
    public EPDiscussion getDiscussionForIdentifier(String discussionID) {
        if (discussionID == null || discussionID.length() == 0)
            return null;

        List<EPDiscussion> discussions =
                getAllDiscussionsWithWhereClause("ZIDENTIFIER = " + DatabaseUtils.sqlEscapeString(discussionID));
        if (discussions.size() > 0) {
            return discussions.get(0);
        }
        return null;
    }

}
