/*
 * Runs a quiz as a sequence of pages: page 0 shows the quiz instructions, and pages 1 to N show
 * one stored question each in the fragment that matches its type. The Previous, Next and Start
 * buttons all go through showQuestion. showQuestion saves the page position, hides every fragment
 * so the visible one writes its answer to shared preferences, and then hands the new question to
 * the matching fragment through a reflective setQuestion call. Answers and the page position live
 * in one preferences file under per-user keys. Going past the last page makes submitQuiz read
 * those answers back and stop at the first missing one. If all are present, it asks for
 * confirmation and posts one JSON array from a background task, which then saves the assignment
 * and closes the activity.
 */
package com.qualcomm.qlearn;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualcomm.qlearn.helper.AppConstants;
import com.qualcomm.qlearn.helper.EPLog;
import com.qualcomm.qlearn.helper.EPNetworkUtility;
import com.qualcomm.qlearn.helper.EduWebViewClient;
import com.qualcomm.qlearn.helper.Utilities;
import com.qualcomm.qlearn.objectmodel.EPQuiz;
import com.qualcomm.qlearn.objectmodel.EPQuizAnswer;
import com.qualcomm.qlearn.objectmodel.EPQuizQuestion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class EPQuizActivity extends EPAssignmentBaseActivity {

    private static final String TAG = "EPQuizActivity";

    //assorted views
    WebView _wbvQTitle;
    ScrollView _quizScrollview;
    ImageView _ivDropdown;
    TextView _tvCount;
    Button _btnNextOrSubmit;
    Button _btn_previous;
    Button _btn_start;
    /**
     * Created at the end of onCreate and used by QuizSubmissionAsyncTask for the answer POST.
     */
    EPNetworkUtility _networkManager;

    //set of questions to display in this quiz - in sequential order
    ArrayList<EPQuizQuestion> _questions;

    //current Question
    int _currentQuestion;

    //question fragment ids
    int[] _fragmentIds = {R.id.multiple_choice_question_fragment,
            R.id.essay_question_fragment,
            R.id.fill_in_multiple_blanks_question_fragment,
            R.id.multiple_answers_question_fragment,
            R.id.text_only_question_fragment,
            R.id.true_false_question_fragment,
            R.id.short_answer_question_fragment};

    //submission payloads, array of k-v pairs mapping question_ids to answers
    List<HashMap<String, String>> _payloads;

    //parent quiz - contains questions as children
    EPQuiz _quiz;

    //fragment of the question currently shown
    Fragment _fragment;

    /**
     * Question fragments call this to load their question HTML into this shared title WebView,
     * replacing the instructions or the previous question.
     */
    public WebView get_wbvQTitle() {
        return _wbvQTitle;
    }

    /**
     * Returns the scroll view that wraps the quiz content.
     */
    public ScrollView get_quizScrollview() { return _quizScrollview; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button backButton = (Button)findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.animation_enter_fromleft,R.anim.animation_leave_toright);
            }
        });

        //get reference to scrollview
        _quizScrollview = (ScrollView) findViewById(R.id.quiz_scrollview);

        _btn_previous = (Button) findViewById(R.id.btnPrevious);
        _btn_previous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From question 1 this leads to page 0, the instructions page, where the Start
                // button replaces Previous and Next.
                showQuestion(_currentQuestion - 1);
            }
        });


        _btnNextOrSubmit = (Button) findViewById(R.id.btnNext);
        _btnNextOrSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the last question this button is labelled Submit, and size + 1 sends
                // showQuestion into its submission branch.
                showQuestion(_currentQuestion + 1);
            }
        });

        _btn_start = (Button) findViewById(R.id.btnStart);
        _btn_start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A quiz without questions stays on the instructions page, because showQuestion(1)
                // would look for a question that does not exist.
                if(_questions != null && _questions.size() > 0) {
                    showQuestion(1);
                }
            }
        });

        //set the title
        TextView quizTitle = (TextView) findViewById(R.id.lbl_assignment_title);
        quizTitle.setText(_assignment.title);

        //set the courseTitle
        TextView courseTitle  = (TextView)findViewById(R.id.lbl_course_title);
        courseTitle.setText(_assignment.getSectionTitle());

        // Must run before the position key is built, because that key reads _quiz.identifier.
        loadQuiz();

        //hide all the fragment first
        hideAllFragments();

        // keep track if we were at which question
        String loginUserId = Utilities.getObjFrmShared("personID");
        // The position key has no question suffix, so it never clashes with the per-question
        // answer keys kept in the same preferences file.
        String key = "uid-" + loginUserId + "-quiz-" + _quiz.identifier;
        // Defaults to 0 on a first visit, so the quiz opens on its instructions page.
        _currentQuestion = getCurrentQuestion(key);

        showQuestion(_currentQuestion);

        _networkManager = new EPNetworkUtility();

        //add helper fragment
        super.addHelperFragment(R.id.assignmentHelperContainer, 3);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_quiz;
    }

    @Override
    protected int getBackgroundResourceId() {
        return R.drawable.courses_bg_color;
    }

    @Override
    protected String getTitleText() {
        return "Quiz";
    }

    @Override
    protected String getBackButtonText() {
        return "Assignments";
    }

    public Button get_btn_start() {
        return _btn_start;
    }

    /**
     * Loads the quiz and its questions, and sets up the title and question count views.
     */
    private void loadQuiz() {

        if (_assignment != null) {
            // The assignment's contentID, turned into a string, is the lookup key for the stored
            // quiz.
            _quiz = _dbHelper.getQuizForIdentifier(String.valueOf(_assignment.contentID));
            _questions = _quiz.getQuizQuestions();

            _wbvQTitle = (WebView) findViewById(R.id.wbvQTitle);
            WebViewClient webClient = new EduWebViewClient();
            _wbvQTitle.setWebViewClient(webClient);

            _tvCount = (TextView) findViewById(R.id.tvCount);
            _tvCount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){
                    EPLog.v(TAG, "CLICKED");
                    showOrHideQuestions();
                }
            });

            _ivDropdown = (ImageView) findViewById(R.id.ivDropdown);
            _ivDropdown.setClickable(true);
            _ivDropdown.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){
                    EPLog.v(TAG, "CLICKED");
                    showOrHideQuestions();
                }
            });

        }
    }

    /**
     * Toggle show questions or hide questions with EPQuizQuestionsFragment
     */
    private void showOrHideQuestions() {
        FragmentManager fm = getFragmentManager();
        EPQuizQuestionsFragment fragment = (EPQuizQuestionsFragment)fm.findFragmentById(R.id.quiz_questions_fragment);
        // Both the count label and the dropdown arrow lead here, so either one toggles the
        // question list.
        if (fragment.isVisible()) {
            fm.beginTransaction().hide(fragment).commit();
        }
        else {
            // The list is refilled each time it opens, so it reflects the current state.
            fragment.populateQuestions();
            fm.beginTransaction().show(fragment).commit();
        }
    }

    /**
     * A quiz presents each question in its own fragment.  This method hides all of those
     * fragments (called when transitioning to a new question).
     */
    private void hideAllFragments() {
          FragmentManager fm = getFragmentManager();

        //hide all the types of question fragment
        for (int i = 0; i < _fragmentIds.length; i++) {
            // Walks all seven question-type fragments, so no stale question stays on screen
            // whatever the previous type was.
            Fragment fragment = fm.findFragmentById(_fragmentIds[i]);
            fm.beginTransaction().hide(fragment).commit();
        }

        //hide quiz question fragment
        Fragment fragment = fm.findFragmentById(R.id.quiz_questions_fragment);
        fm.beginTransaction().hide(fragment).commit();
        // the shown page saves its answer now, under its own question's key, before the next question is set
        fm.executePendingTransactions();
    }

    /***
     * Saves the position of the questions in the quiz.
     * @param quizQuestionidentifier -  used to save the data to storage uniquely.
     * @param questionNumber - the current question number in the quiz.
     */
    private void setCurrentQuestion(String quizQuestionidentifier, int questionNumber) {
        // Every getter and setter below uses this same preferences file named after the class, so
        // only the key keeps a quiz position apart from an answer.
        SharedPreferences settings = getSharedPreferences(EPQuizActivity.class.getSimpleName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(quizQuestionidentifier, questionNumber);
        // commit writes synchronously, so a value set here can be read back immediately by
        // submitQuiz.
        editor.commit();
    }
    private int getCurrentQuestion(String quizQuestionidentifier) {
        SharedPreferences settings = getSharedPreferences(EPQuizActivity.class.getSimpleName(), MODE_PRIVATE);
        // Besides returning the saved page, this also updates _currentQuestion directly.
        _currentQuestion = settings.getInt(quizQuestionidentifier, 0);
        return _currentQuestion;
    }

    /***
     * Sets the index of the user answer to a shared preference.
     * Can only answer one.
     * @param quizQuestionidentifier
     * @param userAnswerIndex
     */
    public void setUserAnswerIndex(String quizQuestionidentifier, int userAnswerIndex) {
        SharedPreferences settings = getSharedPreferences(EPQuizActivity.class.getSimpleName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(quizQuestionidentifier, userAnswerIndex);
        editor.commit();
    }
    /***
     * @param quizQuestionidentifier
     * @return answer index, or -1 if none was saved
     */
    public int getUserAnswerIndex(String quizQuestionidentifier) {
        SharedPreferences settings = getSharedPreferences(EPQuizActivity.class.getSimpleName(), MODE_PRIVATE);
        // -1 marks no selection, and submitQuiz checks for it before indexing the answer list.
        int answerIndex = settings.getInt(quizQuestionidentifier, -1);
        return answerIndex;
    }


    /***
     * Sets a set of user answers to a shared preference.
     * Used for MultipleAnswers Question
     * @param quizQuestionidentifier
     */
    public void setUserAnswers(String quizQuestionidentifier, Set<String> answers) {
        SharedPreferences settings = getSharedPreferences(EPQuizActivity.class.getSimpleName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The stored strings are answer indexes, which submitQuiz parses back with
        // Integer.parseInt.
        editor.putStringSet(quizQuestionidentifier, answers);
        editor.commit();
    }
    /***
     * @param quizQuestionidentifier
     * @return set of answers, or null if none was saved
     */
    public Set<String> getUserAnswers(String quizQuestionidentifier) {
        SharedPreferences settings = getSharedPreferences(EPQuizActivity.class.getSimpleName(), MODE_PRIVATE);
        Set<String> answers = settings.getStringSet(quizQuestionidentifier, null);
        return answers;
    }

    /***
     * Sets a single answer to a shared preference.
     * Can only answer one.
     * @param quizQuestionidentifier
     * @param answer
     */
    public void setUserAnswerText(String quizQuestionidentifier, String answer) {
        SharedPreferences settings = getSharedPreferences(EPQuizActivity.class.getSimpleName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(quizQuestionidentifier, answer);
        editor.commit();
    }
    /***
     * @param quizQuestionidentifier
     * @return answerString
     */
    public String getUserAnswerText(String quizQuestionidentifier) {
        SharedPreferences settings = getSharedPreferences(EPQuizActivity.class.getSimpleName(), MODE_PRIVATE);
        String answerString = settings.getString(quizQuestionidentifier, null);
        return answerString;
    }



    private void submitQuiz() {
        // On submit, submit the entire quiz to the server.

        /**
         * Fetch the saved user answers and build one payload per question
          */
        _payloads = new ArrayList<HashMap<String, String>>();
        // Checks and builds in question order, so the first unanswered question found is the one
        // named in the message.
        for (int i = 0; i < _questions.size(); ++i ) {
            EPQuizQuestion question  = _questions.get(i);
            ArrayList<EPQuizAnswer> answers = question.getQuizAnswers();
            String answerText = "";

            String loginUserId = Utilities.getObjFrmShared("personID");
            // Same key shape the answer setters write under. For example, person "42", quiz "7"
            // and question "13" give "uid-42-quiz-7-13".
            String quizQuestionidentifier = "uid-" + loginUserId + "-quiz-" + question.quiz + "-" + question.identifier;

            if (question.questionType.equalsIgnoreCase("multiple_choice_question")) {
                // Get the answerIndex.
                int userAnswerIndex = getUserAnswerIndex(quizQuestionidentifier);
                if (userAnswerIndex == -1) {
                    // None of the questions was selected
                    Toast.makeText(this, "Unable to submit: please complete question " + (i + 1) + " first.", Toast.LENGTH_LONG).show();
                    return;
                }

                // The saved value is a position in this question's answer list, and that answer's
                // identifier is what gets sent.
                EPQuizAnswer answer = answers.get(userAnswerIndex);
                answerText = answer.identifier;
            }
            else if (question.questionType.equalsIgnoreCase("essay_question")) {
                String answerString = getUserAnswerText(quizQuestionidentifier);
                if (answerString == null || answerString.trim().length() == 0) {
                    // Empty essay answer.
                    Toast.makeText(this, "Unable to submit: please complete question " + (i + 1) + " first.", Toast.LENGTH_LONG).show();
                    return;
                }
                answerText = answerString;
            }
            else if (question.questionType.equalsIgnoreCase("fill_in_multiple_blanks_question")) {

            }
            else if (question.questionType.equalsIgnoreCase("multiple_answers_question")) {

                Set<String> answerIndex = getUserAnswers(quizQuestionidentifier);

                if  (answerIndex == null || answerIndex.size() == 0) {
                    // None of the questions was selected
                    Toast.makeText(this, "Unable to submit: please complete question " + (i + 1) + " first.", Toast.LENGTH_LONG).show();
                    return;
                }

                // Set order decides the order in the string. For example, saved indexes "0" and
                // "2" give "answer[]=<id0>&answer[]=<id2>", built from each answer's answerID.
                Iterator<String> iterator = answerIndex.iterator();

                while (iterator.hasNext()) {
                    String answer = iterator.next();
                    if (answerText.length() == 0)
                        answerText = "answer[]=" + answers.get(Integer.parseInt(answer)).answerID;
                    else {
                        answerText = answerText + "&answer[]=" + answers.get(Integer.parseInt(answer)).answerID;
                    }
                }
            }
            else if (question.questionType.equalsIgnoreCase("text_only_question")) {

            }
            else if (question.questionType.equalsIgnoreCase("true_false_question")) {

                int userAnswerIndex  = getUserAnswerIndex(quizQuestionidentifier);

                if (userAnswerIndex == -1) {
                    // None of the True or False was selected
                    Toast.makeText(this, "Unable to submit: please complete question " + (i + 1) + " first.", Toast.LENGTH_LONG).show();
                    return;
                }

                EPQuizAnswer answer  = answers.get(userAnswerIndex);
                answerText = answer.identifier;
            }
            else if (question.questionType.equalsIgnoreCase("short_answer_question")) {
                String answerString = getUserAnswerText(quizQuestionidentifier);
                if (answerString == null || answerString.trim().length() == 0) {
                    // Empty short answer.
                    Toast.makeText(this, "Unable to submit: please complete question " + (i + 1) + " first.", Toast.LENGTH_LONG).show();
                    return;
                }
                answerText = answerString;
            }

            // Text-only questions send nothing. Fill-in-blank questions, and any type not matched
            // above, still get a payload, with an empty answer.
            if (!question.questionType.equalsIgnoreCase("text_only_question")) {
                HashMap<String, String> postObject = new HashMap<String, String>();
                postObject.put("questionID", question.identifier);
                postObject.put("answer", answerText);
                // Every payload carries the same attempt number, taken from the quiz.
                postObject.put("attempt", String.valueOf(_quiz.next_attempt_number));
                _payloads.add(postObject);
            }
        }

        // Payloads are fully built before the confirmation is shown, so Cancel leaves _payloads
        // filled but unsent.
        EPLog.v(TAG, "payloads=" + _payloads);
        // Confirm submission
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("Submit Quiz");
        // set dialog message
        alertDialogBuilder
                .setMessage("Are you sure you want to submit the quiz?")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Now submit the quiz.

                        EPNetworkUtility networkManager = new EPNetworkUtility();
                        // The submission event is reported before the background POST starts,
                        // whatever the POST later returns.
                        networkManager.reportEventNonJSON("quiz_submission", "created", "assignmentID",
                                String.valueOf(_assignment.identifier));

                        // The task reads only its first argument, so _payloads becomes the posted
                        // array.
                        new QuizSubmissionAsyncTask().execute( _payloads, null);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }


    // Handle questions.
    public void showQuestion(int questionNumber) {
        // With no question list, only the instructions are shown; the count and dropdown are
        // hidden and the position is not saved.
        if (_questions == null ) {
            _wbvQTitle.loadDataWithBaseURL("", _quiz.instructions, "text/html", "UTF-8", "");
            _tvCount.setVisibility(View.INVISIBLE);
            _ivDropdown.setVisibility(View.INVISIBLE);
        }
        else if (questionNumber > _questions.size()) {
            // End of quiz, submit it. The shown page saves its answer when hidden, so it is hidden first, and
            // shown again at once: it stays on screen when the submission stops at a missing answer or is cancelled.
            getFragmentManager().beginTransaction().hide(_fragment).commit();
            // Running the hide now triggers the page's answer save right away, so submitQuiz reads
            // the latest value from preferences.
            getFragmentManager().executePendingTransactions();
            getFragmentManager().beginTransaction().show(_fragment).commit();
            submitQuiz();
        }
        else {
            // Button state is set before _currentQuestion changes and depends only on the
            // requested page number.
            setQuizNavButtonVisibilityForQuestion(questionNumber);

            _currentQuestion = questionNumber;

            // keep track if we were at which question
            String loginUserId = Utilities.getObjFrmShared("personID");
            String quizQuestionidentifier = "uid-" + loginUserId + "-quiz-" + _quiz.identifier;
            // Saving on every page change lets onCreate reopen the quiz on the same page later.
            setCurrentQuestion(quizQuestionidentifier, questionNumber);

            // hide all the question fragments first
            hideAllFragments();
            // Page 0 is the instructions page, so the title WebView gets the quiz instructions and
            // the label gets the total, for example "5 questions".
            if (questionNumber == 0) {
                _wbvQTitle.loadDataWithBaseURL("", _quiz.instructions, "text/html", "UTF-8", "");
                _tvCount.setText(_questions.size() + " questions");
            } else {
                // For example, page 3 of 5 reads "3 of 5".
                _tvCount.setText(questionNumber + " of " + _questions.size());

                FragmentManager fm = getFragmentManager();

                // Page numbers start at 1 and the list at 0, so page 3 shows _questions.get(2).
                EPQuizQuestion question = _questions.get(questionNumber - 1);

                if (question.questionType.equalsIgnoreCase("multiple_choice_question")) {
                    _fragment = fm.findFragmentById(R.id.multiple_choice_question_fragment);
                } else if (question.questionType.equalsIgnoreCase("essay_question")) {
                    _fragment = fm.findFragmentById(R.id.essay_question_fragment);
                } else if (question.questionType.equalsIgnoreCase("fill_in_multiple_blanks_question")) {
                    _fragment = fm.findFragmentById(R.id.fill_in_multiple_blanks_question_fragment);
                } else if (question.questionType.equalsIgnoreCase("multiple_answers_question")) {
                    _fragment = fm.findFragmentById(R.id.multiple_answers_question_fragment);
                } else if (question.questionType.equalsIgnoreCase("text_only_question")) {
                    _fragment = fm.findFragmentById(R.id.text_only_question_fragment);
                } else if (question.questionType.equalsIgnoreCase("true_false_question")) {
                    _fragment = fm.findFragmentById(R.id.true_false_question_fragment);
                } else if (question.questionType.equalsIgnoreCase("short_answer_question")) {
                    _fragment = fm.findFragmentById(R.id.short_answer_question_fragment);
                }

                if (_fragment != null) {
                    try {
                        // each question fragment exposes setQuestion(EPQuizQuestion)
                        Method m = _fragment.getClass().getMethod("setQuestion", new Class[]{EPQuizQuestion.class});
                        // The called fragment updates the shared title WebView and restores any
                        // saved answer for this question.
                        m.invoke(_fragment, question);
                    } catch (NoSuchMethodException e) {
                        // A fragment class without a public setQuestion(EPQuizQuestion) is
                        // reported on screen instead of failing.
                        Toast.makeText(this, "Method setQuestion required for " + String.valueOf(_fragment.getClass()), Toast.LENGTH_LONG).show();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    // Shown only after setQuestion, so the fragment appears already filled with
                    // the new question.
                    fm.beginTransaction().show(_fragment).commit();
                }

            }
        }
    }


    /**
     * Page 0 shows only Start. Any other page shows Previous and Next, and on page N the Next
     * button turns into Submit, losing its arrow icon.
     */
    private void setQuizNavButtonVisibilityForQuestion(int indexOfQuestion) {
        if (indexOfQuestion == 0) {
            _btn_previous.setVisibility(View.INVISIBLE);
            _btnNextOrSubmit.setVisibility(View.INVISIBLE);
            _btn_start.setVisibility(View.VISIBLE);
        }
        else {
            _btn_previous.setVisibility(View.VISIBLE);
            _btnNextOrSubmit.setVisibility(View.VISIBLE);
            _btn_start.setVisibility(View.INVISIBLE);
        }

        // Equality with the size marks the last question. For example, page 5 of 5 shows Submit.
        if (indexOfQuestion == _questions.size()) {
            _btnNextOrSubmit.setText("Submit");
            _btnNextOrSubmit.setCompoundDrawables(null, null, null, null);
        }
        else {
            _btnNextOrSubmit.setText("Next");
            _btnNextOrSubmit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);
        }
    }



    /**
     * Posts the payloads off the main thread behind a progress dialog that cannot be cancelled,
     * then closes the activity when done.
     */
    private class QuizSubmissionAsyncTask extends AsyncTask<List<HashMap<String, String>>, String, String> {
        ProgressDialog dialogbox = new ProgressDialog(EPQuizActivity.this);

        @Override
        protected void onPreExecute() {
            dialogbox.show();
            dialogbox.setCancelable(false);
            // The custom layout is set after show, and its label is then set to the submitting
            // message.
            dialogbox.setContentView(R.layout.progress_custom_dialog);
            ((TextView)dialogbox.findViewById(R.id.courseTitle_tv)).setText("Submitting quiz...");
            dialogbox.setTitle("Android Custom Dialog Box");

        }

        @Override
        protected String doInBackground(List<HashMap<String, String>>... string) {
            // Each HashMap becomes one JSON object with questionID, answer and attempt, in
            // question order.
            JSONArray jsonArray = new JSONArray(string[0]);
            String urlString = AppConstants.getApiBaseUrl() + "/quiz/" + _quiz.identifier + "/answersubmission";
            String returnData = _networkManager.getHttpConnectionPostMethod(urlString, jsonArray);

            // The assignment is saved after the POST whatever the server returned, including a
            // null response.
            _quiz.saveQuizAssignmentToDB(_assignment);

            return returnData;
        }

        @Override
        protected void onPostExecute(String returnData) {
            EPLog.v(TAG, "onPostExecute: result=" + returnData);

            if (dialogbox.isShowing()) {
                dialogbox.dismiss();
            }

            // Closes the quiz after every submission, whatever returnData holds.
            finish();
        }
    }


}
