/*
 * Part of the backend replacement (see Backend): the notification centre. Each person's notifications from the store,
 * listed and counted with the app's filters and paging, and their read, flag and archive states kept.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class NotificationRoutes {

    static void register(Backend b) {
        // History pages (before=<oldest id the app holds>) and changes (sinceUpdated=<newest _updated it holds>), newest first.
        b.route("GET", "/api/notifications", call -> {
            List<JsonObject> found = matching(b, call.personID, call.query);
            String before = call.query.get("before");
            if (before != null) {
                JsonObject oldest = own(b, call.personID, before);
                if (oldest == null) return Backend.Reply.error(404, "no notification " + before);
                found.removeIf(n -> NEWEST_FIRST.compare(n, oldest) <= 0);
            }
            String since = call.query.get("sinceUpdated");
            if (since != null) {
                long from = time(since);
                found.removeIf(n -> time(updated(n)) < from);
            }
            int limit = call.query.containsKey("limit") ? Integer.parseInt(call.query.get("limit")) : found.size();
            JsonArray reply = new JsonArray();
            for (JsonObject n : found.subList(0, Math.min(limit, found.size()))) reply.add(served(b, n));
            return Backend.Reply.ok(reply);
        });

        b.route("GET", "/api/notifications/count/unread", call -> {
            int count = 0;
            for (JsonObject n : matching(b, call.personID, call.query)) {
                if (!n.get("read").getAsBoolean()) count++;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("count", count);
            return Backend.Reply.ok(reply);
        });

        // PUT /api/notifications/{id}/read {"read":b}, /flag {"flag":b}, /archive {"archive":b}
        for (String[] action : new String[][] {{"read", "read"}, {"flag", "flagged"}, {"archive", "_archived"}}) {
            b.route("PUT", "/api/notifications/{id}/" + action[0], call -> {
                JsonObject n = own(b, call.personID, call.vars.get("id"));
                if (n == null) return Backend.Reply.error(404, "no notification " + call.vars.get("id"));
                JsonObject body = call.json().getAsJsonObject();
                if (!body.has(action[0])) return Backend.Reply.error(400, action[0] + " missing");
                n.addProperty(action[1], body.get(action[0]).getAsBoolean());
                n.addProperty("_updated", Backend.date(System.currentTimeMillis()));
                return Backend.Reply.ok(served(b, n));
            });
        }
    }

    private static final Comparator<JsonObject> NEWEST_FIRST = Comparator
            .comparingLong((JsonObject n) -> time(n.get("_created").getAsString()))
            .thenComparingLong(n -> Long.parseLong(n.get("notificationID").getAsString()))
            .reversed();

    /** The person's notification with this id, or null (another person's counts as none). */
    private static JsonObject own(Backend b, String personID, String id) {
        for (JsonElement e : b.array("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("notificationID").getAsString().equals(id) && n.get("recipient").getAsString().equals(personID)) return n;
        }
        return null;
    }

    /**
     * The person's notifications that pass the filter parameters the app sends (EPSettingsNotificationFilter.getUrlParams):
     * archive=true|false, read=false (unread only), flagged=true (flagged only), type=a,b and course=301,302; newest first.
     */
    private static List<JsonObject> matching(Backend b, String personID, Map<String, String> query) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : b.array("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (!n.get("recipient").getAsString().equals(personID)) continue;
            if (!flagMatches(query.get("archive"), n.get("_archived"))) continue;
            if (!flagMatches(query.get("read"), n.get("read"))) continue;
            if (!flagMatches(query.get("flagged"), n.get("flagged"))) continue;
            if (query.containsKey("type") && !list(query.get("type")).contains(n.get("type").getAsString())) continue;
            if (query.containsKey("course") && (n.get("sectionID").isJsonNull()
                    || !list(query.get("course")).contains(n.get("sectionID").getAsString()))) continue;
            found.add(n);
        }
        found.sort(NEWEST_FIRST);
        return found;
    }

    private static boolean flagMatches(String wanted, JsonElement value) {
        return wanted == null || Boolean.parseBoolean(wanted) == value.getAsBoolean();
    }

    private static List<String> list(String commaSeparated) {
        return commaSeparated.isEmpty() ? new ArrayList<>() : Arrays.asList(commaSeparated.split(","));
    }

    private static String updated(JsonObject n) {
        return n.has("_updated") ? n.get("_updated").getAsString() : n.get("_created").getAsString();
    }

    /** A notification as EPNotification.notificationWithJSONObject reads it: people and section as objects. */
    private static JsonObject served(Backend b, JsonObject n) {
        JsonObject out = new JsonObject();
        for (String key : new String[] {"notificationID", "title", "body", "type", "subtype", "refID", "subRefID", "_created",
                "flagged", "read", "_archived", "_deleted", "assignmentID"}) {
            if (n.has(key) && !n.get(key).isJsonNull()) out.add(key, n.get(key));
        }
        out.addProperty("_updated", updated(n));
        out.add("author", brief(b.person(n.get("author").getAsString())));
        out.add("recipient", brief(b.person(n.get("recipient").getAsString())));
        JsonObject section = n.get("sectionID").isJsonNull() ? null : b.find("sections", "sectionID", n.get("sectionID").getAsString());
        if (section == null) {
            out.add("section", JsonNull.INSTANCE);
        } else {
            JsonObject s = new JsonObject();
            for (String key : new String[] {"sectionID", "sectionTitle", "sectionCode"}) s.add(key, section.get(key));
            out.add("section", s);
        }
        return out;
    }

    private static JsonObject brief(JsonObject person) {
        JsonObject p = new JsonObject();
        for (String key : new String[] {"personID", "customerserviceID", "username", "email", "firstName", "lastName", "role", "avatarURL"}) {
            if (person.has(key)) p.add(key, person.get(key));
        }
        return p;
    }

    private static long time(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + date, e);
        }
    }
}
