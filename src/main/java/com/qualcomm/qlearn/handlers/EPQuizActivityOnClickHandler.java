/*
 * Decides what a click on a quiz assignment opens, using the logged-in person's saved answers in
 * the SharedPreferences file named after EPQuizActivity. It first records the assignment in
 * AppConstants, reports it as read and looks up the quiz locally. With no saved first-attempt
 * answer it opens the quiz. Otherwise it opens a result screen directly, or a popup that offers a
 * retake or the result of any earlier attempt.
 */
package com.qualcomm.qlearn.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.qualcomm.qlearn.EPQuizActivity;
import com.qualcomm.qlearn.EPQuizResultActivity;
import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPQuiz;

/**
 * 
 * 
 * This is the on click handler which is responsible to start quiz activity
 * based on whether last attempt is available, also responsible to add menu
 * items in PopupMenu with respect to number of attempts.
 */

public class EPQuizActivityOnClickHandler extends EPOnClickHandler {

	private EPDBHelper dbHelper;
	private EPIntentExtrasBuilder intentBuilder;
	private Context context;

	public EPQuizActivityOnClickHandler(Context context, EPIntentExtrasBuilder intentBuilder, EPDBHelper dbHelper) {
		this.dbHelper = dbHelper;
		this.intentBuilder = intentBuilder;
		this.context = context;
	}

	@Override
	public void startAssignmentActivityOnActivity(final Activity targetActivity, View clickedView, final EPAssignment assignment, String sectionId) 
	{
		AppConstants.weeklyModuleType = "";AppConstants.weeklyModuleTitle="";
		AppConstants.weeklyOffline = "";AppConstants.weeklyArchivekeyFile = "";
		
		AppConstants.weeklyModuleType = assignment.type;
		AppConstants.weeklyModuleTitle = assignment.title;
		AppConstants.weeklyOffline = assignment.offline + "";
		AppConstants.weeklyArchivekeyFile = assignment.archiveKeyFile;
		AppConstants.sectionId = sectionId;
		
		assignment.saveReadStatusToServer(true);
		
		Integer assignmentID = 0, MENU_GROUP_ID = 1;
		if (assignment != null) {
			// The quiz is looked up by the assignment's content id, not by the assignment's
			// identifier. A missing row means local data has not synced yet, so a toast is shown
			// and nothing opens.
			final EPQuiz _quiz, quiz = dbHelper.getQuizForIdentifier(String.valueOf(assignment.contentID));
			if (quiz == null){
				Toast.makeText(targetActivity, "Please wait for the data sync to complete.", Toast.LENGTH_LONG).show();
				return;
			}
			String quizAnswer, loginUserId= Utilities.getObjFrmShared("personID");
			// Keys have the form "uid-<personID>-quiz-<quizId>-attempt-<n>-answer"; only attempt 1
			// is checked here, to tell whether any attempt has been saved.
			String constructKey = "uid-"+loginUserId+"-quiz-"+quiz.identifier+"-attempt-1-answer";
			SharedPreferences prefs = targetActivity.getSharedPreferences(
					EPQuizActivity.class.getSimpleName(), Context.MODE_PRIVATE);
			quizAnswer = prefs.getString(constructKey, null);
			// These final copies let the anonymous menu listener below read the values.
			_quiz = quiz;
			final EPAssignment _assignment = assignment;
			final Activity _activity = targetActivity;
			if (quizAnswer == null || quizAnswer.trim().length() == 0) {
				assignmentID = assignment.identifier;
				Intent quizIntent = intentBuilder.buildIntentWithExtras(context, EPQuizActivity.class, assignmentID);
				targetActivity.startActivity(quizIntent);
				return;
			}
			// The popup appears only when more than one attempt is allowed and at least one
			// attempt has been recorded; otherwise the first attempt's result opens directly.
			if (quiz.allowed_attempts > 1 && quiz.last_attempt_number > 0) {
				
				PopupMenu popup = new PopupMenu(targetActivity, clickedView);
				int itemID = 1;
				popup.getMenu().add(MENU_GROUP_ID, 0, 0, "Retake the Quiz");
				// Example: with last_attempt_number 2, the menu ids are 0 for Retake, 1 for Result
				// #1, 2 for Result #2 and 3 for Cancel.
				for(int i=0; i<quiz.last_attempt_number; i++)
				{
					popup.getMenu().add(MENU_GROUP_ID, itemID++, 0, "View Quiz Result #"+(i+1));
				}
				popup.getMenu().add(MENU_GROUP_ID, itemID, 0, "Cancel");
				
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						
						// Item id 0 is "Retake the Quiz", ids 1..n are the results of attempts 1..n,
						// and the last item is "Cancel".
						if (item.getTitle().equals("Retake the Quiz")) {
							Intent quizIntent = intentBuilder.buildIntentWithExtras(context, EPQuizActivity.class, _assignment.identifier);
							targetActivity.startActivity(quizIntent);
						}else if(!item.getTitle().equals("Cancel")){
							Intent quizResultIntent = intentBuilder.buildIntentWithExtras(context, EPQuizResultActivity.class, _assignment.identifier);							// Other items are always "View Quiz Result #(item id)"
							String loginUserId= Utilities.getObjFrmShared("personID");
							// The menu item id doubles as the attempt number in the preferences
							// key, so item 2 reads the saved answer of attempt 2.
							String constructKey = "uid-" + loginUserId + "-quiz-"+ _quiz.identifier + "-attempt-" + item.getItemId()+ "-answer";
							SharedPreferences prefs = _activity.getSharedPreferences(EPQuizActivity.class.getSimpleName(), Context.MODE_PRIVATE);
							String quizAnswer = prefs.getString(constructKey, null);
							quizResultIntent.putExtra("quizAnswer", quizAnswer);
							quizResultIntent.putExtra("quizTitle", _quiz.title);
							targetActivity.startActivity(quizResultIntent);
						}
						// Returning true marks every click as handled, including Cancel, which
						// only closes the popup.
						return true;
					}
				});
				popup.show();
			} else {
				// This branch shows the attempt-1 answer read above.
				Intent quizResultIntent = intentBuilder.buildIntentWithExtras(context, EPQuizResultActivity.class, assignment.identifier);
				quizResultIntent.putExtra("quizAnswer", quizAnswer);
				quizResultIntent.putExtra("quizTitle", quiz.title );
				targetActivity.startActivity(quizResultIntent);
			}
		}
	}

}
