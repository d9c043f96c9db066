/*
 * Opens the result page for a quiz attempt synced from the backend. It does this through the grade
 * row's popup menu, whose second item starts the result activity. That activity is then built with
 * Robolectric from the captured intent and its WebView HTML is read. The second test sets every
 * choice weight of the third question to zero first, so the score drops by that question's point.
 */
package com.qualcomm.qlearn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import backend.Backend;

/** The result page of a stored attempt marks each answer and adds up the points. */
@RunWith(RobolectricTestRunner.class)
public class QuizResultTest {

    @Test
    public void resultMarksTheAnswersAndCountsThePoints() {
        Backend backend = AppHost.start();
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("stella", "stella-pass");
        // The attempt's answers are fetched during sync, so the test waits for that request before
        // opening the grades.
        AppHost.until("the stored attempt to sync", () -> backend.requests().contains("GET /api/quiz/7001/answers"));
        QuizOpenTest.gradeRow(tabs, backend, "Quiz: Questioning Basics").performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 1 of the popup menu is the entry that opens the result page.
        MenuItem result = menu.getMenu().getItem(1);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(result);
        // Robolectric records started activities without launching them, so the intent is captured
        // and built by hand below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        EPQuizResultActivity page = Robolectric.buildActivity(EPQuizResultActivity.class, intent).setup().get();
        // The page HTML is what the activity passed to loadDataWithBaseURL.
        String html = shadowOf((WebView) page.findViewById(R.id.wbvQResult)).getLastLoadDataWithBaseURL().data;
        // stella chose the right answers of the choice questions (2 + 2 + 1 points); texts wait for the instructor
        assertTrue(html, html.contains("Total Points: 10.00<br>Your Points (already calculated): 5.00"));
        assertTrue(html.contains("icon_checkmark_small.png'/> </td><td width='45%' align='left' class='correctanswer'>What did you notice about the results?"));
        assertTrue(html.contains("YOUR ANSWER</span><div>Cold calling"));
        // No answer is marked wrong.
        assertTrue(!html.contains("icon_wrong.png"));
    }

    @Test
    public void aChoiceQuestionWithNoCorrectChoiceEarnsNoPoints() {
        Backend backend = AppHost.start();
        // an ungraded poll: neither choice of the true/false question is marked correct
        synchronized (backend.store) {
            // Index 2 is the third question, the true/false one; every choice gets weight 0, so
            // none counts as correct.
            for (JsonElement choice : backend.find("quizzes", "quizID", "7001").getAsJsonArray("questions")
                    .get(2).getAsJsonObject().getAsJsonArray("answers")) {
                choice.getAsJsonObject().addProperty("weight", 0);
            }
        }
        TabEmpowerActivity tabs = AppHost.signedInAndSynced("stella", "stella-pass");
        AppHost.until("the stored attempt to sync", () -> backend.requests().contains("GET /api/quiz/7001/answers"));
        QuizOpenTest.gradeRow(tabs, backend, "Quiz: Questioning Basics").performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        EPQuizResultActivity page = Robolectric.buildActivity(EPQuizResultActivity.class, intent).setup().get();
        String html = shadowOf((WebView) page.findViewById(R.id.wbvQResult)).getLastLoadDataWithBaseURL().data;
        // The true/false question was the 1 point in 2 + 2 + 1, so with no correct choice the
        // score falls from 5.00 to 4.00.
        assertTrue(html, html.contains("Total Points: 10.00<br>Your Points (already calculated): 4.00"));
    }
}
