/*
 * Shows an essay question and keeps its typed answer in the quiz activity's preferences.
 * setQuestion loads the question HTML into the activity's title view and restores any saved text.
 * Hiding the fragment saves the text under the current key.
 */
package com.qualcomm.qlearn;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.qualcomm.qlearn.helper.EduWebViewClient;
import com.qualcomm.qlearn.objectmodel.EPQuizQuestion;

public class EPQuizEssayQuestionFragment extends EPQuizQuestionFragment {

    private View _fragment;
    private EditText _etEssay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _fragment = inflater.inflate(R.layout.fragment_quiz_essay_question, container, false);

        _etEssay = (EditText) _fragment.findViewById(R.id.etEssay);
        return  _fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The activity hides every fragment before a page change or submission, so this save runs
        // while _key still belongs to the question being left.
        if (hidden) {
            saveAnswerInPrefs();
        }
        // The keyboard is dismissed whether the fragment is hidden or shown.
        dismissKeyboard();
    }


    private void saveAnswerInPrefs() {
        // Saves nothing until setQuestion has run and the view exists.
        if (_quizActivity != null && _key != null && _etEssay != null && _etEssay.getText() != null) {
            _quizActivity.setUserAnswerText(_key, _etEssay.getText().toString());
        }
    }


    private void dismissKeyboard() {
        if( _etEssay != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_etEssay.getWindowToken(), 0);
        }
    }



    @Override
    public void setQuestion(EPQuizQuestion question) {
        super.setQuestion(question);

        WebView _wbvQTitle = ((EPQuizActivity)getActivity()).get_wbvQTitle();
        _wbvQTitle.loadDataWithBaseURL("", question.question, "text/html", "UTF-8", "");
        WebViewClient webClient = new EduWebViewClient();
        _wbvQTitle.setWebViewClient(webClient);

        // The text is null when nothing was saved, which leaves the EditText empty.
        String answerString = _quizActivity.getUserAnswerText(_key);
        _etEssay.setText(answerString);
    }

}
