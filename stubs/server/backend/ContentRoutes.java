/*
 * Part of the backend replacement (see Backend): discussions, quizzes and their attempts, submissions and peer reviews,
 * study groups, blogs, media (avatars, stored and uploaded files), assignment content, archives and video downloads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class ContentRoutes {

    /** Where media are served; the seed's avatarURLs point here too. */
    static final String MEDIA = "https://api.service.example/media/";
    /** Colours for generated images: a person's avatar takes the one at its place in the users list. */
    static final int[] PALETTE = {0x1565c0, 0xc62828, 0x2e7d32, 0xef6c00, 0x6a1b9a, 0x00838f, 0x795548, 0x546e7a};

    static void register(Backend b) {
        discussions(b);
        quizzes(b);
        submissions(b);
        studyGroups(b);
        blogs(b);
        media(b);
        content(b);
    }

    // ---- discussions (assignment discussions by contentID = discussionID, study-group discussions by canvasGroupID) ----

    private static void discussions(Backend b) {
        b.route("GET", "/api/discussions/{id}", call -> {
            JsonObject d = b.find("discussions", "discussionID", call.vars.get("id"));
            if (d == null) return Backend.Reply.error(404, "no such discussion");
            if (!mayJoin(b, d, call.personID)) return Backend.Reply.error(403, "not in this course or group");
            return Backend.Reply.ok(discussion(b, d));
        });
        b.route("POST", "/api/discussions/{id}/answers", call -> post(b, call, null));
        b.route("POST", "/api/discussions/{id}/answers/{answerID}/comments", call -> post(b, call, call.vars.get("answerID")));
        b.route("POST", "/api/studygroups/{group}/discussions/{id}/answers", call -> post(b, call, null));
        b.route("POST", "/api/studygroups/{group}/discussions/{id}/answers/{answerID}/comments",
                call -> post(b, call, call.vars.get("answerID")));

        b.route("GET", "/api/studygroups/{group}/discussions", call -> {
            if (!inGroup(b, call.vars.get("group"), call.personID)) return Backend.Reply.error(403, "not in this group");
            JsonArray list = new JsonArray();
            for (JsonElement e : b.array("discussions")) {
                JsonObject d = e.getAsJsonObject();
                if (d.has("canvasGroupID") && d.get("canvasGroupID").getAsString().equals(call.vars.get("group"))) list.add(discussion(b, d));
            }
            return Backend.Reply.ok(list);
        });

        b.route("POST", "/api/studygroups/{group}/discussions", call -> {
            if (!inGroup(b, call.vars.get("group"), call.personID)) return Backend.Reply.error(403, "not in this group");
            JsonObject group = b.find("studygroups", "canvasGroupID", call.vars.get("group"));
            JsonObject body = call.json().getAsJsonObject();
            if (!body.has("title") || !body.has("message")) return Backend.Reply.error(400, "title and message needed");
            JsonObject d = new JsonObject();
            d.addProperty("discussionID", nextId(b.array("discussions"), "discussionID", 6001));
            d.add("title", body.get("title"));
            d.add("message", body.get("message"));
            d.addProperty("type", "threaded");
            d.add("sectionID", group.get("sectionID"));
            d.add("canvasGroupID", group.get("canvasGroupID"));
            d.addProperty("created", Backend.date(System.currentTimeMillis()));
            d.addProperty("locked", false);
            d.addProperty("require_initial_post", false);
            d.addProperty("personID", call.personID);
            d.add("media", new JsonArray());
            d.add("answers", new JsonArray());
            b.array("discussions").add(d);
            return Backend.Reply.json(201, discussion(b, d));
        });
    }

    /** Posts an answer (answerID null) or a comment on an answer; the app names the new item (A-/C-uuid). */
    private static Backend.Reply post(Backend b, Backend.Call call, String answerID) {
        JsonObject d = b.find("discussions", "discussionID", call.vars.get("id"));
        if (d == null) return Backend.Reply.error(404, "no such discussion");
        if (call.vars.containsKey("group") && !call.vars.get("group").equals(str(d, "canvasGroupID"))) {
            return Backend.Reply.error(404, "no such discussion in this group");
        }
        if (!mayJoin(b, d, call.personID)) return Backend.Reply.error(403, "not in this course or group");
        if (d.get("locked").getAsBoolean()) return Backend.Reply.error(403, "discussion is closed");
        JsonObject body = call.json().getAsJsonObject();
        String idKey = answerID == null ? "answerID" : "commentID";
        if (!body.has("message") || !body.has(idKey)) return Backend.Reply.error(400, "message and " + idKey + " needed");
        JsonArray into = d.getAsJsonArray("answers");
        if (answerID != null) {
            JsonObject answer = in(into, "answerID", answerID);
            if (answer == null) return Backend.Reply.error(404, "no such answer");
            into = answer.getAsJsonArray("comments");
        }
        JsonObject item = new JsonObject();
        item.add(idKey, body.get(idKey));
        item.add("message", body.get("message"));
        if (answerID == null) item.addProperty("type", "answer");
        item.addProperty("created", Backend.date(System.currentTimeMillis()));
        item.addProperty("personID", call.personID);
        JsonArray media = new JsonArray();
        if (body.has("mediaID")) {
            if (b.find("media", "mediaID", body.get("mediaID").getAsString()) == null) return Backend.Reply.error(400, "unknown mediaID");
            media.add(body.get("mediaID"));
        }
        item.add("media", media);
        if (answerID == null) item.add("comments", new JsonArray());
        into.add(item);
        // the discussion's assignment changed: its content version (the manifest's vC) goes up, so others' next sync refetches it
        for (JsonElement e : b.array("assignments")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "contentID").equals(str(d, "discussionID"))) a.addProperty("_versionContent", a.get("_versionContent").getAsInt() + 1);
        }

        JsonObject reply = expand(b, item.deepCopy());
        reply.add("discussionID", d.get("discussionID"));
        if (answerID != null) reply.addProperty("answerID", answerID);
        reply.remove("comments");
        // the app reads the posted item's media as one object
        JsonArray expanded = reply.getAsJsonArray("media");
        reply.remove("media");
        if (expanded.size() > 0) reply.add("media", expanded.get(0));
        return Backend.Reply.json(201, reply);
    }

    /** A stored discussion as the app reads it: people and media spelled out, parent ids on answers and comments. */
    static JsonObject discussion(Backend b, JsonObject stored) {
        JsonObject d = expand(b, stored.deepCopy());
        for (JsonElement a : d.getAsJsonArray("answers")) {
            JsonObject answer = expand(b, a.getAsJsonObject());
            answer.add("discussionID", d.get("discussionID"));
            for (JsonElement c : answer.getAsJsonArray("comments")) {
                JsonObject comment = expand(b, c.getAsJsonObject());
                comment.add("discussionID", d.get("discussionID"));
                comment.add("answerID", answer.get("answerID"));
            }
        }
        return d;
    }

    /** Someone may read and post in a discussion when they are in its study group, or else in its course. */
    private static boolean mayJoin(Backend b, JsonObject d, String personID) {
        if (d.has("canvasGroupID")) return inGroup(b, d.get("canvasGroupID").getAsString(), personID);
        JsonObject section = b.find("sections", "sectionID", str(d, "sectionID"));
        return section != null && AuthRoutes.roleIn(section, personID) != null;
    }

    private static boolean inGroup(Backend b, String canvasGroupID, String personID) {
        for (JsonElement e : b.array("studygroups")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("canvasGroupID").getAsString().equals(canvasGroupID) && contains(g.getAsJsonArray("members"), personID)) return true;
        }
        return false;
    }

    // ---- quizzes ----

    private static void quizzes(Backend b) {
        b.route("GET", "/api/quiz/{id}", call -> {
            JsonObject quiz = b.find("quizzes", "quizID", call.vars.get("id"));
            if (quiz == null) return Backend.Reply.error(404, "no such quiz");
            JsonObject q = quiz.deepCopy();
            int last = attempts(b, quiz, call.personID).size();
            int allowed = quiz.get("allowed_attempts").getAsInt();
            q.addProperty("question_count", quiz.getAsJsonArray("questions").size());
            q.addProperty("last_attempt_number", last);
            q.addProperty("next_attempt_number", last + 1);
            q.addProperty("has_another_attempt", allowed < 0 || last < allowed);
            return Backend.Reply.ok(q);
        });

        b.route("GET", "/api/quiz/{id}/answers", call -> {
            JsonObject quiz = b.find("quizzes", "quizID", call.vars.get("id"));
            if (quiz == null) return Backend.Reply.error(404, "no such quiz");
            for (JsonObject attempt : attempts(b, quiz, call.personID).values()) {
                if (attempt.get("attempt").getAsString().equals(call.query.get("attempt"))) return Backend.Reply.ok(attempt.get("answers"));
            }
            return Backend.Reply.error(404, "no such attempt");
        });

        // One attempt: [{questionID, answer, attempt}], every entry naming the attempt that comes next.
        b.route("POST", "/api/quiz/{id}/answersubmission", call -> {
            JsonObject quiz = b.find("quizzes", "quizID", call.vars.get("id"));
            if (quiz == null) return Backend.Reply.error(404, "no such quiz");
            int last = attempts(b, quiz, call.personID).size();
            int allowed = quiz.get("allowed_attempts").getAsInt();
            if (allowed >= 0 && last >= allowed) return Backend.Reply.error(403, "no attempts left");
            JsonArray answers = new JsonArray();
            for (JsonElement e : call.json().getAsJsonArray()) {
                JsonObject entry = e.getAsJsonObject();
                if (in(quiz.getAsJsonArray("questions"), "questionID", entry.get("questionID").getAsString()) == null) {
                    return Backend.Reply.error(400, "question " + entry.get("questionID").getAsString() + " is not in this quiz");
                }
                if (entry.get("attempt").getAsInt() != last + 1) return Backend.Reply.error(409, "attempt " + (last + 1) + " expected");
                JsonObject answer = new JsonObject();
                answer.add("questionID", entry.get("questionID"));
                answer.add("answer", entry.get("answer"));
                answers.add(answer);
            }
            JsonObject attempt = new JsonObject();
            attempt.add("quizID", quiz.get("quizID"));
            attempt.addProperty("personID", call.personID);
            attempt.addProperty("attempt", last + 1);
            attempt.addProperty("submitted", Backend.date(System.currentTimeMillis()));
            attempt.add("answers", answers);
            b.array("quizAnswers").add(attempt);
            QuizRoutes.score(b, quiz, attempt);
            return Backend.Reply.json(201, attempt);
        });
    }

    /** The person's attempts at the quiz by number. */
    private static Map<Integer, JsonObject> attempts(Backend b, JsonObject quiz, String personID) {
        Map<Integer, JsonObject> found = new LinkedHashMap<>();
        for (JsonElement e : b.array("quizAnswers")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "quizID").equals(str(quiz, "quizID")) && str(a, "personID").equals(personID)) found.put(a.get("attempt").getAsInt(), a);
        }
        return found;
    }

    // ---- submissions and peer reviews ----

    private static void submissions(Backend b) {
        b.route("GET", "/api/assignments/{id}/submissions/all", call -> {
            JsonObject group = null;
            for (JsonElement e : b.array("studygroups")) {
                JsonObject g = e.getAsJsonObject();
                if (str(g, "assignmentID").equals(call.vars.get("id")) && contains(g.getAsJsonArray("members"), call.personID)) group = g;
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : b.array("submissions")) {
                JsonObject s = e.getAsJsonObject();
                if (!str(s, "assignmentID").equals(call.vars.get("id"))) continue;
                // a group assignment shows the submissions of the caller's group
                if (group != null && !contains(group.getAsJsonArray("members"), str(s, "personID"))) continue;
                list.add(submission(b, s));
            }
            return Backend.Reply.ok(list);
        });

        // The app asks for its own submissions with the person id in the assignment's place.
        b.route("GET", "/api/assignments/{personID}/submissions", call -> {
            if (!call.personID.equals(call.vars.get("personID"))) return Backend.Reply.error(403, "only your own submissions");
            JsonArray list = new JsonArray();
            for (JsonElement e : b.array("submissions")) {
                if (str(e.getAsJsonObject(), "personID").equals(call.personID)) list.add(submission(b, e.getAsJsonObject()));
            }
            return Backend.Reply.ok(list);
        });

        b.route("POST", "/api/assignments/{id}/submissions", call -> {
            JsonObject body = call.json().getAsJsonObject();
            if (!body.has("content") || body.get("content").getAsString().isEmpty()) return Backend.Reply.error(400, "content needed");
            if (body.has("mediaID") && b.find("media", "mediaID", body.get("mediaID").getAsString()) == null) {
                return Backend.Reply.error(400, "unknown mediaID");
            }
            JsonObject s = newSubmission(b, call);
            if (s == null) return Backend.Reply.error(403, "no such assignment in your courses");
            s.add("content", body.get("content"));
            s.addProperty("submission_type", "text");
            s.addProperty("content_type", "text/html");
            if (body.has("mediaID")) s.getAsJsonArray("media").add(body.get("mediaID"));
            b.array("submissions").add(s);
            return Backend.Reply.json(201, submission(b, s));
        });

        // A document submitted as a PDF: multipart with the file name ("name") and the file ("file").
        b.route("POST", "/api/assignments/{id}/upload", call -> {
            Map<String, Part> parts = multipart(call);
            if (!parts.containsKey("file")) return Backend.Reply.error(400, "file part needed");
            JsonObject s = newSubmission(b, call);
            if (s == null) return Backend.Reply.error(403, "no such assignment in your courses");
            Part file = parts.get("file");
            JsonObject m = newMedia(b, "pdf", call.personID, file.data, "application/pdf");
            s.addProperty("content", "");
            s.addProperty("submission_type", "file");
            s.addProperty("content_type", "application/pdf");
            s.addProperty("name", parts.containsKey("name") ? parts.get("name").text() : file.fileName);
            s.addProperty("submissionUrl", MEDIA + m.get("mediaID").getAsString() + "/download");
            b.array("submissions").add(s);
            JsonObject reply = new JsonObject();
            reply.add("submissionUrl", s.get("submissionUrl"));
            reply.add("escSubmissionID", s.get("escSubmissionID"));
            return Backend.Reply.json(201, reply);
        });

        // A review of the reviewed person's latest submission: {reviewed_personID, review_content:{criterion: text}}.
        b.route("POST", "/api/peerreviews/assignment/{id}", call -> {
            JsonObject body = call.json().getAsJsonObject();
            if (!body.has("reviewed_personID") || !body.has("review_content")) return Backend.Reply.error(400, "reviewed_personID and review_content needed");
            String reviewed = body.get("reviewed_personID").getAsString();
            if (reviewed.equals(call.personID)) return Backend.Reply.error(403, "you cannot review yourself");
            JsonObject latest = null;
            for (JsonElement e : b.array("submissions")) {
                JsonObject s = e.getAsJsonObject();
                if (str(s, "assignmentID").equals(call.vars.get("id")) && str(s, "personID").equals(reviewed)) latest = s;
            }
            if (latest == null) return Backend.Reply.error(404, "nothing submitted to review");
            JsonObject review = new JsonObject();
            String id = "PR-" + UUID.randomUUID();
            review.addProperty("peer_reviewID", id);
            review.addProperty("_id", id);
            review.add("assignmentID", latest.get("assignmentID"));
            review.addProperty("date", Backend.date(System.currentTimeMillis()));
            review.addProperty("reviewerID", call.personID);
            review.addProperty("reviewed_personID", reviewed);
            review.add("review_content", body.get("review_content"));
            latest.getAsJsonArray("peer_reviews").add(review);
            return Backend.Reply.json(201, peerReview(b, review));
        });
    }

    /** A new submission of the caller to the assignment in the path, or null when the assignment is not in their courses. */
    private static JsonObject newSubmission(Backend b, Backend.Call call) {
        JsonObject a = b.find("assignments", "assignmentID", call.vars.get("id"));
        JsonObject section = a == null ? null : sectionOf(b, a);
        if (section == null || AuthRoutes.roleIn(section, call.personID) == null) return null;
        int tries = 1;
        for (JsonElement e : b.array("submissions")) {
            JsonObject s = e.getAsJsonObject();
            if (str(s, "assignmentID").equals(str(a, "assignmentID")) && str(s, "personID").equals(call.personID)) tries++;
        }
        JsonObject s = new JsonObject();
        s.addProperty("escSubmissionID", nextId(b.array("submissions"), "escSubmissionID", 5001));
        s.add("assignmentID", a.get("assignmentID"));
        s.addProperty("personID", call.personID);
        s.add("sectionID", section.get("sectionID"));
        s.add("sectionTitle", section.get("sectionTitle"));
        s.add("title", a.get("title"));
        s.addProperty("submitted_date", Backend.date(System.currentTimeMillis()));
        s.addProperty("numTries", tries);
        s.addProperty("status", "submitted");
        s.addProperty("submissionUrl", "");
        s.addProperty("name", "");
        s.addProperty("_syncedToCanvas", false);
        s.add("media", new JsonArray());
        s.add("peer_reviews", new JsonArray());
        return s;
    }

    static JsonObject submission(Backend b, JsonObject stored) {
        JsonObject s = stored.deepCopy();
        s.add("media", mediaList(b, s.getAsJsonArray("media")));
        JsonArray reviews = new JsonArray();
        for (JsonElement r : s.getAsJsonArray("peer_reviews")) reviews.add(peerReview(b, r.getAsJsonObject()));
        s.add("peer_reviews", reviews);
        return s;
    }

    private static JsonObject peerReview(Backend b, JsonObject stored) {
        JsonObject r = stored.deepCopy();
        JsonObject user = b.user(str(r, "reviewerID"));
        JsonObject reviewer = new JsonObject();
        reviewer.addProperty("personID", str(r, "reviewerID"));
        if (user != null) {
            reviewer.add("firstName", user.get("firstName"));
            reviewer.add("lastName", user.get("lastName"));
        }
        r.remove("reviewerID");
        r.add("reviewer", reviewer);
        return r;
    }

    // ---- study groups ----

    private static void studyGroups(Backend b) {
        b.route("GET", "/api/community/studygroups", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : b.array("studygroups")) {
                JsonObject g = e.getAsJsonObject();
                JsonObject section = b.find("sections", "sectionID", str(g, "sectionID"));
                String role = section == null ? null : AuthRoutes.roleIn(section, call.personID);
                boolean teaches = role != null && !role.equals("student");
                if (contains(g.getAsJsonArray("members"), call.personID) || teaches) list.add(studyGroup(b, g));
            }
            return Backend.Reply.ok(list);
        });

        // The caller's own roles in the group: {role:"A,B"}, no key when none is chosen.
        b.route("POST", "/api/studygroups/{id}/roles", call -> {
            JsonObject g = b.find("studygroups", "studygroupID", call.vars.get("id"));
            if (g == null) return Backend.Reply.error(404, "no such study group");
            if (!contains(g.getAsJsonArray("members"), call.personID)) return Backend.Reply.error(403, "not in this group");
            JsonObject body = call.json().getAsJsonObject();
            JsonObject roles = g.getAsJsonObject("roles");
            if (body.has("role") && !body.get("role").isJsonNull()) roles.add(call.personID, body.get("role"));
            else roles.remove(call.personID);
            return Backend.Reply.ok(studyGroup(b, g));
        });
    }

    /** A study group as the sync reads it: course and assignment spelled out, members as people. */
    static JsonObject studyGroup(Backend b, JsonObject stored) {
        JsonObject g = stored.deepCopy();
        JsonObject section = b.find("sections", "sectionID", str(g, "sectionID"));
        if (section != null) g.add("sectionTitle", section.get("sectionTitle"));
        JsonObject a = b.find("assignments", "assignmentID", str(g, "assignmentID"));
        if (a != null) {
            g.add("assignmentTitle", a.get("title"));
            g.add("assignmentDescription", a.get("description"));
            g.add("assignmentDueDate", a.get("due_at"));
            JsonObject module = b.find("modules", "moduleID", str(a, "moduleID"));
            if (module != null) g.add("weekNum", module.get("weekNum"));
        }
        JsonArray members = new JsonArray();
        for (JsonElement id : stored.getAsJsonArray("members")) {
            JsonObject p = b.person(id.getAsString());
            if (p != null) members.add(p);
        }
        g.add("members", members);
        return g;
    }

    // ---- blogs ----

    private static void blogs(Backend b) {
        b.route("GET", "/api/blogs", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : b.array("blogs")) {
                JsonObject post = e.getAsJsonObject();
                if (str(post, "assignmentID").equals(call.query.get("assignmentID"))) list.add(blogPost(b, post));
            }
            return Backend.Reply.ok(list);
        });

        b.route("POST", "/api/blogs", call -> {
            JsonObject body = call.json().getAsJsonObject();
            if (!body.has("blogID") || !body.has("assignmentID") || !body.has("content")) return Backend.Reply.error(400, "blogID, assignmentID and content needed");
            JsonObject a = b.find("assignments", "assignmentID", body.get("assignmentID").getAsString());
            JsonObject section = a == null ? null : sectionOf(b, a);
            if (section == null || AuthRoutes.roleIn(section, call.personID) == null) return Backend.Reply.error(403, "no such assignment in your courses");
            JsonArray media = mediaIDs(b, body);
            if (media == null) return Backend.Reply.error(400, "unknown mediaID");
            String now = Backend.date(System.currentTimeMillis());
            JsonObject post = new JsonObject();
            post.add("blogID", body.get("blogID"));
            post.add("assignmentID", a.get("assignmentID"));
            post.addProperty("personID", call.personID);
            post.add("title", body.has("title") ? body.get("title") : new com.google.gson.JsonPrimitive(""));
            post.add("content", body.get("content"));
            post.addProperty("_created", now);
            post.addProperty("_updated", now);
            post.add("_deleted", com.google.gson.JsonNull.INSTANCE);
            post.add("media", media);
            post.add("comments", new JsonArray());
            b.array("blogs").add(post);
            return Backend.Reply.json(201, blogPost(b, post));
        });

        b.route("PUT", "/api/blogs/{id}", call -> {
            JsonObject post = ownPost(b, call);
            if (post == null) return Backend.Reply.error(403, "not your blog post");
            JsonObject body = call.json().getAsJsonObject();
            JsonArray media = mediaIDs(b, body);
            if (media == null) return Backend.Reply.error(400, "unknown mediaID");
            if (body.has("title")) post.add("title", body.get("title"));
            if (body.has("content")) post.add("content", body.get("content"));
            if (media.size() > 0) post.add("media", media);
            post.addProperty("_updated", Backend.date(System.currentTimeMillis()));
            return Backend.Reply.ok(blogPost(b, post));
        });

        b.route("DELETE", "/api/blogs/{id}", call -> {
            JsonObject post = ownPost(b, call);
            if (post == null) return Backend.Reply.error(403, "not your blog post");
            post.addProperty("_deleted", Backend.date(System.currentTimeMillis()));
            JsonObject reply = new JsonObject();
            reply.addProperty("success", "true");
            reply.add("blogID", post.get("blogID"));
            return Backend.Reply.ok(reply);
        });

        b.route("POST", "/api/blogs/{id}/comments", call -> {
            JsonObject post = b.find("blogs", "blogID", call.vars.get("id"));
            if (post == null || !post.get("_deleted").isJsonNull()) return Backend.Reply.error(404, "no such blog post");
            JsonObject body = call.json().getAsJsonObject();
            if (!body.has("commentID") || !body.has("content")) return Backend.Reply.error(400, "commentID and content needed");
            JsonArray media = mediaIDs(b, body);
            if (media == null) return Backend.Reply.error(400, "unknown mediaID");
            JsonObject comment = new JsonObject();
            comment.add("commentID", body.get("commentID"));
            comment.addProperty("personID", call.personID);
            comment.add("content", body.get("content"));
            comment.addProperty("_created", Backend.date(System.currentTimeMillis()));
            comment.add("media", media);
            post.getAsJsonArray("comments").add(comment);
            JsonObject reply = comment.deepCopy();
            reply.add("blogID", post.get("blogID"));
            reply.add("media", mediaList(b, media));
            return Backend.Reply.json(201, reply);
        });
    }

    private static JsonObject ownPost(Backend b, Backend.Call call) {
        JsonObject post = b.find("blogs", "blogID", call.vars.get("id"));
        return post != null && str(post, "personID").equals(call.personID) ? post : null;
    }

    static JsonObject blogPost(Backend b, JsonObject stored) {
        JsonObject post = stored.deepCopy();
        post.add("media", mediaList(b, post.getAsJsonArray("media")));
        for (JsonElement c : post.getAsJsonArray("comments")) {
            JsonObject comment = c.getAsJsonObject();
            comment.add("media", mediaList(b, comment.getAsJsonArray("media")));
        }
        return post;
    }

    /** The body's mediaID as a list (empty without one), or null when it names no stored media. */
    private static JsonArray mediaIDs(Backend b, JsonObject body) {
        JsonArray ids = new JsonArray();
        if (!body.has("mediaID")) return ids;
        if (b.find("media", "mediaID", body.get("mediaID").getAsString()) == null) return null;
        ids.add(body.get("mediaID"));
        return ids;
    }

    // ---- media: avatars, stored files, uploads ----

    private static void media(Backend b) {
        // Registered before /media/{mediaID}/{kind}, which would match these paths too.
        b.open("GET", "/media/avatars/{file}", call -> {
            String personID = call.vars.get("file").replaceFirst("\\.png$", "");
            JsonArray users = b.array("users");
            for (int i = 0; i < users.size(); i++) {
                if (str(users.get(i).getAsJsonObject(), "personID").equals(personID)) {
                    return new Backend.Reply(200, png(PALETTE[i % PALETTE.length], 48, 48), "image/png");
                }
            }
            return Backend.Reply.error(404, "no such person");
        });

        // stream and download give the file, thumbnail a small picture in the media's colour
        b.open("GET", "/media/{mediaID}/{kind}", call -> {
            JsonObject m = b.find("media", "mediaID", call.vars.get("mediaID"));
            if (m == null) return Backend.Reply.error(404, "no such media");
            switch (call.vars.get("kind")) {
                case "thumbnail":
                    return new Backend.Reply(200, png(colour(m), 120, 80), "image/png");
                case "stream":
                case "download":
                    if (m.has("data")) return new Backend.Reply(200, Base64.getDecoder().decode(m.get("data").getAsString()), str(m, "contentType"));
                    String name = str(m, "mediaType") + "." + extension(str(m, "mediaType"));
                    return new Backend.Reply(200, generate(name, str(m, "text"), colour(m)), type(name));
                default:
                    return Backend.Reply.error(404, "no such media view");
            }
        });

        // Upload step 1: where and how to upload. The url (the upload host) takes a multipart POST; the payload's key names the upload.
        b.route("GET", "/api/media/uploadendpoint", call -> {
            String type = call.query.get("type");
            if (type == null || type.isEmpty()) return Backend.Reply.error(400, "type needed");
            JsonObject upload = new JsonObject();
            upload.addProperty("key", UUID.randomUUID().toString());
            upload.addProperty("personID", call.personID);
            upload.addProperty("type", type);
            b.array("uploads").add(upload);
            JsonObject payload = new JsonObject();
            payload.add("key", upload.get("key"));
            JsonObject reply = new JsonObject();
            reply.addProperty("upload_fieldname", "file");
            reply.addProperty("upload_name", "name");
            reply.addProperty("url", "https://learning.example/media/upload");
            reply.add("payload", payload);
            return Backend.Reply.ok(reply);
        });

        // Upload step 2 (on the upload host, with ?token=): the bytes, accepted only for a key handed out in step 1.
        b.route("POST", "/media/upload", call -> {
            Map<String, Part> parts = multipart(call);
            JsonObject upload = parts.containsKey("key") ? b.find("uploads", "key", parts.get("key").text()) : null;
            if (upload == null || !str(upload, "personID").equals(call.personID)) return Backend.Reply.error(403, "unknown upload key");
            if (!parts.containsKey("file")) return Backend.Reply.error(400, "file part needed");
            Part file = parts.get("file");
            upload.addProperty("data", Base64.getEncoder().encodeToString(file.data));
            upload.addProperty("fileName", file.fileName);
            // the app sends its recordings and pictures as octet-stream under a name that tells their type
            upload.addProperty("contentType", "application/octet-stream".equals(file.contentType) && file.fileName != null
                    ? type(file.fileName) : file.contentType);
            JsonObject reply = new JsonObject();
            reply.add("key", upload.get("key"));
            reply.addProperty("fileName", file.fileName);
            reply.addProperty("size", file.data.length);
            return Backend.Reply.json(201, reply);
        });

        // Upload step 3: the uploaded bytes become media of the caller.
        b.route("POST", "/api/media/uploadresult", call -> {
            JsonObject body = call.json().getAsJsonObject();
            JsonObject result = body.has("result") ? body.getAsJsonObject("result") : new JsonObject();
            JsonObject upload = result.has("key") ? b.find("uploads", "key", result.get("key").getAsString()) : null;
            if (upload == null || !str(upload, "personID").equals(call.personID) || !upload.has("data")) {
                return Backend.Reply.error(404, "no finished upload for this result");
            }
            byte[] data = Base64.getDecoder().decode(upload.get("data").getAsString());
            JsonObject m = newMedia(b, str(upload, "type"), call.personID, data, str(upload, "contentType"));
            if (body.has("sectionID")) m.add("sectionID", body.get("sectionID"));
            b.array("uploads").remove(upload);
            JsonObject reply = new JsonObject();
            reply.add("mediaID", m.get("mediaID"));
            reply.addProperty("source_streamUrl", MEDIA + m.get("mediaID").getAsString() + "/stream");
            return Backend.Reply.json(201, reply);
        });
    }

    private static JsonObject newMedia(Backend b, String type, String personID, byte[] data, String contentType) {
        JsonObject m = new JsonObject();
        m.addProperty("mediaID", nextId(b.array("media"), "mediaID", 6501));
        m.addProperty("mediaType", type);
        m.addProperty("personID", personID);
        m.addProperty("contentType", contentType);
        m.addProperty("data", Base64.getEncoder().encodeToString(data));
        b.array("media").add(m);
        return m;
    }

    /** Media as the app reads them: {mediaID, mediaType, streamUrl, downloadUrl, thumbnail}. */
    static JsonArray mediaList(Backend b, JsonArray ids) {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject m = b.find("media", "mediaID", id.getAsString());
            if (m == null) continue;
            String base = MEDIA + id.getAsString();
            JsonObject o = new JsonObject();
            o.add("mediaID", m.get("mediaID"));
            o.add("mediaType", m.get("mediaType"));
            o.addProperty("streamUrl", base + "/stream");
            o.addProperty("downloadUrl", base + "/download");
            o.addProperty("thumbnail", base + "/thumbnail");
            list.add(o);
        }
        return list;
    }

    /** Replaces personID by the person and media ids by media. */
    private static JsonObject expand(Backend b, JsonObject o) {
        if (o.has("personID")) o.add("person", b.person(o.get("personID").getAsString()));
        if (o.has("media")) o.add("media", mediaList(b, o.getAsJsonArray("media")));
        return o;
    }

    private static int colour(JsonObject m) {
        if (m.has("color")) return Integer.parseInt(m.get("color").getAsString().replace("#", ""), 16);
        return PALETTE[Math.floorMod(str(m, "mediaID").hashCode(), PALETTE.length)];
    }

    // ---- assignment content, archives, video download ----

    private static void content(Backend b) {
        // The assignment's page or file (read pages come with ?token=; visit, PDF, video and audio players send none).
        b.open("GET", "/api/assignments/{id}/content", call -> {
            if (call.query.containsKey("token") && call.personID == null) return Backend.Reply.error(401, "invalid token");
            JsonObject a = b.find("assignments", "assignmentID", call.vars.get("id"));
            if (a == null) return Backend.Reply.error(404, "no such assignment");
            Map<String, byte[]> files = files(b, a);
            String key = keyFile(a);
            if (!files.containsKey(key)) return Backend.Reply.error(404, "no content for this assignment");
            return new Backend.Reply(200, files.get(key), type(key));
        });

        // The offline copy: a gzip'd tar of the stored content with the key file at its root (DownloadManager sends no cookie).
        b.open("GET", "/api/assignments/{id}/archive", call -> {
            JsonObject a = b.find("assignments", "assignmentID", call.vars.get("id"));
            if (a == null) return Backend.Reply.error(404, "no such assignment");
            if (!files(b, a).containsKey(keyFile(a))) return Backend.Reply.error(404, "no content for this assignment");
            return new Backend.Reply(200, archive(b, a), "application/gzip");
        });

        // The video of a watch assignment for the offline cache (?token= in the URL).
        b.route("GET", "/api/assignments/{id}/download", call -> {
            JsonObject a = b.find("assignments", "assignmentID", call.vars.get("id"));
            if (a == null) return Backend.Reply.error(404, "no such assignment");
            for (Map.Entry<String, byte[]> f : files(b, a).entrySet()) {
                if (f.getKey().endsWith(".mp4")) return new Backend.Reply(200, f.getValue(), "video/mp4");
            }
            return Backend.Reply.error(404, "no video for this assignment");
        });
    }

    /** The assignment's offline archive: a gzip'd tar of its files. */
    static byte[] archive(Backend b, JsonObject a) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(out))) {
            for (Map.Entry<String, byte[]> f : files(b, a).entrySet()) {
                TarArchiveEntry entry = new TarArchiveEntry(f.getKey());
                entry.setSize(f.getValue().length);
                tar.putArchiveEntry(entry);
                tar.write(f.getValue());
                tar.closeArchiveEntry();
            }
        }
        return out.toByteArray();
    }

    private static String keyFile(JsonObject a) {
        return a.has("_archiveKeyFile") && !a.get("_archiveKeyFile").isJsonNull() ? a.get("_archiveKeyFile").getAsString() : "index.html";
    }

    /** The assignment's files: its own "content" text as the key file, then the files the content collection lists for it;
     *  with neither, a page of its title and description. */
    private static Map<String, byte[]> files(Backend b, JsonObject a) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        if (a.has("content") && a.get("content").isJsonPrimitive()) files.put(keyFile(a), a.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
        JsonObject c = b.find("content", "assignmentID", str(a, "assignmentID"));
        if (c != null) {
            for (JsonElement e : c.getAsJsonArray("files")) {
                JsonObject f = e.getAsJsonObject();
                int colour = f.has("color") ? Integer.parseInt(str(f, "color").replace("#", ""), 16) : PALETTE[0];
                files.put(str(f, "name"), generate(str(f, "name"), str(f, "text"), colour));
            }
        }
        if (files.isEmpty()) {
            String page = "<html><body><h1>" + str(a, "title") + "</h1>" + str(a, "description") + "</body></html>";
            files.put(keyFile(a), page.getBytes(StandardCharsets.UTF_8));
        }
        return files;
    }

    // ---- small real files, made by their name's extension ----

    static String extension(String mediaType) {
        switch (mediaType) {
            case "image": return "png";
            case "video": return "mp4";
            case "audio": return "wav";
            case "pdf": return "pdf";
            default: return "dat";
        }
    }

    static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        Map<String, String> types = new HashMap<>();
        types.put("html", "text/html; charset=utf-8");
        types.put("htm", "text/html; charset=utf-8");
        types.put("txt", "text/plain; charset=utf-8");
        types.put("css", "text/css");
        types.put("png", "image/png");
        types.put("jpg", "image/jpeg");
        types.put("jpeg", "image/jpeg");
        types.put("pdf", "application/pdf");
        types.put("wav", "audio/wav");
        types.put("mp3", "audio/mpeg");
        types.put("m4a", "audio/mp4");
        types.put("mp4", "video/mp4");
        return types.getOrDefault(ext, "application/octet-stream");
    }

    static byte[] generate(String name, String text, int colour) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        try {
            switch (ext) {
                case "png": return png(colour, 320, 240);
                case "pdf": return pdf(text.isEmpty() ? name : text);
                case "wav": return wav();
                case "mp3": return mp3();
                case "mp4": return mp4("isom");
                case "m4a": return mp4("M4A ");
                default: return text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of one solid colour (8-bit RGB, no interlace). */
    static byte[] png(int rgb, int width, int height) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw.toByteArray());
            }
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] {8, 2, 0, 0, 0});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** A quarter second of a 440 Hz tone: 8 kHz, 8-bit mono PCM in a RIFF/WAVE file. */
    static byte[] wav() throws IOException {
        int rate = 8000;
        byte[] samples = new byte[rate / 4];
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + samples.length, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        le(out, samples.length, 4);
        out.write(samples);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i) & 0xff);
    }

    /** About half a second of silence: MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono, empty side info. */
    static byte[] mp3() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 20; i++) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xff;
            frame[1] = (byte) 0xfb;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0xc0;
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** An ISO base media file with its file type box and an empty movie header (no tracks). */
    static byte[] mp4(String brand) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(24);
        d.writeBytes("ftyp");
        d.writeBytes(brand);
        d.writeInt(0x200);
        d.writeBytes("isom");
        d.writeBytes("mp41");
        d.writeInt(8 + 108);
        d.writeBytes("moov");
        d.writeInt(108);
        d.writeBytes("mvhd");
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1000);
        d.writeInt(0);
        d.writeInt(0x00010000);
        d.writeShort(0x0100);
        d.write(new byte[10]);
        for (int v : new int[] {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) d.writeInt(v);
        d.write(new byte[24]);
        d.writeInt(1);
        return out.toByteArray();
    }

    /** A one-page PDF showing the text in Helvetica. */
    static byte[] pdf(String text) {
        String escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 14 Tf 72 720 Td (" + escaped + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- helpers ----

    static class Part {
        String fileName;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, Part> multipart(Backend.Call call) {
        Map<String, Part> parts = new HashMap<>();
        String type = call.headers.getOrDefault("content-type", "");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) return parts;
        String delimiter = "--" + bm.group(1);
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        int pos = body.indexOf(delimiter);
        while (pos >= 0 && !body.startsWith("--", pos + delimiter.length())) {
            int start = body.indexOf("\r\n", pos) + 2;
            int headersEnd = body.indexOf("\r\n\r\n", start);
            int next = body.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = body.substring(start, headersEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                Part part = new Part();
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                part.fileName = file.find() ? file.group(1) : null;
                Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(headers);
                part.contentType = ct.find() ? ct.group(1) : "text/plain";
                part.data = Arrays.copyOfRange(call.body, headersEnd + 4, next);
                parts.put(name.group(1), part);
            }
            pos = next + 2;
        }
        return parts;
    }

    static JsonObject sectionOf(Backend b, JsonObject assignment) {
        JsonObject module = b.find("modules", "moduleID", str(assignment, "moduleID"));
        return module == null ? null : b.find("sections", "sectionID", str(module, "sectionID"));
    }

    /** The next number above every numeric id in the list, at least {@code first}. */
    static String nextId(JsonArray list, String key, int first) {
        long next = first;
        for (JsonElement e : list) {
            String id = str(e.getAsJsonObject(), key);
            if (id.matches("\\d+")) next = Math.max(next, Long.parseLong(id) + 1);
        }
        return String.valueOf(next);
    }

    private static JsonObject in(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean contains(JsonArray ids, String id) {
        for (JsonElement e : ids) {
            if (e.getAsString().equals(id)) return true;
        }
        return false;
    }

    /** The value as text, "" when absent or null. */
    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
