/*
 * Part of the backend replacement (see Backend): a course's notices (its announcements) and the unlocking of a locked
 * module by the course's instructor or TA.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class CourseRoutes {

    static void register(Backend b) {
        // {"announcements": [{title, body, date}, ...]}, newest first, for the members of the section
        b.route("GET", "/api/sections/{sectionID}/notices", call -> {
            JsonObject section = b.find("sections", "sectionID", call.vars.get("sectionID"));
            if (section == null || AuthRoutes.roleIn(section, call.personID) == null) return Backend.Reply.error(403, "not a member of this section");
            List<JsonObject> notices = new ArrayList<>();
            synchronized (b.store) {
                for (JsonElement e : b.array("notices")) {
                    JsonObject n = e.getAsJsonObject().deepCopy();
                    if (n.remove("sectionID").getAsString().equals(call.vars.get("sectionID"))) notices.add(n);
                }
            }
            notices.sort(Comparator.comparing((JsonObject n) -> n.get("date").getAsString()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject n : notices) list.add(n);
            JsonObject reply = new JsonObject();
            reply.add("announcements", list);
            return Backend.Reply.ok(reply);
        });

        // The module opens now: its unlock_at is cleared and its version raised, so the next sync gives it to the students.
        b.route("POST", "/api/sections/{sectionID}/modules/{moduleID}/unlock", call -> {
            JsonObject section = b.find("sections", "sectionID", call.vars.get("sectionID"));
            String role = section == null ? null : AuthRoutes.roleIn(section, call.personID);
            if (!"instructor".equals(role) && !"ta".equals(role)) return Backend.Reply.error(403, "only the course's instructor or TA unlocks a module");
            synchronized (b.store) {
                JsonObject module = b.find("modules", "moduleID", call.vars.get("moduleID"));
                if (module == null || !module.get("sectionID").getAsString().equals(call.vars.get("sectionID"))) {
                    return Backend.Reply.error(404, "no such module in this section");
                }
                module.add("unlock_at", JsonNull.INSTANCE);
                module.addProperty("_versionMeta", module.get("_versionMeta").getAsInt() + 1);
                return Backend.Reply.ok(module);
            }
        });
    }
}
