/*
 * Part of the backend replacement (see Backend): school zone. The school-zone persona that a person belongs to (its
 * policies, restrictions and auto-switch events), the teacher's edits of it (schedule, allowed wifi), the students'
 * school-mode status and the remote commands a teacher sends them, the usage analytics the devices reported, the size of
 * the offline archives, the school-zone device's ciphered login and HockeySDK's update check. Each edit and command is
 * pushed to the devices concerned as a policy update event (persona_updated, personamode_updated,
 * persona_remotecommand) over socket.io.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

class SchoolZoneRoutes {

    /** The key and vector the app ciphers a school-zone login with (AppConstants.AP_KEY / AP_IV_KEY). */
    static final String LOGIN_KEY = "YOUR_SCHOOLZONE_3DES_KEY";
    static final String LOGIN_IV = "YOUR_IV_";

    static void register(Backend b) {
        // the person's persona (a device asks with ?personID=, the teacher's schedule screen without)
        b.route("GET", "/api/personas/schoolzone", call -> {
            JsonObject policy = persona(b, person(call));
            return policy == null ? missing("no school-zone persona for " + person(call)) : Backend.Reply.ok(policy);
        });

        // the schedule screen's save: {"autoswitchevents":[{name, triggers:{calendar:[...]}}]}; each event keeps or gets an id
        b.route("PUT", "/api/personas/schoolzone", call -> {
            JsonObject policy = persona(b, call.personID);
            if (policy == null) return missing("no school-zone persona for " + call.personID);
            JsonArray before = policy.has("autoswitchevents") ? policy.getAsJsonArray("autoswitchevents") : new JsonArray();
            JsonArray events = call.json().getAsJsonObject().getAsJsonArray("autoswitchevents");
            for (int i = 0; i < events.size(); i++) {
                JsonObject event = events.get(i).getAsJsonObject();
                if (event.has("eventID")) continue;
                event.addProperty("eventID", i < before.size() ? text(before.get(i).getAsJsonObject(), "eventID") : UUID.randomUUID().toString());
            }
            policy.add("autoswitchevents", events);
            pushToMembers(b, policy, update("persona_updated", "default", new JsonObject()));
            return Backend.Reply.ok(policy);
        });

        b.route("GET", "/api/personas/schoolzone/modes/{mode}/restrictions/{restriction}", call -> {
            JsonObject restrictions = restrictions(persona(b, person(call)), call.vars.get("mode"));
            JsonElement restriction = restrictions == null ? null : restrictions.get(call.vars.get("restriction"));
            return restriction == null ? missing("no such restriction") : Backend.Reply.ok(restriction);
        });

        // the allowed wifi screen's save: {"enabled":true,"allowed_wifis":[...]}
        b.route("PUT", "/api/personas/schoolzone/modes/{mode}/restrictions/{restriction}", call -> {
            JsonObject restrictions = restrictions(persona(b, call.personID), call.vars.get("mode"));
            if (restrictions == null) return missing("no such mode");
            restrictions.add(call.vars.get("restriction"), call.json());
            JsonObject data = new JsonObject();
            data.addProperty("restriction", call.vars.get("restriction"));
            pushToMembers(b, persona(b, call.personID), update("personamode_updated", call.vars.get("mode"), data));
            return Backend.Reply.ok(call.json());
        });

        b.route("GET", "/api/personas/schoolzone/autoswitchevents/{eventID}", call -> {
            JsonObject policy = persona(b, person(call));
            for (JsonElement e : policy == null || !policy.has("autoswitchevents") ? new JsonArray() : policy.getAsJsonArray("autoswitchevents")) {
                if (call.vars.get("eventID").equals(text(e.getAsJsonObject(), "eventID"))) return Backend.Reply.ok(e);
            }
            return missing("no such auto-switch event");
        });

        // each student of a section the caller manages, with the school-mode state the student's device reported last
        b.route("GET", "/api/personas/schoolzone/status", call -> {
            JsonObject section = managed(b, call.personID, call.query.get("sectionID"));
            if (section == null) return Backend.Reply.error(403, "not a school-zone manager of this section");
            JsonArray statuses = new JsonArray();
            for (JsonElement student : section.getAsJsonArray("students")) {
                JsonObject status = new JsonObject();
                status.add("personID", student);
                status.add("date", JsonNull.INSTANCE);
                status.addProperty("status", "deactivated");
                for (JsonElement e : b.array("events")) {
                    JsonObject event = e.getAsJsonObject();
                    String action = text(event, "action");
                    if (!student.getAsString().equals(text(event, "personID")) || !"persona_schoolzone".equals(text(event, "category"))
                            || !("activated".equals(action) || "deactivated".equals(action))) continue;
                    status.add("date", event.get("eventdate"));
                    status.addProperty("status", action);
                }
                statuses.add(status);
            }
            return Backend.Reply.ok(statuses);
        });

        // a teacher's force / force_revoke for one student (personID) or a whole section (sectionID)
        b.route("POST", "/api/personas/schoolzone/remotecommand", call -> {
            JsonObject command = call.json().getAsJsonObject();
            JsonArray targets = new JsonArray();
            if (command.has("personID")) {
                targets.add(command.get("personID"));
            } else {
                JsonObject section = command.has("sectionID") ? b.find("sections", "sectionID", text(command, "sectionID")) : null;
                if (section != null) targets = section.getAsJsonArray("students");
            }
            if (targets.isEmpty()) return Backend.Reply.error(400, "no student or section named");
            for (JsonElement target : targets) {
                if (managedStudent(b, call.personID, target.getAsString()) == null) return Backend.Reply.error(403, "not a school-zone manager of " + target.getAsString());
            }
            command.add("targets", targets);
            command.addProperty("by", call.personID);
            command.addProperty("event_created", Backend.date(System.currentTimeMillis()));
            b.array("remoteCommands").add(command);
            JsonObject data = new JsonObject();
            data.add("command", command.get("command"));
            data.add("data", command.get("data"));
            for (JsonElement target : targets) b.push(target.getAsString(), update("persona_remotecommand", "default", data).toString());
            return Backend.Reply.json(201, command);
        });

        // the size of the offline archives of the modules asked for: ?p=sectionID:fromWeek-toWeek,...
        b.route("GET", "/api/assignments/offline/size", call -> {
            long total = 0;
            for (String range : call.query.getOrDefault("p", "").split(",")) {
                String[] parts = range.split("[:-]");
                if (parts.length != 3) continue;
                for (JsonElement m : b.array("modules")) {
                    JsonObject module = m.getAsJsonObject();
                    int week = module.get("weekNum").getAsInt();
                    if (!parts[0].equals(text(module, "sectionID")) || week < Integer.parseInt(parts[1]) || week > Integer.parseInt(parts[2])) continue;
                    for (JsonElement a : b.array("assignments")) {
                        if (text(a.getAsJsonObject(), "moduleID").equals(text(module, "moduleID"))) total += ContentRoutes.archive(b, a.getAsJsonObject()).length;
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("totalArchiveSize", total);
            return Backend.Reply.ok(reply);
        });

        // analytics: the time spent and the data used per student and day, from what the students' devices reported
        b.route("GET", "/usage/duration", call -> usage(b, call, "time_spent"));
        b.route("GET", "/usage/data", call -> usage(b, call, "data_usage"));

        // HockeySDK's update check: the app's published versions, newest first
        b.open("GET", "/api/2/apps/{appID}", call -> {
            List<JsonObject> versions = new ArrayList<>();
            for (JsonElement e : b.array("releases")) {
                JsonObject release = e.getAsJsonObject().deepCopy();
                if (call.vars.get("appID").equals(text(release, "appID"))) versions.add(release);
                release.remove("appID");
            }
            versions.sort((x, y) -> y.get("version").getAsInt() - x.get("version").getAsInt());
            return versions.isEmpty() ? Backend.Reply.error(404, "no such app") : Backend.Reply.ok(Backend.GSON.toJsonTree(versions));
        });
    }

    /** A policy update event as the server pushes it to the persona's devices (socket.io, see EecRoutes). */
    private static JsonObject update(String event, String mode, JsonObject data) {
        JsonObject update = new JsonObject();
        update.addProperty("event", event);
        update.addProperty("persona", "schoolzone");
        update.addProperty("mode", mode);
        update.addProperty("event_created", Backend.date(System.currentTimeMillis()));
        update.add("data", data);
        return update;
    }

    private static void pushToMembers(Backend b, JsonObject persona, JsonObject update) {
        for (JsonElement id : persona.getAsJsonArray("personIDs")) b.push(id.getAsString(), update.toString());
    }

    private static Backend.Reply usage(Backend b, Backend.Call call, String action) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long from = day.parse(call.query.get("startTime")).getTime();
        long to = day.parse(call.query.get("endTime")).getTime();
        JsonObject caller = b.user(call.personID);
        JsonArray users = new JsonArray();
        for (JsonElement s : caller.has("permissions") ? caller.getAsJsonObject("permissions").getAsJsonArray("view_analytics") : new JsonArray()) {
            JsonObject section = b.find("sections", "sectionID", s.getAsString());
            for (JsonElement student : section.getAsJsonArray("students")) {
                String id = student.getAsString();
                if (contains(users, id)) continue;
                Map<String, JsonArray> days = new LinkedHashMap<>();
                for (JsonElement e : b.array("events")) {
                    JsonObject event = e.getAsJsonObject();
                    if (!id.equals(text(event, "personID")) || !action.equals(text(event, "action"))) continue;
                    String date = text(event, "eventdate").substring(0, 10);
                    long at = day.parse(date).getTime();
                    if (at < from || at >= to) continue;
                    JsonArray totals = days.computeIfAbsent(date, d -> new JsonArray());
                    for (String mode : new String[] {"schoolzone", "play"}) {
                        JsonObject used = event.getAsJsonObject("data").getAsJsonObject(mode);
                        if (action.equals("time_spent")) {
                            long inSchool = used.get("inSchoolDuration").getAsLong();
                            totals.add(total(mode, "seconds", inSchool, "isInSchool", true));
                            totals.add(total(mode, "seconds", used.get("duration").getAsLong() - inSchool, "isInSchool", false));
                        } else {
                            totals.add(total(mode, "bytes", used.get("wifi").getAsLong(), "type", "wifi"));
                            totals.add(total(mode, "bytes", used.get("cellular").getAsLong(), "type", "cellular"));
                        }
                    }
                }
                JsonArray usage = new JsonArray();
                for (Map.Entry<String, JsonArray> d : days.entrySet()) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("date", d.getKey());
                    entry.add("totals", d.getValue());
                    usage.add(entry);
                }
                JsonObject person = b.user(id);
                JsonObject user = new JsonObject();
                user.addProperty("person_id", id);
                user.addProperty("displayName", text(person, "firstName") + " " + text(person, "lastName"));
                user.add("usage", usage);
                users.add(user);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("users", users);
        return Backend.Reply.ok(reply);
    }

    private static JsonObject total(String mode, String amountName, long amount, String kindName, Object kind) {
        JsonObject total = new JsonObject();
        total.addProperty("mode", mode);
        total.addProperty(amountName, amount);
        if (kind instanceof Boolean) total.addProperty(kindName, (Boolean) kind);
        else total.addProperty(kindName, (String) kind);
        return total;
    }

    private static boolean contains(JsonArray users, String id) {
        for (JsonElement u : users) if (id.equals(text(u.getAsJsonObject(), "person_id"))) return true;
        return false;
    }

    /** The person a persona call is about: ?personID= when the device names it, else the caller. */
    private static String person(Backend.Call call) {
        return call.query.containsKey("personID") ? call.query.get("personID") : call.personID;
    }

    /** The school-zone persona whose members include the person, or null. */
    static JsonObject persona(Backend b, String personID) {
        for (JsonElement e : b.array("personas")) {
            for (JsonElement id : e.getAsJsonObject().getAsJsonArray("personIDs")) {
                if (id.getAsString().equals(personID)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject restrictions(JsonObject persona, String mode) {
        if (persona == null || !persona.has("modes") || !persona.getAsJsonObject("modes").has(mode)) return null;
        return persona.getAsJsonObject("modes").getAsJsonObject(mode).getAsJsonObject("restrictions");
    }

    /** The section, when the person may manage its school zone (tenant permission manage_schoolzone), else null. */
    private static JsonObject managed(Backend b, String personID, String sectionID) {
        JsonObject user = b.user(personID);
        if (sectionID == null || user == null || !user.has("permissions")) return null;
        for (JsonElement id : user.getAsJsonObject("permissions").getAsJsonArray("manage_schoolzone")) {
            if (id.getAsString().equals(sectionID)) return b.find("sections", "sectionID", sectionID);
        }
        return null;
    }

    /** A section the manager manages that the student is in, or null. */
    private static JsonObject managedStudent(Backend b, String managerID, String studentID) {
        for (JsonElement s : b.array("sections")) {
            JsonObject section = managed(b, managerID, text(s.getAsJsonObject(), "sectionID"));
            if (section != null && section.getAsJsonArray("students").contains(new com.google.gson.JsonPrimitive(studentID))) return section;
        }
        return null;
    }

    /** The agent reads {"error_code":"404"} as "no longer on the server" and resets what it had. */
    private static Backend.Reply missing(String details) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", "404");
        error.addProperty("error", details);
        return Backend.Reply.json(404, error);
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    // ---- the school-zone device's login: the form fields as one ciphered JSON text, and a ciphered reply ----

    /** The login form that the ciphered request holds, marked with the modem id the device sent beside it (none: no fields). */
    static Map<String, String> decipheredLogin(Backend.Call call, String request) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        if (call.headers.get("modemid") == null) return form;
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(request));
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(plain, StandardCharsets.US_ASCII)).getAsJsonObject().entrySet()) {
            form.put(e.getKey(), e.getValue().getAsString());
        }
        form.put("modemID", call.headers.get("modemid"));
        return form;
    }

    static Backend.Reply cipheredLogin(JsonObject reply) throws Exception {
        JsonObject wrapped = new JsonObject();
        wrapped.addProperty("encryptedResponse", Base64.getEncoder().encodeToString(
                cipher(Cipher.ENCRYPT_MODE).doFinal(reply.toString().getBytes(StandardCharsets.US_ASCII))));
        return Backend.Reply.ok(wrapped);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/OFB8/NoPadding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(LOGIN_KEY.getBytes(StandardCharsets.US_ASCII))),
                new IvParameterSpec(LOGIN_IV.getBytes(StandardCharsets.US_ASCII)));
        return cipher;
    }
}
