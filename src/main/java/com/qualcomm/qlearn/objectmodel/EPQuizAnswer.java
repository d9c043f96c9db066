/*
 * Turns one answer's JSON into a stored answer row tied to a question, updating the row already
 * saved under the same answerID or inserting a new one.
 */
package com.qualcomm.qlearn.objectmodel;

import com.qualcomm.qlearn.EPApplication;
import com.qualcomm.qlearn.helper.EPDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class EPQuizAnswer {
	public int primaryKey;
	public int question;
	public String identifier, blankID;
	public String answer, answerID;
	public int position;
	public int weight;
	public String questionID; 
	
	public static EPQuizAnswer quizAnswerWithJSONObject(JSONObject jsonObj, int questionPK){
		String identifier = null;
		
		try {
			identifier =jsonObj.getString("answerID");
		} catch (JSONException e) {
			// Without answerID there is no key to store under, so null is returned and nothing is
			// saved.
			return null;
		}
		
		EPDBHelper dbHelper = EPApplication.dbHelper();
		EPQuizAnswer quizAnswer = dbHelper.getQuizAnswerForIdentifier(identifier);
		
		if (quizAnswer == null){
			quizAnswer = new EPQuizAnswer();
			quizAnswer.identifier = identifier;
		}
		
		// A missing required field jumps past the save, so the caller gets a partly filled object
		// that is not stored.
		try {
			quizAnswer.answerID = jsonObj.getString("answerID");
			quizAnswer.answer = jsonObj.getString("answer_text");
			quizAnswer.position = jsonObj.getInt("position");
			quizAnswer.weight = jsonObj.getInt("weight");
			if(!jsonObj.isNull("blank_id"))
				quizAnswer.blankID = jsonObj.getString("blank_id");
			
			// A questionPK of 0 or less keeps the question link the stored answer already had.
			if (questionPK > 0){
				quizAnswer.question = questionPK;
			}
			
			if (quizAnswer.primaryKey > 0){
				dbHelper.updateQuizAnswer(quizAnswer);
			} else {
				dbHelper.insertQuizAnswer(quizAnswer);
				quizAnswer = dbHelper.getQuizAnswerForIdentifier(identifier);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return quizAnswer;
	}
}
