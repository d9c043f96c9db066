/*
 * Part of the backend replacement (see Backend): a student's own profile (fields and avatar picture) and the support
 * cases a person has opened, with their comments, in the shape of the support desk's records that the app reads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

class SocialRoutes {

    static void register(Backend b) {
        // The profile form: {description, phone, email, show_email, twitterID:[], interests:"a|b", education:[...]}
        b.route("PUT", "/api/students/{user}/profile", call -> {
            JsonObject user = AuthRoutes.byLogin(b, call.vars.get("user"));
            if (user == null) return Backend.Reply.error(404, "no such person");
            if (!user.get("personID").getAsString().equals(call.personID)) return Backend.Reply.error(403, "not your profile");
            JsonObject body = call.json().getAsJsonObject();
            for (String key : new String[] {"description", "phone", "show_email", "twitterID", "education"}) {
                if (body.has(key)) user.add(key, body.get(key));
            }
            if (body.has("interests")) {
                JsonArray interests = new JsonArray();
                if (!body.get("interests").isJsonNull()) {
                    for (String interest : body.get("interests").getAsString().split("\\|")) interests.add(interest);
                }
                user.add("interests", interests);
            }
            return Backend.Reply.ok(AuthRoutes.profile(b, call.personID));
        });

        // The avatar picture, a multipart part "uploadedfile". The app posts it without its token cookie, so the path's
        // user name says whose it is. The picture is served under a new address, which the next sync hands out.
        b.open("POST", "/api/students/{user}/avatar", call -> {
            JsonObject user = AuthRoutes.byLogin(b, call.vars.get("user"));
            if (user == null) return Backend.Reply.error(404, "no such person");
            ContentRoutes.Part file = ContentRoutes.multipart(call).get("uploadedfile");
            if (file == null || file.data.length == 0) return Backend.Reply.error(400, "uploadedfile part needed");
            JsonObject avatar = new JsonObject();
            avatar.addProperty("avatarID", ContentRoutes.nextId(b.array("avatars"), "avatarID", 1));
            avatar.add("personID", user.get("personID"));
            avatar.addProperty("data", Base64.getEncoder().encodeToString(file.data));
            b.array("avatars").add(avatar);
            user.addProperty("avatarURL", ContentRoutes.MEDIA + "avatars/" + user.get("personID").getAsString() + "/" + avatar.get("avatarID").getAsString() + ".jpg");
            return Backend.Reply.json(201, b.person(user.get("personID").getAsString()));
        });
        b.open("GET", "/media/avatars/{personID}/{file}", call -> {
            JsonObject avatar = b.find("avatars", "avatarID", call.vars.get("file").replaceFirst("\\.jpg$", ""));
            if (avatar == null || !avatar.get("personID").getAsString().equals(call.vars.get("personID"))) return Backend.Reply.error(404, "no such picture");
            return new Backend.Reply(200, Base64.getDecoder().decode(avatar.get("data").getAsString()), "image/jpeg");
        });

        // The caller's own cases, newest first: the opening description is the case's first comment.
        b.route("GET", "/api/support/{personID}", call -> {
            if (!call.vars.get("personID").equals(call.personID)) return Backend.Reply.error(403, "not your support cases");
            JsonArray list = new JsonArray();
            for (JsonElement e : b.array("supportCases")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("personID").getAsString().equals(call.personID)) list.add(supportCase(b, c));
            }
            return Backend.Reply.ok(list);
        });

        // {app_descriptor, username: the caller's personID, subject, description, type}
        b.route("POST", "/api/support/case", call -> {
            JsonObject body = call.json().getAsJsonObject();
            if (!body.has("subject") || !body.has("description")) return Backend.Reply.error(400, "subject and description needed");
            JsonObject c = new JsonObject();
            c.addProperty("caseID", ContentRoutes.nextId(b.array("supportCases"), "caseID", 9601));
            c.addProperty("personID", call.personID);
            c.add("subject", body.get("subject"));
            c.add("description", body.get("description"));
            c.addProperty("created", Backend.date(System.currentTimeMillis()));
            c.addProperty("closed", false);
            c.add("comments", new JsonArray());
            b.array("supportCases").add(c);
            return Backend.Reply.json(201, supportCase(b, c));
        });

        // {app_descriptor, parentId: the case, commentBody}
        b.route("POST", "/api/support/case/comment", call -> {
            JsonObject body = call.json().getAsJsonObject();
            JsonObject c = body.has("parentId") ? b.find("supportCases", "caseID", body.get("parentId").getAsString()) : null;
            if (c == null || !c.get("personID").getAsString().equals(call.personID)) return Backend.Reply.error(404, "no such case of yours");
            if (!body.has("commentBody")) return Backend.Reply.error(400, "commentBody needed");
            JsonArray comments = c.getAsJsonArray("comments");
            JsonObject comment = new JsonObject();
            comment.addProperty("commentID", c.get("caseID").getAsString() + "-" + (comments.size() + 1));
            comment.addProperty("personID", call.personID);
            comment.add("body", body.get("commentBody"));
            comment.addProperty("created", Backend.date(System.currentTimeMillis()));
            comments.add(comment);
            return Backend.Reply.json(201, comment);
        });
    }

    /** A case as the support desk gives it: {Id, fields:{...}, queryResult:[{records:[comments]}]}; the asker's own
     *  entries carry their person, the support team's none. */
    private static JsonObject supportCase(Backend b, JsonObject c) {
        JsonObject fields = new JsonObject();
        fields.add("Subject", c.get("subject"));
        fields.add("Description", c.get("description"));
        fields.add("CreatedDate", c.get("created"));
        fields.add("IsClosed", c.get("closed"));
        fields.add("person", b.person(c.get("personID").getAsString()));
        JsonArray records = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("comments")) {
            JsonObject comment = e.getAsJsonObject();
            JsonObject commentFields = new JsonObject();
            commentFields.add("CommentBody", comment.get("body"));
            commentFields.add("CreatedDate", comment.get("created"));
            if (comment.get("personID").equals(c.get("personID"))) commentFields.add("person", b.person(c.get("personID").getAsString()));
            JsonObject record = new JsonObject();
            record.add("Id", comment.get("commentID"));
            record.add("fields", commentFields);
            records.add(record);
        }
        JsonObject result = new JsonObject();
        result.add("records", records);
        JsonArray queryResult = new JsonArray();
        queryResult.add(result);
        JsonObject reply = new JsonObject();
        reply.add("Id", c.get("caseID"));
        reply.add("fields", fields);
        reply.add("queryResult", queryResult);
        return reply;
    }
}
