/*
 * Drives the quiz screen against the test backend through Robolectric. Each test signs a student
 * in, opens the quiz from its Grades row and answers page by page through the question fragments.
 * It presses Next until that button reads Submit, then confirms. The first test checks the stored
 * attempt's answers, score and cached copy. The second shows that an unanswered question blocks
 * submission. The third edits the backend's quiz before opening it, so two short answers come in a
 * row and the second is last. The choose and type helpers first assert that the named fragment is
 * the visible page.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A quiz with every question type, answered page by page and submitted; the server scores it from the answer weights. */
@RunWith(RobolectricTestRunner.class)
public class QuizTakeTest {

    /**
     * Started in setUp and passed to openQuiz, which waits on its request log; the tests read
     * stored attempts and edit quiz data through it.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // Runs before each test, so every test begins from the state AppHost.start sets up.
        backend = AppHost.start();
    }

    @Test
    public void everyTypeIsAnsweredSubmittedAndScored() {
        EPQuizActivity quiz = openQuiz(backend);
        click(quiz, R.id.btnStart);
        // The index is the child position inside the page's linearContainer, so 0 taps the first
        // listed answer.
        choose(quiz, R.id.multiple_choice_question_fragment, 0);      // 7201, correct: 2 points
        click(quiz, R.id.btnNext);
        // Two taps on the same multiple-answer page select two answers; they are sent together as
        // answer[]=7204&answer[]=7205.
        choose(quiz, R.id.multiple_answers_question_fragment, 0);     // 7204, correct: 1 of 2 points
        choose(quiz, R.id.multiple_answers_question_fragment, 1);     // 7205, wrong
        click(quiz, R.id.btnNext);
        choose(quiz, R.id.true_false_question_fragment, 1);           // False, correct: 1 point
        click(quiz, R.id.btnNext);
        type(quiz, R.id.short_answer_question_fragment, R.id.etAnswer, "No hands up");  // 1 point
        click(quiz, R.id.btnNext);
        type(quiz, R.id.essay_question_fragment, R.id.etEssay, "I waited before taking answers.");
        // The fill-in-the-blanks page takes no input here and is sent with an empty answer
        // (question 7106 below).
        click(quiz, R.id.btnNext);                                    // fill in the blanks: shown only
        click(quiz, R.id.btnNext);                                    // text only
        // The label check shows that the text-only page is the last one, where Next has turned
        // into Submit.
        assertEquals("Submit", ((android.widget.Button) quiz.findViewById(R.id.btnNext)).getText().toString());
        click(quiz, R.id.btnNext);

        // Submit opens a confirmation dialog rather than posting at once; the positive button
        // starts the submission.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Submit Quiz", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Submission completes asynchronously, so the test polls until the activity finishes.
        AppHost.until("the quiz to be submitted and the screen to close", quiz::isFinishing);

        // If several rows match, the loop keeps the last one for personID 1001.
        JsonObject attempt = null;
        for (JsonElement e : backend.array("quizAnswers")) {
            if (e.getAsJsonObject().get("personID").getAsString().equals("1001")) attempt = e.getAsJsonObject();
        }
        assertEquals(1, attempt.get("attempt").getAsInt());
        // Six entries, one per question from 7101 to 7106 in page order; the text-only page
        // contributes none.
        assertEquals("[{\"questionID\":\"7101\",\"answer\":\"7201\"},{\"questionID\":\"7102\",\"answer\":\"answer[]=7204&answer[]=7205\"},"
                + "{\"questionID\":\"7103\",\"answer\":\"7208\"},{\"questionID\":\"7104\",\"answer\":\"No hands up\"},"
                + "{\"questionID\":\"7105\",\"answer\":\"I waited before taking answers.\"},{\"questionID\":\"7106\",\"answer\":\"\"}]",
                attempt.get("answers").toString());
        // The points noted above add up to 5: 2 for 7201, 1 for 7204, 0 for 7205, 1 for False, 1
        // for the short answer.
        assertEquals(5.0, attempt.get("score").getAsDouble(), 0.001);
        // the app fetched the attempt back, so the quiz row now offers the result
        assertTrue(quiz.getSharedPreferences("EPQuizActivity", 0).getString("uid-1001-quiz-7001-attempt-1-answer", "").contains("No hands up"));
    }

    @Test
    public void aMissingAnswerStopsTheSubmission() {
        EPQuizActivity quiz = openQuiz(backend);
        click(quiz, R.id.btnStart);
        // Only the first question is answered; every later page is left empty.
        choose(quiz, R.id.multiple_choice_question_fragment, 2);
        click(quiz, R.id.btnNext);
        // Five presses move through pages 2 to 7 and the sixth presses Submit. The toast names
        // question 2 because it is the first unanswered question, although the later ones are
        // empty too.
        for (int i = 0; i < 6; i++) click(quiz, R.id.btnNext);

        assertEquals("Unable to submit: please complete question 2 first.", ShadowToast.getTextOfLatestToast());
        // The screen stays open and no submission request reaches the backend, so the check
        // happens before any dialog or POST.
        assertFalse(quiz.isFinishing());
        assertFalse(backend.requests().contains("POST /api/quiz/7001/answersubmission"));
    }

    @Test
    public void shortAnswersInARowAndOnTheLastPageAreSent() {
        // the quiz with a second short answer after the first, as its last question
        JsonArray questions = backend.find("quizzes", "quizID", "7001").getAsJsonArray("questions");
        // Turns the essay (question 7105) into a short answer.
        questions.get(4).getAsJsonObject().addProperty("question_type", "short_answer_question");
        // Removes index 6 before index 5 so that index 5 still points to its original element.
        // That leaves five questions, the last a short answer.
        questions.remove(6);
        questions.remove(5);
        EPQuizActivity quiz = openQuiz(backend);
        click(quiz, R.id.btnStart);
        choose(quiz, R.id.multiple_choice_question_fragment, 0);
        click(quiz, R.id.btnNext);
        choose(quiz, R.id.multiple_answers_question_fragment, 0);
        click(quiz, R.id.btnNext);
        choose(quiz, R.id.true_false_question_fragment, 1);
        click(quiz, R.id.btnNext);
        type(quiz, R.id.short_answer_question_fragment, R.id.etAnswer, "No hands up");
        click(quiz, R.id.btnNext);
        // The second question uses the same fragment id; the final check proves each question
        // keeps its own typed text.
        type(quiz, R.id.short_answer_question_fragment, R.id.etAnswer, "Wait time");
        // On the last page this press acts as Submit.
        click(quiz, R.id.btnNext);

        // A null toast means the last page's answer counted as given, so nothing blocked the
        // submission.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.until("the quiz to be submitted and the screen to close", quiz::isFinishing);
        assertTrue(backend.find("quizAnswers", "personID", "1001").get("answers").toString()
                .endsWith("{\"questionID\":\"7104\",\"answer\":\"No hands up\"},{\"questionID\":\"7105\",\"answer\":\"Wait time\"}]"));
    }

    /** Signs sam in and opens the quiz from its row on the Grades tab. */
    static EPQuizActivity openQuiz(Backend backend) {
        // The quiz row only exists after the quiz has been fetched, so the helper waits until the
        // backend has logged GET /api/quiz/7001.
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("sam", "sam-pass");
        AppHost.until("the quiz to sync", () -> backend.requests().contains("GET /api/quiz/7001"));
        QuizOpenTest.gradeRow(tabs, backend, "Quiz: Questioning Basics").performClick();
        // Robolectric only records the intent started by the row click, so the quiz activity is
        // built from that intent by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(EPQuizActivity.class, intent).setup().get();
    }

    static void click(EPQuizActivity quiz, int button) {
        quiz.findViewById(button).performClick();
        // Idling the main looper runs the work posted by the click, so the next page or dialog is
        // in place before the next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void choose(EPQuizActivity quiz, int fragment, int answer) {
        // The fragment's root view is searched so the answer list is the one on that question
        // page.
        View page = quiz.getFragmentManager().findFragmentById(fragment).getView();
        assertTrue("question page shown", quiz.getFragmentManager().findFragmentById(fragment).isVisible());
        ((LinearLayout) page.findViewById(R.id.linearContainer)).getChildAt(answer).performClick();
    }

    private static void type(EPQuizActivity quiz, int fragment, int field, String text) {
        // Sets the text directly, without key events; the fragment reads the field when the page
        // is left or submitted.
        assertTrue("question page shown", quiz.getFragmentManager().findFragmentById(fragment).isVisible());
        ((EditText) quiz.getFragmentManager().findFragmentById(fragment).getView().findViewById(field)).setText(text);
    }
}
