/*
 * Opens a quiz via QuizTakeTest and taps the question count to show the questions fragment. It
 * checks the rows of the list, taps row 5, and checks that the essay fragment and the count "5 of
 * 7" replace the list.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The question count opens the list of the quiz's pages; a row jumps to its question. */
@RunWith(RobolectricTestRunner.class)
public class QuizQuestionListTest {

    @Test
    public void listShowsEveryPageAndJumpsToTheTappedOne() {
        EPQuizActivity quiz = QuizTakeTest.openQuiz(AppHost.start());
        QuizTakeTest.click(quiz, R.id.tvCount);

        android.app.Fragment questions = quiz.getFragmentManager().findFragmentById(R.id.quiz_questions_fragment);
        assertTrue(questions.isVisible());
        ListView list = (ListView) questions.getView().findViewById(R.id.question_list);
        // Eight rows are the start page plus seven questions, matching the "of 7" in the count.
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Start Page\nQuiz: Questioning Basics", list.getAdapter().getItem(0));
        // Long question texts are cut short and end in "...".
        assertEquals("Question 3 - true_false_question\nClosed questions are never usefu...", list.getAdapter().getItem(3));

        // Position 5 with id 5 jumps to the fifth question; no row view is needed for the click.
        list.performItemClick(null, 5, 5);
        AppHost.until("the page to change", () -> !questions.isVisible());
        assertTrue(quiz.getFragmentManager().findFragmentById(R.id.essay_question_fragment).isVisible());
        assertEquals("5 of 7", ((TextView) quiz.findViewById(R.id.tvCount)).getText().toString());
        assertFalse(quiz.getFragmentManager().findFragmentById(R.id.multiple_choice_question_fragment).isVisible());
    }
}
