/*
 * Part of the backend replacement (see Backend): messages between two people. The token's person's conversation with
 * another person, as the message screen reads it, and the messages the app sends, kept in the store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MessageRoutes {

    static void register(Backend b) {
        // the conversation with a student or TA (/students/) or with an instructor (/instructors/), one entry per message
        for (String people : new String[] {"students", "instructors"}) {
            b.route("GET", "/api/" + people + "/{id}/messages", call -> {
                String other = call.vars.get("id");
                JsonArray reply = new JsonArray();
                for (JsonElement e : b.array("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    String from = m.get("from").getAsString();
                    String to = m.get("to").getAsString();
                    if (!(from.equals(call.personID) && to.equals(other)) && !(from.equals(other) && to.equals(call.personID))) continue;
                    JsonObject text = new JsonObject();
                    text.add("messageID", m.get("messageID"));
                    text.add("message", m.get("message"));
                    JsonArray messages = new JsonArray();
                    messages.add(text);
                    JsonObject entry = new JsonObject();
                    entry.add("created", m.get("created"));
                    entry.add("messages", messages);
                    entry.add("conversationFrom", b.person(from));
                    entry.add("conversationTo", b.person(to));
                    reply.add(entry);
                }
                return Backend.Reply.ok(reply);
            });
        }

        // {message, recipient: the recipient's username}
        b.route("POST", "/api/messages", call -> {
            JsonObject body = call.json().getAsJsonObject();
            JsonObject recipient = b.find("users", "username", body.get("recipient").getAsString());
            if (recipient == null) return Backend.Reply.error(404, "no user " + body.get("recipient").getAsString());
            JsonObject m = new JsonObject();
            m.addProperty("messageID", ContentRoutes.nextId(b.array("messages"), "messageID", 9501));
            m.addProperty("from", call.personID);
            m.add("to", recipient.get("personID"));
            m.add("message", body.get("message"));
            m.addProperty("created", Backend.date(System.currentTimeMillis()));
            b.array("messages").add(m);
            JsonObject reply = new JsonObject();
            reply.add("messageID", m.get("messageID"));
            return Backend.Reply.ok(reply);
        });
    }
}
