/*
 * Shows a multiple-answers question as a vertical column of toggle buttons, one per answer choice,
 * and loads the question text into the activity's shared title WebView. setQuestion must run after
 * onCreateView, because it finds the button container inside the inflated view; each call clears
 * and rebuilds the buttons. The selection is kept as a set of choice positions written as strings.
 * It is read from the activity under the base class key, and the whole set is written back after
 * every tap, so a rebuilt page shows the same selection.
 */
package com.qualcomm.qlearn;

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
import java.util.HashSet;
import java.util.Set;

public class EPQuizMultipleAnswersQuestionFragment extends EPQuizQuestionFragment {
    /**
     * Positions of the selected choices as decimal strings, e.g. {"0", "2"} when the first and
     * third choices are selected; every button's click listener shares and mutates this one set.
     */
    Set<String> _userAnswers;
    View _fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _fragment = inflater.inflate(R.layout.fragment_quiz_multiple_answers_question, container, false);

        return _fragment;
    }

    @Override
    public void setQuestion(EPQuizQuestion question) {
        super.setQuestion(question);

        // Load question title into WebView.
        WebView qtitle = ((EPQuizActivity)(getActivity())).get_wbvQTitle();
        qtitle.loadDataWithBaseURL("", question.question, "text/html", "UTF-8", "");
        WebViewClient webClient = new EduWebViewClient();
        qtitle.setWebViewClient(webClient);

        // Create buttons inside container
        LinearLayout linearContainer = (LinearLayout) _fragment.findViewById(R.id.linearContainer);

        // Remove all buttons
        if(linearContainer.getChildCount() > 0)
            linearContainer.removeAllViews();

        // Get currently saved answers
        _userAnswers = _quizActivity.getUserAnswers(_key);
        // When nothing is saved for this key, an empty set is used, so every button starts
        // unselected.
        if(_userAnswers == null)
            _userAnswers = new HashSet<String>();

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
            // The tag stores the choice position in the same string form as _userAnswers, so the
            // click handler can add or remove it directly.
            newButton.setTag(String.valueOf(index));
            // A saved position turns its button blue; every other button is grey.
            if (_userAnswers.contains(String.valueOf(index))) {
                newButton.setBackgroundColor(0xFF0092FF);
            } else {
                newButton.setBackgroundColor(0xFFDDDDDD);
            }
            newButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ColorDrawable buttonColor = (ColorDrawable) v.getBackground();
                    // The background colour doubles as the selection state. Grey means unselected,
                    // so the tap adds the tag and paints the button blue; any other colour removes
                    // the tag and paints it grey. The cast holds because the background was set
                    // with setBackgroundColor.
                    if (buttonColor.getColor() == 0xFFDDDDDD) {
                        _userAnswers.add((String) v.getTag());
                        v.setBackgroundColor(0xFF0092FF);
                    } else {
                        _userAnswers.remove((String) v.getTag());
                        v.setBackgroundColor(0xFFDDDDDD);
                    }

                    // The full set is stored after each toggle rather than only at the end.
                    _quizActivity.setUserAnswers(_key, _userAnswers);
                }
            });

            // The container's outer margins are reset to the same values on every pass of the
            // loop.
            ViewGroup.MarginLayoutParams marginLP = (ViewGroup.MarginLayoutParams) linearContainer.getLayoutParams();
            marginLP.setMargins(30, 2, 30, 2);
            linearContainer.setLayoutParams(marginLP);

            linearContainer.addView(newButton);

            index++;
        }
    }
}
