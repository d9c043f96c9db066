/*
 * Shows a free-text question: the question HTML goes into the activity's title WebView, and the
 * answer is typed into an EditText. The saved text is restored in setQuestion, which needs the
 * view from onCreateView. It is written back to the activity only when the fragment is hidden. The
 * keyboard is dismissed on every hide or show change.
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

public class EPQuizShortAnswerQuestionFragment extends EPQuizQuestionFragment {
    View _fragment;
    EditText _etAnswer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _fragment = inflater.inflate(R.layout.fragment_quiz_short_answer_question, container, false);
        _etAnswer = (EditText) _fragment.findViewById(R.id.etAnswer);

        return _fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Save answer when leaving this page
        if(hidden) {
            // Saving only on hide means text typed while the page is showing is stored only when
            // the user navigates away.
            saveAnswerInPrefs();
        }

        // Dismiss keyboard when leaving this page
        dismissKeyboard();
    }

    private void saveAnswerInPrefs() {
        // Before setQuestion runs, _quizActivity and _key are null, so nothing is saved.
        if(_quizActivity != null && _key != null && _etAnswer != null && _etAnswer.getText() != null) {
            _quizActivity.setUserAnswerText(_key, _etAnswer.getText().toString());
        }
    }

    private void dismissKeyboard() {
        if(_etAnswer != null) {
            // The keyboard is hidden through the EditText's window token, and this step is skipped
            // when the view was never inflated.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(_etAnswer.getWindowToken(),0);
        }
    }

    @Override
    public void setQuestion(EPQuizQuestion question) {
        super.setQuestion(question);

        // Load question title into WebView.
        WebView qtitle = ((EPQuizActivity)(getActivity())).get_wbvQTitle();
        qtitle.loadDataWithBaseURL("", question.question, "text/html", "UTF-8", "");
        WebViewClient webClient = new EduWebViewClient();
        qtitle.setWebViewClient(webClient);

        // Get currently saved answer
        String userAnswer = _quizActivity.getUserAnswerText(_key);
        // The stored text, if any, replaces whatever the field held from a previous question.
        _etAnswer.setText(userAnswer);
    }
}
