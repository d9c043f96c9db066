/*
 * Lists the quiz as a start page followed by one entry per question, and jumps to the tapped entry
 * through the activity. populateQuestions reads the activity's question list, so it must run after
 * onCreateView and after the activity has loaded its quiz.
 */
package com.qualcomm.qlearn;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualcomm.qlearn.objectmodel.EPQuizQuestion;

public class EPQuizQuestionsFragment extends Fragment {
    View _fragment;
    ListView _listView;
    EPQuizActivity _quizActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _fragment = inflater.inflate(R.layout.fragment_quiz_questions, container, false);
        _quizActivity = (EPQuizActivity)(getActivity());

        _listView = (ListView)_fragment.findViewById(R.id.question_list);

        return _fragment;
    }

    /**
     * Strings at least charactersBeforeEllipse long keep their first (before minus after)
     * characters, then "...", then their last charactersAfterEllipse characters. With 65 and 0, a
     * 100-character string becomes its first 65 characters plus "...". A string of exactly 65
     * characters also gets "..." appended. Null and shorter strings are returned unchanged.
     */
    public String toEllipsis(String str, int charactersBeforeEllipse, int charactersAfterEllipse) {
        if(str != null && str.length() >= charactersBeforeEllipse) {
            str = str.substring(0, charactersBeforeEllipse - charactersAfterEllipse) + "..."
                    + str.substring(str.length() - charactersAfterEllipse);
        }
        return str;
    }

    public void populateQuestions() {
        // One slot is added for the start page at index 0, so list position i maps to question i,
        // and showQuestion receives the list position directly.
        String[] questions = new String[_quizActivity._questions.size() + 1];
        questions[0] = "Start Page\n" + _quizActivity._quiz.title;
        for(int i = 1; i <= _quizActivity._questions.size(); i++) {
            EPQuizQuestion question = _quizActivity._questions.get(i-1);

            // Html.fromHtml drops the markup, so only plain question text appears in the list.
            String textQuestion = Html.fromHtml(question.question).toString();
            // Each label has the form "Question 3 - multiple_choice_question\n..." and is cut to
            // about 65 characters.
            questions[i] = toEllipsis("Question " + i + " - " + question.questionType + "\n" + textQuestion, 65, 0);
        }

        ListAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, questions)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v =super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                // The stock list row is recoloured to black text on every bind.
                tv.setTextColor(Color.BLACK);
                return v;
            }
        };
        _listView.setAdapter(adapter);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _quizActivity.showQuestion(position);
            }
        });
    }
}
