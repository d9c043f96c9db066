/*
 * Base for the single-question fragments. setQuestion records the question, the hosting quiz
 * activity and the storage key that subclasses use to read and write answers, so subclasses call
 * it first.
 */
package com.qualcomm.qlearn;

import android.app.Fragment;

import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPQuizQuestion;

public class EPQuizQuestionFragment extends Fragment {
    private EPQuizQuestion _question;
    public EPQuizQuestion getQuestion() {
        return _question;
    }
    public void setQuestion(EPQuizQuestion question) {
        _question = question;
        // The activity is captured here, so _quizActivity stays null until setQuestion has run.
        _quizActivity = (EPQuizActivity)(getActivity());

        // Key identifying this user's answer to this question
        String loginUserId = Utilities.getObjFrmShared("personID");
        // The key joins user, quiz and question, e.g. user "7", quiz 3, question "12" gives
        // "uid-7-quiz-3-12", so answers from different users and quizzes stay separate.
        _key = "uid-" + loginUserId + "-quiz-" + _question.quiz + "-" + _question.identifier;
    };

    String _key;
    EPQuizActivity _quizActivity;

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // Each time the fragment is hidden or shown, the shared quiz scroll view returns to the
        // top, but only after setQuestion has run.
        if(_quizActivity != null)
            _quizActivity.get_quizScrollview().smoothScrollTo(0,0);
    }
}
