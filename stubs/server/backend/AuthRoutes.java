/*
 * Part of the backend replacement (see Backend): login and the token chain (login -> access token -> create token),
 * tenant, profile, person updates, push registration and mobile events.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class AuthRoutes {

    /** The app credentials the app sends on create-token (AppConstants.APP_ID / getAppKey()). */
    static final String APP_ID = "YOUR_APP_ID";
    static final String APP_KEY = "YOUR_APP_KEY";

    static void register(Backend b) {
        b.open("POST", "/api/auth/login", call -> {
            Map<String, String> form = call.form();
            // a school-zone device sends the fields ciphered, with its modem id beside them, and gets the reply ciphered
            if (form.containsKey("encryptedRequest")) form = SchoolZoneRoutes.decipheredLogin(call, form.get("encryptedRequest"));
            JsonObject user = byLogin(b, form.get("username"));
            if (user == null || !user.get("password").getAsString().equals(form.get("password"))) {
                return Backend.Reply.error(401, "wrong user name or password");
            }
            String personID = user.get("personID").getAsString();
            String requestToken = java.util.UUID.randomUUID().toString();
            b.requestTokens.put(requestToken, personID);
            JsonObject reply = new JsonObject();
            reply.addProperty("personID", personID);
            reply.addProperty("requestToken", requestToken);
            reply.addProperty("tenant", b.store.getAsJsonObject("tenant").get("tenantID").getAsString());
            return form.containsKey("modemID") ? SchoolZoneRoutes.cipheredLogin(reply) : Backend.Reply.ok(reply);
        });

        b.open("POST", "/api/auth/accesstoken", call -> {
            Map<String, String> form = call.form();
            String personID = form.get("personID");
            String requestToken = form.get("requestToken");
            if (personID == null || requestToken == null || !personID.equals(b.requestTokens.remove(requestToken))) {
                return Backend.Reply.error(401, "request token not valid");
            }
            JsonObject rules = new JsonObject();
            rules.addProperty("personID", personID);
            rules.add("permissions", permissions(b.user(personID)));
            JsonObject reply = new JsonObject();
            reply.addProperty("expires", Backend.date(System.currentTimeMillis() + 86400000L));
            reply.addProperty("accessToken", b.issueToken(personID));
            reply.add("authRules", rules);
            return Backend.Reply.json(201, reply);
        });

        // A new security token (cookie) and authorization token (?token=) for the person that the current token belongs to.
        b.open("POST", "/api/security/createtoken", call -> {
            Map<String, String> form = call.form();
            if (!APP_ID.equals(form.get("app_id")) || !APP_KEY.equals(form.get("api_key"))) {
                return Backend.Reply.error(403, "unknown application");
            }
            String personID = call.cookies.get("token") == null ? null : b.tokens.get(call.cookies.get("token"));
            JsonObject named = byLogin(b, form.get("username"));
            if (personID == null || named == null || !personID.equals(named.get("personID").getAsString())) {
                return Backend.Reply.error(401, "token not valid for this user");
            }
            JsonObject authorization = new JsonObject();
            authorization.addProperty("expires", Backend.date(System.currentTimeMillis() + 86400000L));
            authorization.addProperty("token", b.issueToken(personID));
            authorization.addProperty("personIDs", personID);
            authorization.addProperty("tenant", b.store.getAsJsonObject("tenant").get("tenantID").getAsString());
            authorization.add("permissions", permissions(named));
            JsonObject reply = new JsonObject();
            reply.addProperty("token", b.issueToken(personID));
            reply.add("authorization_token", authorization);
            return Backend.Reply.json(201, reply);
        });

        b.open("GET", "/api/security/validatetoken", call -> {
            if (call.personID == null) return Backend.Reply.error(401, "token not valid");
            JsonObject reply = new JsonObject();
            reply.addProperty("personID", call.personID);
            reply.addProperty("valid", true);
            return Backend.Reply.ok(reply);
        });

        b.route("GET", "/api/tenant", call -> Backend.Reply.ok(b.store.getAsJsonObject("tenant")));

        b.route("GET", "/api/students/{user}/profile", call -> {
            JsonObject user = byLogin(b, call.vars.get("user"));
            if (user == null) return Backend.Reply.error(404, "no such person");
            return Backend.Reply.ok(profile(b, user.get("personID").getAsString()));
        });

        b.route("PUT", "/api/persons/{personID}", call -> {
            JsonObject user = b.user(call.vars.get("personID"));
            if (user == null) return Backend.Reply.error(404, "no such person");
            if (!call.personID.equals(call.vars.get("personID"))) return Backend.Reply.error(403, "not your profile");
            for (Map.Entry<String, JsonElement> e : call.json().getAsJsonObject().entrySet()) {
                if (!e.getKey().equals("personID") && !e.getKey().equals("password")) user.add(e.getKey(), e.getValue());
            }
            return Backend.Reply.ok(b.person(call.personID));
        });

        b.route("POST", "/api/pushnotifications/register", call -> {
            Map<String, String> form = call.form();
            if (form.get("registration_id") == null || form.get("registration_id").isEmpty()) {
                return Backend.Reply.error(400, "registration_id missing");
            }
            JsonObject device = new JsonObject();
            device.addProperty("personID", call.personID);
            for (Map.Entry<String, String> e : form.entrySet()) device.addProperty(e.getKey(), e.getValue());
            JsonArray devices = b.array("pushDevices");
            for (int i = devices.size() - 1; i >= 0; i--) {
                if (devices.get(i).getAsJsonObject().get("registration_id").getAsString().equals(form.get("registration_id"))) devices.remove(i);
            }
            devices.add(device);
            return Backend.Reply.json(201, device);
        });

        b.route("POST", "/api/events/mobile", call -> {
            JsonElement events = call.json();
            JsonArray stored = b.array("events");
            for (JsonElement e : events.isJsonArray() ? events.getAsJsonArray() : single(events)) {
                JsonObject event = e.isJsonObject() ? e.getAsJsonObject() : com.google.gson.JsonParser.parseString(e.getAsString()).getAsJsonObject();
                event.addProperty("personID", call.personID);
                stored.add(event);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("received", stored.size());
            return Backend.Reply.json(201, reply);
        });
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** The user that a login name names: the person id, the user name or the e-mail address. */
    static JsonObject byLogin(Backend b, String name) {
        if (name == null) return null;
        for (String key : new String[] {"personID", "username", "email"}) {
            JsonObject user = b.find("users", key, name);
            if (user != null) return user;
        }
        return null;
    }

    static JsonObject permissions(JsonObject user) {
        JsonObject p = user != null && user.has("permissions") ? user.getAsJsonObject("permissions").deepCopy() : new JsonObject();
        if (!p.has("manage_schoolzone")) p.add("manage_schoolzone", new JsonArray());
        if (!p.has("view_analytics")) p.add("view_analytics", new JsonArray());
        return p;
    }

    /** The person with the program of study and the sections spelled out as EPPerson.personWithJSONObject reads them. */
    static JsonObject profile(Backend b, String personID) {
        JsonObject p = b.person(personID);
        if (p.has("programID")) {
            JsonObject program = b.find("programs", "programID", p.get("programID").getAsString());
            if (program != null) {
                JsonObject copy = program.deepCopy();
                copy.remove("sections");
                p.add("programofstudy", copy);
            }
        }
        JsonArray sections = new JsonArray();
        for (JsonElement e : b.array("sections")) {
            JsonObject s = e.getAsJsonObject();
            String role = roleIn(s, personID);
            if (role == null) continue;
            JsonObject brief = new JsonObject();
            brief.add("sectionID", s.get("sectionID"));
            brief.add("sectionTitle", s.get("sectionTitle"));
            brief.addProperty("sectionRole", role);
            sections.add(brief);
        }
        p.add("sections", sections);
        return p;
    }

    /** "instructor", "ta" or "student" for a person listed in the section, else null. */
    static String roleIn(JsonObject section, String personID) {
        for (String[] list : new String[][] {{"instructors", "instructor"}, {"tas", "ta"}, {"students", "student"}}) {
            if (!section.has(list[0])) continue;
            for (JsonElement id : section.getAsJsonArray(list[0])) {
                if (id.getAsString().equals(personID)) return list[1];
            }
        }
        return null;
    }
}
