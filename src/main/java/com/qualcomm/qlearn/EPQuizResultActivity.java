/*
 * Builds an HTML results page for a submitted quiz attempt and shows it in a WebView. The
 * submitted answers arrive in the intent as a JSON array, and the quiz is loaded from the local
 * database through the assignment id. Each answer is matched to its quiz question, scored against
 * the choices weighted 100, and rendered as a list marking correct, missed and wrong choices. A
 * points summary follows.
 */
package com.qualcomm.qlearn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.qualcomm.qlearn.helper.EPDBHelper;
import com.qualcomm.qlearn.helper.EduWebViewClient;
import com.qualcomm.qlearn.objectmodel.EPAssignment;
import com.qualcomm.qlearn.objectmodel.EPQuiz;
import com.qualcomm.qlearn.objectmodel.EPQuizAnswer;
import com.qualcomm.qlearn.objectmodel.EPQuizQuestion;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPQuizResultActivity extends EPTitleBarActivity {
    @Override
    protected int getContentView() { return R.layout.activity_quiz_result; }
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

    WebView _wbvQResult;
    EPDBHelper _dbHelper;
    EPQuiz _quiz;
    ArrayList<EPQuizQuestion> _questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setVisibility(View.VISIBLE);
        // The back button only closes this screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EPQuizResultActivity.this.finish();
            }
        });

        _wbvQResult = (WebView) findViewById(R.id.wbvQResult);
        // The inline style sheet defines the classes used by the rows built below: correctanswer
        // and correctanswertext for right choices, wrongyouranswer for a wrong pick, point for the
        // points footer.
        String htmlStr = "<html><head><style>"
                + "body{font-size:18px; margin:50px; font-family:Helvetica Neue; word-break:break-word}"
                + ".useranswer{color:#4169e1}"
                + ".point{font-size:14px}"
                + ".correctanswertext{background-color: #d3d3d3;font-size:16px; padding-right:10px;}"
                + ".correctanswer{/*background-image: url(greenbg.png);*/font-weight:bold;background-color: #d3d3d3;padding-left:10px;}"
                + ".wronganswer{padding-left:5px;}"
                + ".correctyouranswer{color:#006400;font-size:16px}"
                + ".wrongyouranswer{background-color: #FF8CA7;padding-left:5px;}"
                + ".question{font-weight:bold}"
                + "div{font-size:16px;padding-left:50px;border-bottom:1px dotted #999999;padding-bottom:20px}"
                + "table tr:first-child td:nth-child(2) {border-top-left-radius: 5px;}"
                + "table tr:first-child td:last-child {border-top-right-radius: 5px;}"
                + "table tr:last-child td:nth-child(2) {border-bottom-left-radius: 5px;}"
                + "table tr:last-child td:last-child {border-bottom-right-radius: 5px;}"
                + "ul{list-style-type: none; border-bottom:1px dotted #999999}"
                + "li{margin-bottom:10px;}"
                + "table{width:100%;cellspacing:0px;}"
                + "</style></head><body><h3>Your Test Results:</h3>";

        float totalPoints =0.0f;
        float studentPoints =0.0f;
        boolean showStudentPoints = true;
        // Without extras, nothing is loaded into the WebView at all.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            String quizTitle = extras.getString("quizTitle");
            int attemptNumber = extras.getInt("attempt");
            Integer assignmentid = extras.getInt("assignmentid");

            try {
                // quizAnswer must be a JSON array of objects, each with "questionID" and "answer".
                // A parse or missing-key error jumps to the catch, and the page then holds only
                // the header.
                JSONArray jsonQuizAnswer = new JSONArray(extras.getString("quizAnswer"));
                _dbHelper = EPApplication.dbHelper();
                // The quiz is reached indirectly: the assignment's contentID is the quiz
                // identifier. If no assignment is found, the page holds only the header.
                EPAssignment assignment = _dbHelper.getAssignmentForIdentifier(String.valueOf(assignmentid));

                if(assignment != null) {
                    _quiz = _dbHelper.getQuizForIdentifier(String.valueOf(assignment.contentID));
                    _questions = _quiz.getQuizQuestions();
                    for (int i = 0; i < jsonQuizAnswer.length(); i++) {
                        JSONObject json_data = jsonQuizAnswer.getJSONObject(i);
                        String questionID = json_data.getString("questionID");
                        String answer = json_data.getString("answer");
                        // A multi-answer value such as "answer[]=5&answer[]=9" becomes "5&9" and
                        // then splits into ["5", "9"]. A single value "5" gives ["5"].
                        answer = answer.replaceAll("answer\\[\\]=", "");
                        String[] useranswers = answer.split("&");
                        // Questions are scanned linearly for the one whose identifier matches, and
                        // the break stops at the first match. An answer whose questionID matches
                        // no question adds nothing. The heading number comes from the answer's
                        // position in the JSON array, not from the question order.
                        for(int j = 0; j < _questions.size(); j++) {
                            EPQuizQuestion qn = _questions.get(j);
                            ArrayList<String> realAnswers = new ArrayList<>();
                            ArrayList<EPQuizAnswer> questionAnswers = qn.getQuizAnswers();
                            if(questionAnswers != null) {
                                for (EPQuizAnswer qans : questionAnswers) {
                                    // Only choices weighted exactly 100 count as correct, and they
                                    // are collected in quiz order.
                                    if (qans.weight == 100) realAnswers.add(qans.answerID);
                                }
                            }

                            if(qn.identifier.equals(questionID)){
                                // The total counts only questions that appear in the submitted
                                // answers.
                                totalPoints += qn.points_possible;
                                htmlStr += "<p>Question " + (i+1) + "<br><span class='question'>" + qn.question + "</span>";
                                if(qn.questionType.equalsIgnoreCase("multiple_choice_question")
                                        || qn.questionType.equalsIgnoreCase("multiple_answers_question")
                                        || qn.questionType.equalsIgnoreCase("true_false_question")
                                        || qn.questionType.equalsIgnoreCase("fill_in_multiple_blanks_question"))
                                {
                                    if(qn.questionType.equalsIgnoreCase("multiple_choice_question") || qn.questionType.equalsIgnoreCase("true_false_question")) {

                                        // Single-answer types score full points only when the
                                        // whole answer string equals the last correct choice id.
                                        if(!realAnswers.isEmpty() && realAnswers.get(realAnswers.size() - 1).equals(answer)){
                                            studentPoints += qn.points_possible;
                                        }
                                    }
                                    else if (qn.questionType.equalsIgnoreCase("multiple_answers_question")) {
                                        for (String ans: useranswers) {
                                            if(realAnswers.contains(ans)) {
                                                // Each selected correct id earns an equal share, and
                                                // wrong picks subtract nothing. For example, 4
                                                // points with 2 correct choices, of which the user
                                                // selected one plus a wrong one, gives 2. With no
                                                // correct choices, contains is never true, so no
                                                // division happens.
                                                studentPoints += (qn.points_possible/realAnswers.size());
                                            }

                                        }
                                    }
                                    htmlStr += "<ul>";
                                    // Each choice falls into one of four rows: correct and chosen
                                    // (checkmark), correct but not chosen, chosen but wrong (cross
                                    // icon, pink), or neither. A null choice list renders no rows.
                                    for(EPQuizAnswer qasw: questionAnswers != null ? questionAnswers : new ArrayList<EPQuizAnswer>()) {
                                        if (realAnswers.contains(qasw.answerID)) {
                                            if (Arrays.asList(useranswers).contains(qasw.answerID)) {
                                                htmlStr += "<li><table border='0' cellspacing=0><tr width='100%'><td class='correctyouranswer' width='25%' align='left' valign='middle'><img height='25' width='29' src='file:///android_asset/icon_checkmark_small.png'/> </td><td width='45%' align='left' class='correctanswer'>" + qasw.answer + "</td><td width='30%' align='right' class='correctanswertext' >CORRECT ANSWER</td></tr></table></li>";
                                            } else {
                                                htmlStr += "<li><table border='0' cellspacing=0><tr width='100%'><td class='correctyouranswer' width='25%' align='left'>&nbsp;</td><td width='45%' align='left' class='correctanswer'>" + qasw.answer + "</td><td width='30%' align='right' class='correctanswertext' >CORRECT ANSWER</td></tr></table></li>";
                                            }
                                        } else {
                                            if (Arrays.asList(useranswers).contains(qasw.answerID)) {
                                                htmlStr += "<li><table border='0' cellspacing=0><tr width='100%'><td class='wronganswer' width='25%' align='left' valign='middle'><img height='25' width='29' src='file:///android_asset/icon_wrong.png'/> </td><td width='75%' align='left' class='wrongyouranswer'>" + qasw.answer + "</td></tr></table></li>";

                                            } else {
                                                htmlStr += "<li><table border='0' cellspacing=0><tr width='100%'><td class='wronganswer' width='25%' align='left'>&nbsp;</td><td width='75%' align='left' class='wronganswer'>" + qasw.answer + "</td></tr></table></li>";

                                            }
                                        }
                                    }
                                    if(qn.questionType.equalsIgnoreCase("fill_in_multiple_blanks_question")) {

                                    }
                                    // The footer pluralises the label, giving "1 point" but "2
                                    // points".
                                    htmlStr += "<li><table border='0'><tr width='100%'><td align='right' colspan='3'><span class='point'>" + qn.points_possible + " point" + (qn.points_possible == 1 ? "" : "s") + "</span></td></tr></table></li></ul>";
                                } else if(qn.questionType.equalsIgnoreCase("essay_question") || qn.questionType.equalsIgnoreCase("short_answer_question")) {
                                    // Free-text answers are HTML-escaped before being inserted,
                                    // and their line breaks become <br>.
                                    htmlStr += "<p><span class='correctyouranswer'>YOUR ANSWER</span><div>" + TextUtils.htmlEncode(answer).replaceAll("\\n","<br>") +"<p><table border='0'><tr width='100%'><td align='right' colspan='3'><span class='point'>" + qn.points_possible + " point" + (qn.points_possible == 1 ? "" : "s") + "</span></td></tr></table></div>";
                                } else {
                                    // Other question types get only a blank block under the
                                    // heading.
                                    htmlStr += "<p><div>&nbsp;</div>";
                                }
                                htmlStr += "<p>";
                                break;
                            }
                        }
                    }

                    String gradeStr = null;
                    if(showStudentPoints) {
                        // Points are formatted with two decimals, e.g. 2.5 becomes "2.50".
                        gradeStr = String.format("Your Points (already calculated): %.2f", studentPoints);
                    }
                    else{
                        if(assignment!= null && assignment.score == 0.0f)
                            gradeStr = " Your Grade: Not graded yet";
                        else if(assignment!= null)
                            gradeStr = String.format("Your Grade: %.2f", assignment.score);
                    }

                    // The total and grade line is added only when the quiz has nonzero possible
                    // points.
                    if(_quiz.points_possible !=0.0f)
                        htmlStr += String.format("Total Points: %.2f<br>%s", totalPoints, gradeStr);
                    htmlStr += "</body></html>";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The page is closed here on every path, including a JSON failure or a missing
            // assignment.
            htmlStr += "</body></html>";
            _wbvQResult.loadDataWithBaseURL("", htmlStr, "text/html", "UTF-8", "");
            WebViewClient webClient = new EduWebViewClient();
            _wbvQResult.setWebViewClient(webClient);
        }
    }
}
