/*
 * Shows one single-choice quiz question as a vertical stack of full-width answer buttons, with the
 * question's HTML loaded into a title web view that belongs to the hosting quiz activity.
 * onCreateView must run before setQuestion, because setQuestion looks up the button container
 * inside the inflated layout. The chosen answer index is stored in the activity under this
 * question's key, so the highlight comes back whenever the question is set again. Each button's
 * background colour also serves as its selected state.
 */
package com.qualcomm.qlearn;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qualcomm.qlearn.helper.EduWebViewClient;
import com.qualcomm.qlearn.objectmodel.EPQuizAnswer;
import com.qualcomm.qlearn.objectmodel.EPQuizQuestion;

import java.util.ArrayList;

public class EPQuizTrueFalseQuestionFragment  extends EPQuizQuestionFragment{

	View _fragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_fragment = inflater.inflate(R.layout.fragment_quiz_true_false_question, container, false);

		return _fragment;
	}

	@Override
	public void setQuestion(EPQuizQuestion question){
		super.setQuestion(question);
		
		WebView webView = ((EPQuizActivity)getActivity()).get_wbvQTitle();
		webView.loadDataWithBaseURL("", question.question, "text/html", "UTF-8", "");

		WebViewClient webClient = new EduWebViewClient();
		webView.setWebViewClient(webClient);
		
		
		final LinearLayout linearContainer = (LinearLayout) _fragment.findViewById(R.id.linearContainer);
		
		// Clears buttons left by an earlier question so that a reused fragment does not stack two
		// sets of answers.
		if (linearContainer.getChildCount() > 0)
			linearContainer.removeAllViews();
		
		// The stored index is matched against button positions from 0, so a value of -1 leaves
		// every button grey.
		int intUserChoice = _quizActivity.getUserAnswerIndex(_key);
		
		ArrayList<EPQuizAnswer> answers = question.getQuizAnswers();
		int btnCount = 0;
		for (EPQuizAnswer answer : answers) {
			Button newButton = new Button(getActivity());	
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 10);
			newButton.setLayoutParams(params);
			newButton.setText(answer.answer);
			if(intUserChoice == btnCount){
				newButton.setBackgroundColor(Color.rgb(0, 146, 255));
			}else{
				newButton.setBackgroundColor(Color.rgb(221, 221, 221));
			}
			newButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cast works because every button gets its background from
					// setBackgroundColor, which installs a ColorDrawable.
					ColorDrawable buttonColor = (ColorDrawable) v.getBackground();

					// A grey button becomes the only blue one, and its position in the container
					// is saved. A blue button is turned grey and -1 is saved, which clears the
					// choice.
					if(buttonColor.getColor() == Color.rgb(221, 221, 221)){
						for(int i=0; i < linearContainer.getChildCount(); i++){
							Button btn = (Button)linearContainer.getChildAt(i);
							btn.setBackgroundColor(Color.rgb(221, 221, 221));
							if(v == btn){
								_quizActivity.setUserAnswerIndex(_key, i);
							}
						}
						v.setBackgroundColor(Color.rgb(0, 146, 255));

					} else {
						v.setBackgroundColor(Color.rgb(221, 221, 221));
						_quizActivity.setUserAnswerIndex(_key, -1);
					}
			     }
			 });
			 // Set margins on the button container
			ViewGroup.MarginLayoutParams marginLP = (ViewGroup.MarginLayoutParams) linearContainer.getLayoutParams();
			// The container's margins (30 left and right, 2 top and bottom) are set again before
			// each button is added.
			marginLP.setMargins(30, 2, 30, 2);
			linearContainer.setLayoutParams(marginLP);
			linearContainer.addView(newButton);
			btnCount++;
		}
	}
	
}
