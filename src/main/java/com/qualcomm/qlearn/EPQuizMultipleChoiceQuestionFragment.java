/*
 * Shows a single-choice question as a column of buttons, one per answer, and loads the question
 * text into the activity's shared title WebView. setQuestion needs the view from onCreateView and
 * rebuilds the buttons on each call. At most one button is blue at a time. The chosen position is
 * stored in the activity as an integer index under the base class key, and -1 is stored when the
 * choice is cleared.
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

public class EPQuizMultipleChoiceQuestionFragment extends EPQuizQuestionFragment {
    View _fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _fragment = inflater.inflate(R.layout.fragment_quiz_multiple_choice_question, container, false);

        return _fragment;
    }

    @Override
    public void setQuestion(EPQuizQuestion question) {
        super.setQuestion(question);

        // Load question title into WebView.
        WebView qtitle = _quizActivity.get_wbvQTitle();
        qtitle.loadDataWithBaseURL("", question.question, "text/html", "UTF-8", "");
        WebViewClient webClient = new EduWebViewClient();
        qtitle.setWebViewClient(webClient);

        // Create buttons inside container
        final LinearLayout linearContainer = (LinearLayout) _fragment.findViewById(R.id.linearContainer);

        // Remove all buttons
        if(linearContainer.getChildCount() > 0)
            linearContainer.removeAllViews();

        // The saved index picks the one button drawn blue; -1, or any value that matches no
        // position, leaves every button grey.
        int userAnswerIndex = _quizActivity.getUserAnswerIndex(_key);

        // Populate buttons for answer choices
        ArrayList<EPQuizAnswer> answers = question.getQuizAnswers();
        int index = 0;
        for(EPQuizAnswer answer: answers)
        {
            Button newButton = new Button(getActivity());
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 10);
            newButton.setLayoutParams(params);
            newButton.setText(answer.answer);
            // Text is forced to black so it stays readable on both the grey and the blue
            // background.
            newButton.setTextColor(Color.BLACK);
            if(userAnswerIndex == index) {
                newButton.setBackgroundColor(0xFF0092FF);
            }
            else {
                newButton.setBackgroundColor(0xFFDDDDDD);
            }
            newButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reset background color for all buttons, update the environment variable with currently selected answer
                    ColorDrawable buttonColor = (ColorDrawable) v.getBackground();
                    // Tapping a grey button first greys every child, then stores the position of
                    // the tapped button, found by identity in the container. Tapping the third
                    // button stores 2. The tapped button is then painted blue.
                    if (buttonColor.getColor() == 0xFFDDDDDD) {
                        for(int i = 0; i < linearContainer.getChildCount(); i++) {
                            Button btn = (Button) linearContainer.getChildAt(i) ;
                            btn.setBackgroundColor(0xFFDDDDDD);
                            if(v == btn) {
                                _quizActivity.setUserAnswerIndex(_key, i);
                            }
                        }
                        v.setBackgroundColor(0xFF0092FF);
                    } else {
                        // Tapping the button that is already blue clears the choice and stores -1.
                        v.setBackgroundColor(0xFFDDDDDD);
                        _quizActivity.setUserAnswerIndex(_key, -1);
                    }
                }
            });

            // The container margins are reapplied with identical values for every answer.
            ViewGroup.MarginLayoutParams marginLP = (ViewGroup.MarginLayoutParams) linearContainer.getLayoutParams();
            marginLP.setMargins(30, 2, 30, 2);
            linearContainer.setLayoutParams(marginLP);

            linearContainer.addView(newButton);

            index++;
        }
    }
}
