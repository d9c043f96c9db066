/*
 * Shows a question that takes no answer. setQuestion only records the question through the base
 * class and loads its HTML into the activity's shared title WebView.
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

public class EPQuizTextOnlyQuestionFragment extends EPQuizQuestionFragment {
    View _fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _fragment = inflater.inflate(R.layout.fragment_quiz_text_only_question, container, false);
        return _fragment;
    }

    @Override
    public void setQuestion(EPQuizQuestion question) {
        super.setQuestion(question);

        // Load question title into WebView.
        WebView qtitle = ((EPQuizActivity)(getActivity())).get_wbvQTitle();
        // The HTML is loaded with an empty base URL, and a new EduWebViewClient is attached to the
        // WebView on each call.
        qtitle.loadDataWithBaseURL("", question.question, "text/html", "UTF-8", "");
        WebViewClient webClient = new EduWebViewClient();
        qtitle.setWebViewClient(webClient);
    }
}
