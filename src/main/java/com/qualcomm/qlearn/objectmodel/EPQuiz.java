/*
 * Maps a quiz's JSON onto a stored quiz row, and its questions and answers onto their own rows,
 * reusing any row already saved under the same identifier. quizWithJSONObject saves the quiz
 * first, then gives each question the quiz's primaryKey and each answer its question's primaryKey,
 * so parents are stored before children. getQuizQuestions reads the questions back in position
 * order. saveQuizAssignmentToDB fetches an assignment's quiz, stores it through
 * quizWithJSONObject, then caches the raw answers of each past attempt in shared preferences.
 */
package com.qualcomm.qlearn.objectmodel;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.EPQuizActivity;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPQuiz {

	/**
	 * Zero until the row is stored; the factory methods use a value above zero to choose update
	 * over insert.
	 */
	public int primaryKey;
	public String identifier;
	public String title;
	public String instructions;
	public String videoURL;
	public Boolean videoOffline;
	public Date published;
	public Date due_at;
	public Date created;
	public Boolean submitted, has_another_attempt, show_correct_answers;
	public int question_count;
	public int next_attempt_number;
	public float points_possible;
	public int courseID;
	public int assetID;
	public int assignmentID;
	public int allowed_attempts;
	public int last_attempt_number;
	private EPNetworkUtility _newtworkManager;

	public static EPQuiz quizWithJSONObject(JSONObject jsonObj){
		EPDBHelper dbHelper = EPApplication.dbHelper();
		String identifier = null;
		try {
			// A missing quizID leaves identifier null, so no stored quiz is looked up and a new
			// one is built.
			identifier = jsonObj.getString("quizID");
		} catch (JSONException e) {
		}
		
		EPQuiz quiz = null;
		
		if (identifier != null){
			quiz = dbHelper.getQuizForIdentifier(identifier);
		}
		
		if (quiz == null){
			quiz = new EPQuiz();
			quiz.identifier = identifier;
		}

		// Optional fields are copied only when present and not null, so a reused quiz keeps its
		// earlier values for any left out.
		try {
			// quiz
			if(!jsonObj.isNull("points_possible"))
				quiz.points_possible = (float) jsonObj.getDouble("points_possible");
			
			if(!jsonObj.isNull("question_count"))
				quiz.question_count = jsonObj.getInt("question_count");
			
			if (!jsonObj.isNull("allowed_attempts"))
				quiz.allowed_attempts = jsonObj.getInt("allowed_attempts");
			
			if (!jsonObj.isNull("last_attempt_number"))
				quiz.last_attempt_number = jsonObj.getInt("last_attempt_number");
			
			if (!jsonObj.isNull("has_another_attempt"))
				quiz.has_another_attempt = jsonObj.getBoolean("has_another_attempt");
			
			if (!jsonObj.isNull("next_attempt_number"))
				quiz.next_attempt_number = jsonObj.getInt("next_attempt_number");
			
			if(!jsonObj.isNull("show_correct_answers"))
				quiz.show_correct_answers = jsonObj.getBoolean("show_correct_answers");
			
			// These and the text fields below are required: a missing one throws, skips every save
			// below and makes the method return null.
			quiz.courseID = jsonObj.getInt("courseID");
			quiz.assetID = jsonObj.getInt("assetID");
			quiz.assignmentID = jsonObj.getInt("assignmentID");
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",Locale.getDefault());
			// Android's org.json returns a JSON null as the text "null", which maps to a null Date
			// here; a malformed date throws ParseException and the method returns null.
			quiz.created = jsonObj.getString("_created")!=null && !jsonObj.getString("_created").equalsIgnoreCase("null")?sdf.parse(jsonObj.getString("_created")):null;
			quiz.published = jsonObj.getString("_published")!=null && !jsonObj.getString("_published").equalsIgnoreCase("null")?sdf.parse(jsonObj.getString("_published")):null;
			quiz.due_at = jsonObj.getString("due_at")!=null && !jsonObj.getString("due_at").equalsIgnoreCase("null")?sdf.parse(jsonObj.getString("due_at")):null;

			quiz.videoURL = jsonObj.getString("instructions_video");
			quiz.videoOffline = jsonObj.getBoolean("instructions_video_offline");
			quiz.instructions = jsonObj.getString("instructions");
			quiz.title = jsonObj.getString("title");
			
			// For example, a last_attempt_number of 2 sets submitted to true, 0 sets it to false,
			// and a missing value keeps the earlier flag.
			if (!jsonObj.isNull("last_attempt_number"))
				quiz.submitted = (jsonObj.getInt("last_attempt_number") > 0)?true:false;

			// A new quiz is inserted and then read back, so the questions below link to the stored
			// row's primaryKey rather than zero.
			if (quiz.primaryKey > 0){
				dbHelper.updateQuiz(quiz);
			} else {
				dbHelper.insertQuiz(quiz);
				quiz = dbHelper.getQuizForIdentifier(identifier);
			}

			// quiz_questions
			JSONArray questionArray = jsonObj.getJSONArray("questions");

			for (int i = 0; i<questionArray.length();i++){
				JSONObject questionObj = questionArray.getJSONObject(i);
				// Returns null for a question without questionID; such questions, and any with no
				// stored key, get no answers saved.
				EPQuizQuestion quizQuestion = EPQuizQuestion.quizQuestionWithJSONObject(questionObj, quiz.primaryKey);
				
				// quiz_answer
				if(quizQuestion != null && quizQuestion.primaryKey > 0){
					JSONArray answerArray = null;
					// A JSON error here ends only this question's answers; later questions are
					// still processed.
					try {
						answerArray = questionObj.getJSONArray("answers");
						for(int j=0;j< answerArray.length();j++){
							JSONObject answerObj = answerArray.getJSONObject(j);
							EPQuizAnswer.quizAnswerWithJSONObject(answerObj, quizQuestion.primaryKey);
						}
					} catch (JSONException e) {
					}
				}
			}
			
			return quiz;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sorts ascending by position; Collections.sort is stable, so equal positions keep the
	 * database order, and a null list is returned as null.
	 */
	public ArrayList<EPQuizQuestion> getQuizQuestions(){
		EPDBHelper dbHelper = EPApplication.dbHelper();
		ArrayList<EPQuizQuestion> quizQuestions = dbHelper.getAllQuizQuestions(this);
		
		if (quizQuestions == null){
			quizQuestions = null;
		} else {
			Collections.sort(quizQuestions, new Comparator<EPQuizQuestion>() {

				@Override
				public int compare(EPQuizQuestion lhs, EPQuizQuestion rhs) {
					if (lhs.position < rhs.position){
						return -1;
					} else if (lhs.position > rhs.position){
						return 1;
					} else {
						return 0;
					}
				}
			});
		}
		
		return quizQuestions;
	}
	
	 /**
	  * Does nothing when contentID is 0; equals is called on contentID, so it must not be null.
	  */
	 public void saveQuizAssignmentToDB(EPAssignment assignment) {
        /* This section of the code is to get content associated with the assignment and put the contents of the assignment ie quiz
        associated in the database so that it can be displayed in the quiz view.*/
	        if (!assignment.contentID.equals(0)) {

            int i = 0;
            EPQuiz quiz = null;
            _newtworkManager=new EPNetworkUtility();
             /* Get Content Associated with assignment ie quiz.. */
            String URL = AppConstants.getApiBaseUrl() + "/quiz/" + assignment.contentID + "?apiversion=2";
            String responseBody = _newtworkManager.getHttpConnectionGetMethod(URL);
            try {
                JSONObject quizJSONObject = new JSONObject(responseBody);
                // A response whose error field is present and not null is ignored, so nothing is
                // stored.
                if (quizJSONObject.isNull("error")) {

                    /* we create a quiz with the quizjsonObject */
                    quiz = EPQuiz.quizWithJSONObject(quizJSONObject);
                    // Attempts run from 1 to last_attempt_number, so a value of 3 fetches three
                    // answer sets; a null quiz fetches none.
                    for (i = 1; quiz != null && i <= quiz.last_attempt_number; i++) {
                        /* Get the answers of each attempt of the quiz.. */
                        URL = AppConstants.getApiBaseUrl() + "/quiz/" + quiz.identifier + "/answers?attempt=" + i;
                        responseBody = _newtworkManager.getHttpConnectionGetMethod(URL);

                /* Save the answers to shared preferences */
                        SharedPreferences prefs = AppConstants.context.getSharedPreferences(
                                EPQuizActivity.class.getSimpleName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        String loginUserId = Utilities.getObjFrmShared("personID");
                        // For user 42, quiz q7 and attempt 2 the key is
                        // uid-42-quiz-q7-attempt-2-answer; the user id keeps users apart within
                        // the one preference file.
                        String key = "uid-" + loginUserId + "-quiz-" + quiz.identifier + "-attempt-" + i + "-answer";
                        // The response body is stored unparsed and committed once per attempt.
                        editor.putString(key, responseBody);
                        editor.commit();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
