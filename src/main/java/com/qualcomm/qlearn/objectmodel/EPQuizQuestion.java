/*
 * Turns one question's JSON into a stored question row tied to a quiz, reusing the row saved under
 * the same questionID, and reads a question's answers back in position order. The question is
 * stored first, and its primaryKey then links each of its answers.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class EPQuizQuestion {
	public int primaryKey;
	public int quiz;
	public int position;
	public String identifier;
	public String question;
	public String correct_comments;
	public String incorrect_comments;
	public float points_possible;
	public String videoURL;
	public Boolean videoOffline, answerComplete;
	public String questionType;
	public Boolean submitted;
	
	public static EPQuizQuestion quizQuestionWithJSONObject(JSONObject jsonObj, int quizPK){
		String identifier = null;
		try {
			identifier = jsonObj.getString("questionID");
		} catch (JSONException e) {
			// No questionID means null and nothing saved.
			return null;
		}
		
		EPDBHelper dbHelper = EPApplication.dbHelper();
		EPQuizQuestion quizQuestion = dbHelper.getQuizQuestionForIdentifier(identifier);
		
		if (quizQuestion == null){
			quizQuestion = new EPQuizQuestion();
			quizQuestion.identifier = identifier;
		}

		// Every field here is required; the first missing one skips the save and returns the
		// partly filled object.
		try {
			quizQuestion.questionType = jsonObj.getString("question_type");
			quizQuestion.question = jsonObj.getString("question_text");
			quizQuestion.position = jsonObj.getInt("position");
			quizQuestion.correct_comments = jsonObj.getString("correct_comments");
			quizQuestion.incorrect_comments = jsonObj.getString("incorrect_comments");
			quizQuestion.points_possible = (float) jsonObj.getDouble("points_possible");
			quizQuestion.videoURL = jsonObj.getString("question_text_video");
			quizQuestion.videoOffline = jsonObj.getBoolean("question_text_video_offline");
		
			
			// A quizPK of 0 or less keeps the existing quiz link.
			if (quizPK > 0){
				quizQuestion.quiz = quizPK;
			}
			
			if (quizQuestion.primaryKey > 0){
				dbHelper.updateQuizQuestion(quizQuestion);
			} else {
				// Read back after insert so the returned question carries its stored primaryKey,
				// which the quiz factory checks before saving answers.
				dbHelper.insertQuizQuestion(quizQuestion);
				quizQuestion = dbHelper.getQuizQuestionForIdentifier(identifier);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return quizQuestion;
	}
	
	/**
	 * Sorted ascending by position; equal positions keep database order, and a null list from the
	 * helper is returned as null.
	 */
	public ArrayList<EPQuizAnswer> getQuizAnswers(){
		EPDBHelper dbHelper = EPApplication.dbHelper();
		ArrayList<EPQuizAnswer> quizAnswers = dbHelper.getAllQuizAnswersForQuizQuestion(this);
		
		if (quizAnswers == null){
			quizAnswers = null;
		} else {
			Collections.sort(quizAnswers, new Comparator<EPQuizAnswer>() {

				@Override
				public int compare(EPQuizAnswer lhs, EPQuizAnswer rhs) {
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
		return quizAnswers;
	}
}
