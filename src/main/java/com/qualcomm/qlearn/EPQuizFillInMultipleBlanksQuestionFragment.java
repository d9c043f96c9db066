/*
 * Shows a fill-in-multiple-blanks question by loading its HTML into the quiz activity's shared
 * title WebView. It has no input and stores no answer, so submission sends an empty answer for it.
 */
package com.qualcomm.qlearn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualcomm.qlearn.helper.EduWebViewClient;
import com.qualcomm.qlearn.objectmodel.EPQuizQuestion;

public class EPQuizFillInMultipleBlanksQuestionFragment extends EPQuizQuestionFragment {

    View _fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _fragment = inflater.inflate(R.layout.fragment_quiz_fill_in_multiple_blanks_question, container, false);
        return  _fragment;
    }


    @Override
    public void setQuestion(EPQuizQuestion question) {
        super.setQuestion(question);

        // Replaces whatever the title view showed before, which is either the instructions or the
        // previous question.
        WebView _wbvQTitle = ((EPQuizActivity)getActivity()).get_wbvQTitle();
        _wbvQTitle.loadDataWithBaseURL("", question.question, "text/html", "UTF-8", "");
        WebViewClient webClient = new EduWebViewClient();
        _wbvQTitle.setWebViewClient(webClient);
   }

}
