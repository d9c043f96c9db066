/*
 * Part of the backend replacement (see Backend): what the app's sync pass reads (program and sections with progress,
 * modules, manifest, module assignments), settings, community, grades, dropped students, presence, journal notes,
 * drafts and read state. Personal data (read state, settings, notes, drafts, grades) is kept per person of the token.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class SyncRoutes {

    /** A person counts as online while the server saw a request with their token within this time. */
    static final long ONLINE_WINDOW = 5 * 60 * 1000L;

    static void register(Backend b) {
        // ---- structure ----

        route(b, "GET", "/api/programs/{programID}/sections", call -> {
            JsonObject program = b.find("programs", "programID", call.vars.get("programID"));
            if (program == null) return Backend.Reply.error(404, "no such program");
            JsonObject reply = program.deepCopy();
            JsonArray sections = new JsonArray();
            for (JsonElement id : program.getAsJsonArray("sections")) {
                JsonObject section = b.find("sections", "sectionID", id.getAsString());
                if (section == null || AuthRoutes.roleIn(section, call.personID) == null) continue;
                sections.add(section(b, section, call.personID, "true".equals(call.query.get("includestats"))));
            }
            reply.add("sections", sections);
            return Backend.Reply.ok(reply);
        });

        route(b, "GET", "/api/sections/{sectionID}/modules", call -> {
            JsonObject section = member(b, call);
            if (section == null) return Backend.Reply.error(403, "not a member of this section");
            JsonArray modules = new JsonArray();
            for (JsonObject m : modules(b, call.vars.get("sectionID"))) {
                JsonObject copy = m.deepCopy();
                copy.remove("sectionID");
                modules.add(copy);
            }
            JsonObject reply = new JsonObject();
            reply.add("modules", modules);
            return Backend.Reply.ok(reply);
        });

        route(b, "GET", "/api/sections/{sectionID}/manifest", call -> {
            JsonObject section = member(b, call);
            if (section == null) return Backend.Reply.error(403, "not a member of this section");
            JsonArray modules = new JsonArray();
            for (JsonObject m : modules(b, call.vars.get("sectionID"))) {
                JsonObject entry = new JsonObject();
                entry.add("moduleID", m.get("moduleID"));
                entry.add("vM", m.get("_versionMeta"));
                JsonArray list = new JsonArray();
                for (JsonObject a : assignments(b, m.get("moduleID").getAsString())) {
                    JsonObject e = new JsonObject();
                    e.add("assignmentID", a.get("assignmentID"));
                    e.add("vM", a.get("_versionMeta"));
                    e.add("vC", a.get("_versionContent"));
                    e.add("vN", a.has("_versionNote") ? a.get("_versionNote") : JsonNull.INSTANCE);
                    list.add(e);
                }
                entry.add("assignments", list);
                modules.add(entry);
            }
            JsonObject reply = new JsonObject();
            reply.add("modules", modules);
            return Backend.Reply.ok(reply);
        });

        route(b, "GET", "/api/sections/{sectionID}/modules/{moduleID}/assignments", call -> {
            JsonObject section = member(b, call);
            JsonObject module = b.find("modules", "moduleID", call.vars.get("moduleID"));
            if (section == null) return Backend.Reply.error(403, "not a member of this section");
            if (module == null || !module.get("sectionID").getAsString().equals(call.vars.get("sectionID"))) {
                return Backend.Reply.error(404, "no such module in this section");
            }
            JsonObject reply = module.deepCopy();
            JsonArray list = new JsonArray();
            for (JsonObject a : assignments(b, call.vars.get("moduleID"))) list.add(assignment(b, a, call.personID));
            reply.add("assignments", list);
            return Backend.Reply.ok(reply);
        });

        route(b, "POST", "/api/assignments/{assignmentID}/read", call -> {
            if (b.find("assignments", "assignmentID", call.vars.get("assignmentID")) == null) {
                return Backend.Reply.error(404, "no such assignment");
            }
            boolean read = call.json().getAsJsonObject().get("read").getAsBoolean();
            JsonObject state = readState(b, call.personID, call.vars.get("assignmentID"));
            if (state == null) {
                state = new JsonObject();
                state.addProperty("personID", call.personID);
                state.addProperty("assignmentID", Integer.parseInt(call.vars.get("assignmentID")));
                b.array("reads").add(state);
            }
            state.addProperty("read", read);
            state.addProperty("date", Backend.date(System.currentTimeMillis()));
            return Backend.Reply.ok(state);
        });

        route(b, "GET", "/api/sections/{sectionID}/assignments/readstatus", call -> {
            if (member(b, call) == null) return Backend.Reply.error(403, "not a member of this section");
            JsonObject reply = new JsonObject();
            for (JsonObject m : modules(b, call.vars.get("sectionID"))) {
                for (JsonObject a : assignments(b, m.get("moduleID").getAsString())) {
                    JsonObject state = readState(b, call.personID, a.get("assignmentID").getAsString());
                    reply.addProperty(a.get("assignmentID").getAsString(), state != null && state.get("read").getAsBoolean());
                }
            }
            return Backend.Reply.ok(reply);
        });

        // ---- settings ----

        route(b, "GET", "/api/students/{personID}/settings", call -> {
            if (!call.personID.equals(call.vars.get("personID"))) return Backend.Reply.error(403, "not your settings");
            JsonObject settings = b.find("settings", "personID", call.personID);
            if (settings == null) return Backend.Reply.error(404, "no settings stored");
            return Backend.Reply.ok(settings);
        });

        route(b, "PUT", "/api/students/{personID}/settings", call -> {
            if (!call.personID.equals(call.vars.get("personID"))) return Backend.Reply.error(403, "not your settings");
            JsonObject settings = call.json().getAsJsonObject();
            settings.addProperty("personID", call.personID);
            JsonArray all = b.array("settings");
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).getAsJsonObject().get("personID").getAsString().equals(call.personID)) all.remove(i);
            }
            all.add(settings);
            return Backend.Reply.ok(settings);
        });

        // ---- community ----

        route(b, "GET", "/api/community/classmates", call -> people(b, classmates(b, call.personID)));
        route(b, "GET", "/api/community/instructors", call -> people(b, teachers(b, call.personID)));
        route(b, "GET", "/api/community/customerservice", call -> people(b, withRole(b, "Support", call.personID)));
        route(b, "GET", "/api/community/careercounselors", call -> people(b, withRole(b, "Counselor", call.personID)));
        route(b, "GET", "/api/community/careercircle", call -> {
            // The people who share the person's program of study.
            JsonObject me = b.user(call.personID);
            Set<String> ids = new LinkedHashSet<>();
            for (JsonElement e : b.array("users")) {
                JsonObject u = e.getAsJsonObject();
                if (me.has("programID") && u.has("programID") && u.get("programID").equals(me.get("programID"))
                        && !u.get("personID").getAsString().equals(call.personID)) {
                    ids.add(u.get("personID").getAsString());
                }
            }
            return people(b, ids);
        });

        route(b, "GET", "/api/sections/{sectionID}/users", call -> {
            JsonObject section = member(b, call);
            if (section == null) return Backend.Reply.error(403, "not a member of this section");
            String status = call.query.get("status");
            JsonArray users = new JsonArray();
            for (String list : new String[] {"instructors", "tas", "students"}) {
                for (JsonElement id : section.getAsJsonArray(list)) {
                    if (status == null || status.equals("active")) users.add(withStatus(b, id.getAsString(), section, "active"));
                }
            }
            for (JsonElement e : b.array("dropped")) {
                JsonObject d = e.getAsJsonObject();
                if (!d.get("sectionID").getAsString().equals(call.vars.get("sectionID"))) continue;
                if (status == null || status.equals("dropped")) users.add(withStatus(b, d.get("personID").getAsString(), section, "dropped"));
            }
            JsonObject reply = new JsonObject();
            reply.add("users", users);
            return Backend.Reply.ok(reply);
        });

        // Presence: who of the person's community made a request lately (the app pings this every minute).
        route(b, "POST", "/api/persons/availability", call -> {
            JsonObject body = call.json().getAsJsonObject();
            Set<String> ids = new LinkedHashSet<>(teachers(b, call.personID));
            if (body.has("include_classmates") && body.get("include_classmates").getAsString().equals("true")) {
                ids.addAll(classmates(b, call.personID));
            }
            ids.addAll(withRole(b, "Support", call.personID));
            ids.addAll(withRole(b, "Counselor", call.personID));
            JsonObject seen = seen(b);
            long now = System.currentTimeMillis();
            JsonArray reply = new JsonArray();
            for (String id : ids) {
                JsonObject entry = new JsonObject();
                entry.addProperty("personID", id);
                entry.addProperty("online", seen.has(id) && now - seen.get(id).getAsLong() < ONLINE_WINDOW);
                reply.add(entry);
            }
            return Backend.Reply.ok(reply);
        });

        // ---- grades ----

        route(b, "GET", "/api/grades", call -> {
            JsonArray reply = new JsonArray();
            for (JsonElement e : b.array("sections")) {
                JsonObject section = e.getAsJsonObject();
                if (!"student".equals(AuthRoutes.roleIn(section, call.personID))) continue;
                String sectionID = section.get("sectionID").getAsString();
                JsonObject stored = grades(b, call.personID, sectionID);
                JsonArray grades = new JsonArray();
                double scored = 0, possible = 0;
                for (JsonObject m : modules(b, sectionID)) {
                    for (JsonObject a : assignments(b, m.get("moduleID").getAsString())) {
                        JsonObject g = grade(b, call.personID, a.get("assignmentID").getAsString());
                        JsonObject entry = new JsonObject();
                        entry.add("assignmentID", a.get("assignmentID"));
                        entry.add("score", g == null ? JsonNull.INSTANCE : g.get("score"));
                        entry.add("comments", comments(b, g));
                        grades.add(entry);
                        if (g != null && !g.get("score").isJsonNull() && a.has("points_possible") && !a.get("points_possible").isJsonNull()) {
                            scored += g.get("score").getAsDouble();
                            possible += a.get("points_possible").getAsDouble();
                        }
                    }
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("sectionID", section.get("sectionID").getAsInt());
                entry.add("final_grade", stored == null || !stored.has("final_grade") ? JsonNull.INSTANCE : stored.get("final_grade"));
                entry.addProperty("current_grade", possible > 0 ? (int) Math.round(100 * scored / possible) : 0);
                entry.add("grades", grades);
                reply.add(entry);
            }
            return Backend.Reply.ok(reply);
        });

        // ---- journal notes ----

        route(b, "GET", "/api/journal/documents/self", call -> {
            JsonArray reply = new JsonArray();
            for (JsonElement e : b.array("notes")) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("personID").getAsString().equals(call.personID)) reply.add(note(b, n));
            }
            return Backend.Reply.ok(reply);
        });

        route(b, "GET", "/api/journal/documents", call -> {
            // filter=false: every note on the asset the person may see; otherwise only their own.
            boolean own = !"false".equals(call.query.get("filter"));
            String asset = call.query.get("assetID");
            JsonArray reply = new JsonArray();
            for (JsonElement e : b.array("notes")) {
                JsonObject n = e.getAsJsonObject();
                if (asset != null && !n.get("assetID").getAsString().equals(asset)) continue;
                boolean mine = n.get("personID").getAsString().equals(call.personID);
                if (mine || (!own && visible(b, n, call.personID))) reply.add(note(b, n));
            }
            return Backend.Reply.ok(reply);
        });

        route(b, "POST", "/api/journal/documents", call -> {
            JsonObject body = call.json().getAsJsonObject();
            JsonObject n = new JsonObject();
            n.addProperty("documentID", String.valueOf(nextID(b, "notes", "documentID", 5001)));
            n.addProperty("assetID", body.get("assetID").getAsInt());
            n.addProperty("personID", call.personID);
            n.addProperty("updatedBy", call.personID);
            String now = Backend.date(System.currentTimeMillis());
            n.addProperty("_created", now);
            n.addProperty("_updated", now);
            n.add("title", body.get("title"));
            n.add("content", body.get("content"));
            n.add("privacy", body.get("privacy"));
            n.addProperty("public", "public".equals(body.get("privacy").getAsString()));
            b.array("notes").add(n);
            notesChanged(b, n);
            return Backend.Reply.json(201, note(b, n));
        });

        route(b, "PUT", "/api/journal/documents/{documentID}", call -> {
            JsonObject n = b.find("notes", "documentID", call.vars.get("documentID"));
            if (n == null) return Backend.Reply.error(404, "no such note");
            if (!n.get("personID").getAsString().equals(call.personID)) return Backend.Reply.error(403, "not your note");
            JsonObject body = call.json().getAsJsonObject();
            for (String key : new String[] {"title", "content", "privacy"}) {
                if (body.has(key)) n.add(key, body.get(key));
            }
            n.addProperty("public", "public".equals(n.get("privacy").getAsString()));
            n.addProperty("updatedBy", call.personID);
            n.addProperty("_updated", Backend.date(System.currentTimeMillis()));
            notesChanged(b, n);
            return Backend.Reply.ok(note(b, n));
        });

        route(b, "DELETE", "/api/journal/documents/{documentID}", call -> {
            JsonObject n = b.find("notes", "documentID", call.vars.get("documentID"));
            if (n == null) return Backend.Reply.error(404, "no such note");
            if (!n.get("personID").getAsString().equals(call.personID)) return Backend.Reply.error(403, "not your note");
            b.array("notes").remove(n);
            notesChanged(b, n);
            JsonObject reply = new JsonObject();
            reply.add("documentID", n.get("documentID"));
            reply.addProperty("deleted", true);
            return Backend.Reply.ok(reply);
        });

        // ---- drafts ----

        route(b, "POST", "/api/drafts", call -> {
            JsonObject body = call.json().getAsJsonObject();
            JsonObject draft = null;
            for (JsonObject d : drafts(b, call.personID)) {
                if (same(d, body, "type") && same(d, body, "typeID") && same(d, body, "subtype") && same(d, body, "subtypeID")) draft = d;
            }
            if (draft == null) {
                draft = new JsonObject();
                draft.addProperty("draftID", String.valueOf(nextID(b, "drafts", "draftID", 5101)));
                draft.addProperty("personID", call.personID);
                for (String key : new String[] {"type", "typeID", "subtype", "subtypeID"}) {
                    draft.add(key, body.has(key) ? body.get(key) : JsonNull.INSTANCE);
                }
                b.array("drafts").add(draft);
            }
            draft.add("data", body.get("data"));
            draft.addProperty("draftdate", Backend.date(draftDate(body)));
            return Backend.Reply.json(201, draft);
        });

        route(b, "GET", "/api/drafts", call -> {
            JsonArray reply = new JsonArray();
            for (JsonObject d : drafts(b, call.personID)) {
                boolean match = true;
                for (String key : new String[] {"type", "typeID", "subtype", "subtypeID"}) {
                    String want = call.query.get(key);
                    if (want != null && (d.get(key).isJsonNull() || !d.get(key).getAsString().equals(want))) match = false;
                }
                if (match) reply.add(d);
            }
            return Backend.Reply.ok(reply);
        });

        route(b, "GET", "/api/drafts/{draftID}", call -> {
            JsonObject d = b.find("drafts", "draftID", call.vars.get("draftID"));
            if (d == null || !d.get("personID").getAsString().equals(call.personID)) return Backend.Reply.error(404, "no such draft");
            return Backend.Reply.ok(d);
        });

        route(b, "DELETE", "/api/drafts/{draftID}", call -> {
            JsonObject d = b.find("drafts", "draftID", call.vars.get("draftID"));
            if (d == null || !d.get("personID").getAsString().equals(call.personID)) return Backend.Reply.error(404, "no such draft");
            b.array("drafts").remove(d);
            JsonObject reply = new JsonObject();
            reply.add("draftID", d.get("draftID"));
            reply.addProperty("deleted", true);
            return Backend.Reply.ok(reply);
        });
    }

    /** Registers a token-checked route that also notes when the person was last seen (for presence). */
    private static void route(Backend b, String method, String path, Backend.Handler handler) {
        b.route(method, path, call -> {
            synchronized (b.store) {
                seen(b).addProperty(call.personID, System.currentTimeMillis());
                return handler.handle(call);
            }
        });
    }

    private static JsonObject seen(Backend b) {
        if (!b.store.has("availability")) b.store.add("availability", new JsonObject());
        return b.store.getAsJsonObject("availability");
    }

    /** The section of the path, if the person of the token has a role in it. */
    private static JsonObject member(Backend b, Backend.Call call) {
        JsonObject section = b.find("sections", "sectionID", call.vars.get("sectionID"));
        return section == null || AuthRoutes.roleIn(section, call.personID) == null ? null : section;
    }

    /** A section as the app reads it: people spelled out, the person's role, and the person's progress. */
    private static JsonObject section(Backend b, JsonObject stored, String personID, boolean stats) {
        JsonObject s = stored.deepCopy();
        s.addProperty("sectionRole", AuthRoutes.roleIn(stored, personID));
        for (String list : new String[] {"instructors", "tas", "students"}) {
            JsonArray people = new JsonArray();
            for (JsonElement id : stored.getAsJsonArray(list)) {
                JsonObject p = b.person(id.getAsString());
                p.addProperty("name", p.get("firstName").getAsString() + " " + p.get("lastName").getAsString());
                people.add(p);
            }
            s.add(list, people);
        }
        if (!stats) return s;
        String sectionID = stored.get("sectionID").getAsString();
        int max = 0, total = 0, done = 0;
        JsonArray moduleProgress = new JsonArray();
        for (JsonObject m : modules(b, sectionID)) {
            List<JsonObject> list = assignments(b, m.get("moduleID").getAsString());
            int moduleDone = 0;
            for (JsonObject a : list) if (done(b, personID, a)) moduleDone++;
            max = Math.max(max, list.size());
            total += list.size();
            done += moduleDone;
            int weekTotal = 0, weekDone = 0;
            for (JsonObject other : modules(b, sectionID)) {
                if (!other.get("weekNum").equals(m.get("weekNum"))) continue;
                for (JsonObject a : assignments(b, other.get("moduleID").getAsString())) {
                    weekTotal++;
                    if (done(b, personID, a)) weekDone++;
                }
            }
            JsonObject p = new JsonObject();
            p.add("moduleID", m.get("moduleID"));
            p.addProperty("totalAssignments", list.size());
            p.addProperty("moduleCompleteness", percent(moduleDone, list.size()));
            p.addProperty("weekCompleteness", percent(weekDone, weekTotal));
            p.add("weekNum", m.get("weekNum"));
            p.add("weekID", m.get("weekNum"));
            moduleProgress.add(p);
        }
        s.addProperty("maxAssignments", max);
        s.addProperty("sectionCompleteness", percent(done, total));
        s.add("moduleProgress", moduleProgress);
        return s;
    }

    private static int percent(int part, int whole) {
        return whole == 0 ? 0 : (int) Math.round(100.0 * part / whole);
    }

    /** The section's modules in their order. */
    static List<JsonObject> modules(Backend b, String sectionID) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.array("modules")) {
            if (e.getAsJsonObject().get("sectionID").getAsString().equals(sectionID)) list.add(e.getAsJsonObject());
        }
        list.sort(Comparator.comparingInt(m -> m.get("order").getAsInt()));
        return list;
    }

    /** The module's assignments in their order. */
    static List<JsonObject> assignments(Backend b, String moduleID) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.array("assignments")) {
            if (e.getAsJsonObject().get("moduleID").getAsString().equals(moduleID)) list.add(e.getAsJsonObject());
        }
        list.sort(Comparator.comparingInt(a -> a.get("order").getAsInt()));
        return list;
    }

    /** An assignment as the person sees it: their read state, submission date, score and grade comments. */
    private static JsonObject assignment(Backend b, JsonObject stored, String personID) {
        JsonObject a = stored.deepCopy();
        a.remove("content");
        String id = stored.get("assignmentID").getAsString();
        // every assignment carries its page and archive as the read ones do (ContentRoutes serves them)
        if (!a.has("_archiveKeyFile") || a.get("_archiveKeyFile").isJsonNull()) a.addProperty("_archiveKeyFile", "index.html");
        for (String[] url : new String[][] {{"resourceUrl", "content"}, {"url", "content"}, {"_archiveUrl", "archive"}}) {
            if (!a.has(url[0]) || a.get(url[0]).isJsonNull()) a.addProperty(url[0], "https://api.service.example/api/assignments/" + id + "/" + url[1]);
        }
        JsonObject state = readState(b, personID, id);
        a.addProperty("read", state != null && state.get("read").getAsBoolean());
        JsonObject submission = submission(b, personID, id);
        a.add("submitted_at", submission == null || !submission.has("submitted_date") ? JsonNull.INSTANCE : submission.get("submitted_date"));
        JsonObject g = grade(b, personID, id);
        a.add("score", g == null ? JsonNull.INSTANCE : g.get("score"));
        a.add("grade_comments", comments(b, g));
        return a;
    }

    /** Done for the progress stats: read, submitted or scored. */
    private static boolean done(Backend b, String personID, JsonObject a) {
        String id = a.get("assignmentID").getAsString();
        JsonObject state = readState(b, personID, id);
        JsonObject g = grade(b, personID, id);
        return (state != null && state.get("read").getAsBoolean()) || submission(b, personID, id) != null
                || (g != null && !g.get("score").isJsonNull());
    }

    static JsonObject readState(Backend b, String personID, String assignmentID) {
        for (JsonElement e : b.array("reads")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("personID").getAsString().equals(personID) && r.get("assignmentID").getAsString().equals(assignmentID)) return r;
        }
        return null;
    }

    /** The person's latest submission to the assignment, from the submissions other routes store. */
    private static JsonObject submission(Backend b, String personID, String assignmentID) {
        JsonObject found = null;
        for (JsonElement e : b.array("submissions")) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("personID") && s.has("assignmentID") && s.get("personID").getAsString().equals(personID)
                    && s.get("assignmentID").getAsString().equals(assignmentID)) found = s;
        }
        return found;
    }

    private static JsonObject grades(Backend b, String personID, String sectionID) {
        for (JsonElement e : b.array("grades")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("personID").getAsString().equals(personID) && g.get("sectionID").getAsString().equals(sectionID)) return g;
        }
        return null;
    }

    /** The person's grade entry {assignmentID, score, comments} for the assignment, or null. */
    private static JsonObject grade(Backend b, String personID, String assignmentID) {
        for (JsonElement e : b.array("grades")) {
            JsonObject g = e.getAsJsonObject();
            if (!g.get("personID").getAsString().equals(personID)) continue;
            for (JsonElement a : g.getAsJsonArray("grades")) {
                if (a.getAsJsonObject().get("assignmentID").getAsString().equals(assignmentID)) return a.getAsJsonObject();
            }
        }
        return null;
    }

    /** Grade comments with their author spelled out as the app reads them. */
    private static JsonArray comments(Backend b, JsonObject grade) {
        JsonArray list = new JsonArray();
        if (grade == null || !grade.has("comments")) return list;
        for (JsonElement e : grade.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonObject author = b.person(c.get("personID").getAsString());
            JsonObject person = new JsonObject();
            person.add("personID", author.get("personID"));
            person.add("firstName", author.get("firstName"));
            person.add("lastName", author.get("lastName"));
            c.add("person", person);
            c.addProperty("canvasAuthorName", author.get("firstName").getAsString() + " " + author.get("lastName").getAsString());
            list.add(c);
        }
        return list;
    }

    /** Everyone who shares a section with the person and is a student there, except the person. */
    private static Set<String> classmates(Backend b, String personID) {
        return inMySections(b, personID, "students");
    }

    /** The instructors and TAs of the person's sections, except the person. */
    private static Set<String> teachers(Backend b, String personID) {
        Set<String> ids = inMySections(b, personID, "instructors");
        ids.addAll(inMySections(b, personID, "tas"));
        return ids;
    }

    private static Set<String> inMySections(Backend b, String personID, String list) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : b.array("sections")) {
            JsonObject s = e.getAsJsonObject();
            if (AuthRoutes.roleIn(s, personID) == null) continue;
            for (JsonElement id : s.getAsJsonArray(list)) {
                if (!id.getAsString().equals(personID)) ids.add(id.getAsString());
            }
        }
        return ids;
    }

    private static Set<String> withRole(Backend b, String role, String personID) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : b.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (role.equals(u.get("role").getAsString()) && !u.get("personID").getAsString().equals(personID)) {
                ids.add(u.get("personID").getAsString());
            }
        }
        return ids;
    }

    private static Backend.Reply people(Backend b, Set<String> ids) {
        JsonArray list = new JsonArray();
        for (String id : ids) list.add(b.person(id));
        return Backend.Reply.ok(list);
    }

    private static JsonObject withStatus(Backend b, String personID, JsonObject section, String status) {
        JsonObject p = b.person(personID);
        p.addProperty("status", status);
        p.add("sectionID", section.get("sectionID"));
        return p;
    }

    /** A note as the app reads it: creator and last editor spelled out. */
    private static JsonObject note(Backend b, JsonObject stored) {
        JsonObject n = stored.deepCopy();
        n.remove("personID");
        n.remove("updatedBy");
        n.add("personCreatedBy", b.person(stored.get("personID").getAsString()));
        n.add("personUpdatedBy", b.person(stored.get("updatedBy").getAsString()));
        return n;
    }

    /** Public notes are seen by all; group notes by those who share a section with the author; private ones by the author. */
    private static boolean visible(Backend b, JsonObject note, String personID) {
        String privacy = note.get("privacy").getAsString();
        if (privacy.equalsIgnoreCase("public")) return true;
        if (!privacy.equalsIgnoreCase("group")) return false;
        String author = note.get("personID").getAsString();
        for (JsonElement e : b.array("sections")) {
            JsonObject s = e.getAsJsonObject();
            if (AuthRoutes.roleIn(s, author) != null && AuthRoutes.roleIn(s, personID) != null) return true;
        }
        return false;
    }

    /** A changed note on an assignment raises the assignment's note version, which the manifest reports (vN). */
    private static void notesChanged(Backend b, JsonObject note) {
        JsonObject a = b.find("assignments", "assignmentID", note.get("assetID").getAsString());
        if (a == null) return;
        int version = a.has("_versionNote") && !a.get("_versionNote").isJsonNull() ? a.get("_versionNote").getAsInt() : 0;
        a.addProperty("_versionNote", version + 1);
    }

    private static List<JsonObject> drafts(Backend b, String personID) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : b.array("drafts")) {
            if (e.getAsJsonObject().get("personID").getAsString().equals(personID)) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static boolean same(JsonObject stored, JsonObject posted, String key) {
        JsonElement a = stored.has(key) ? stored.get(key) : JsonNull.INSTANCE;
        JsonElement p = posted.has(key) ? posted.get(key) : JsonNull.INSTANCE;
        if (a.isJsonNull() || p.isJsonNull()) return a.isJsonNull() && p.isJsonNull();
        return a.getAsString().equals(p.getAsString());
    }

    /** The draft's date as the app sends it ("yyyy-MM-dd HH:mm:ss.SSSZ"); the server keeps it in its own format. */
    private static long draftDate(JsonObject body) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US).parse(body.get("draftdate").getAsString()).getTime();
    }

    private static int nextID(Backend b, String collection, String key, int first) {
        int next = first;
        for (JsonElement e : b.array(collection)) {
            try {
                next = Math.max(next, Integer.parseInt(e.getAsJsonObject().get(key).getAsString()) + 1);
            } catch (NumberFormatException ignored) {
                // ids the server did not number
            }
        }
        return next;
    }
}
