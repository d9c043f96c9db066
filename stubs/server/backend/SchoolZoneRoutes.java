/*
 * Part of the backend replacement (see Backend): school-zone persona policies. A person's policy from the store (the
 * token's person, or ?personID=), and the school-mode schedule that a teacher saves into it.
 */
package backend;

import com.google.gson.JsonObject;

class SchoolZoneRoutes {

    static void register(Backend b) {
        b.route("GET", "/api/personas/schoolzone", call -> {
            String personID = call.query.containsKey("personID") ? call.query.get("personID") : call.personID;
            JsonObject policy = b.find("personas", "personID", personID);
            if (policy == null) return Backend.Reply.error(404, "no school-zone policy for " + personID);
            return Backend.Reply.ok(policy);
        });

        // the schedule screen's save: {"autoswitchevents":[{name, triggers:{calendar:[...]}}]}
        b.route("PUT", "/api/personas/schoolzone", call -> {
            JsonObject policy = b.find("personas", "personID", call.personID);
            if (policy == null) return Backend.Reply.error(404, "no school-zone policy for " + call.personID);
            policy.add("autoswitchevents", call.json().getAsJsonObject().get("autoswitchevents"));
            return Backend.Reply.ok(policy);
        });
    }
}
