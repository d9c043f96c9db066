/*
 * Part of the backend replacement (see Backend): quiz scoring and grade comments. A submitted attempt is scored from the
 * quiz's answer weights (weight 100 = correct) and the score goes to the person's grades; students reply to the comments
 * on their grades.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class QuizRoutes {

    static void register(Backend b) {
        // A student's reply {"comment": s} to the comments on their grade of the assignment.
        b.route("POST", "/api/grades/{assignmentID}/comments", call -> {
            JsonObject body = call.json().getAsJsonObject();
            if (!body.has("comment") || body.get("comment").getAsString().trim().isEmpty()) return Backend.Reply.error(400, "comment needed");
            JsonObject grade = grade(b, call.personID, call.vars.get("assignmentID"));
            if (grade == null) return Backend.Reply.error(403, "no such assignment in your courses");
            JsonObject comment = new JsonObject();
            comment.addProperty("_created", Backend.date(System.currentTimeMillis()));
            comment.addProperty("personID", call.personID);
            comment.addProperty("authorPersonRole", "student");
            comment.addProperty("personRole", "Student");
            comment.add("comment", body.get("comment"));
            grade.getAsJsonArray("comments").add(comment);
            return Backend.Reply.json(201, comment);
        });
    }

    /** Scores the attempt {answers: [{questionID, answer}]} and keeps the person's highest score as the quiz's grade. */
    static void score(Backend b, JsonObject quiz, JsonObject attempt) {
        double score = 0;
        for (JsonElement e : attempt.getAsJsonArray("answers")) {
            JsonObject answer = e.getAsJsonObject();
            for (JsonElement q : quiz.getAsJsonArray("questions")) {
                JsonObject question = q.getAsJsonObject();
                if (question.get("questionID").getAsString().equals(answer.get("questionID").getAsString())) {
                    score += points(question, answer.get("answer").getAsString());
                }
            }
        }
        attempt.addProperty("score", score);
        JsonObject grade = grade(b, attempt.get("personID").getAsString(), quiz.get("assignmentID").getAsString());
        if (grade != null && (grade.get("score").isJsonNull() || grade.get("score").getAsDouble() < score)) grade.addProperty("score", score);
    }

    /**
     * The points an answer earns: multiple choice and true/false the question's points for a correct answerID; multiple
     * answers ("answer[]=ID&answer[]=ID") an equal share for each correct pick (as the app's result page counts); short answer the
     * points when the text is a correct answer's text (case aside). Essays wait for the instructor; blanks earn none.
     */
    static double points(JsonObject question, String answer) {
        double possible = question.get("points_possible").getAsDouble();
        List<String> correct = new ArrayList<>();
        for (JsonElement e : question.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("weight").getAsInt() == 100) correct.add(question.get("question_type").getAsString().equals("short_answer_question")
                    ? a.get("answer_text").getAsString().trim().toLowerCase() : a.get("answerID").getAsString());
        }
        switch (question.get("question_type").getAsString()) {
            case "multiple_choice_question":
            case "true_false_question":
                return correct.contains(answer) ? possible : 0;
            case "short_answer_question":
                return correct.contains(answer.trim().toLowerCase()) ? possible : 0;
            case "multiple_answers_question":
                double share = 0;
                for (String pick : answer.split("&")) {
                    if (correct.contains(pick.replace("answer[]=", ""))) share += possible / correct.size();
                }
                return share;
            default:
                return 0;
        }
    }

    /** The person's grade entry for the assignment, made (ungraded) when there is none; null when it is not in their courses. */
    private static JsonObject grade(Backend b, String personID, String assignmentID) {
        JsonObject assignment = b.find("assignments", "assignmentID", assignmentID);
        JsonObject module = assignment == null ? null : b.find("modules", "moduleID", assignment.get("moduleID").getAsString());
        JsonObject section = module == null ? null : b.find("sections", "sectionID", module.get("sectionID").getAsString());
        if (section == null || !"student".equals(AuthRoutes.roleIn(section, personID))) return null;
        JsonObject entry = null;
        for (JsonElement e : b.array("grades")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("personID").getAsString().equals(personID) && g.get("sectionID").getAsString().equals(section.get("sectionID").getAsString())) entry = g;
        }
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("personID", personID);
            entry.add("sectionID", section.get("sectionID"));
            entry.add("final_grade", JsonNull.INSTANCE);
            entry.add("grades", new JsonArray());
            b.array("grades").add(entry);
        }
        for (JsonElement e : entry.getAsJsonArray("grades")) {
            if (e.getAsJsonObject().get("assignmentID").getAsString().equals(assignmentID)) return e.getAsJsonObject();
        }
        JsonObject grade = new JsonObject();
        grade.add("assignmentID", assignment.get("assignmentID"));
        grade.add("score", JsonNull.INSTANCE);
        grade.add("comments", new JsonArray());
        entry.getAsJsonArray("grades").add(grade);
        return grade;
    }
}
