/*
 * Part of the backend replacement (see Backend): EEC, the live analytics host the app names in Environments
 * (prod: eec.eduservice.example), and the socket.io server.
 *
 * HTTP: the read state and time spent of a course (a section) or of one of its assignments, computed from the store:
 * what the students marked read (POST /api/assignments/{id}/read, collection "reads") and the time they reported
 * (POST /api/events/mobile, category "Assignment", action "timespent", collection "events"). Only the section's
 * instructors and TAs may ask. The reply names the tenant (header eec-tenant) and the socket.io event on which later
 * values of the same figure come (header eec-messageid: the request's path).
 *
 * socket.io: a netty-socketio server (socket.io 1.x, the protocol of the app's com.github.nkzawa socket.io-client 0.6.0)
 * on a free port of this machine. The app connects to its EEC URL (https, port 443 of the HTTPS server), whose
 * /socket.io/ requests are handed on to it (long polling; no websocket upgrade is offered). It takes "subscribe" with
 * - {"tenant": t, "type": courseID}: the client joins the course; each figure fetched so far is pushed again on its
 *   event whenever a read or a reported time is posted;
 * - the JSON text {"token": authorizationToken, "type": "notifications", "data": {"personID": id}}: answered by
 *   "subscribed" {"event": name}, or by "errors" "{\"status\":\"401\"}" when the token is not the person's.
 * To push a message (a String, such as a policy update or a remote command as JSON) to a person who subscribed to
 * notifications, from a route or a test: backend.push(personID, message); it returns false if nobody is subscribed.
 */
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class EecRoutes {

    private static final Pattern FIGURE = Pattern.compile("/courses/(\\d+)(?:/assignments/(\\d+))?/(readstate|timespent)/(total|detail|average)/?");
    private static final Pattern CHANGE = Pattern.compile("/api/(assignments/\\d+/read|events/mobile)");
    private static SocketIOServer server;
    private static int port;
    /** The figures fetched so far, by course: their paths, which are also their event names. */
    private static final Map<String, Set<String>> figures = new ConcurrentHashMap<>();
    /** Who subscribed to notifications: person id to their socket.io client. */
    private static final Map<String, SocketIOClient> subscribers = new ConcurrentHashMap<>();

    static void register(Backend b) throws java.io.IOException {
        for (String path : new String[] {"/courses/{courseID}/readstate/total", "/courses/{courseID}/readstate/detail",
                "/courses/{courseID}/timespent/total", "/courses/{courseID}/timespent/detail",
                "/courses/{courseID}/assignments/{assignmentID}/readstate/total",
                "/courses/{courseID}/assignments/{assignmentID}/readstate/detail",
                "/courses/{courseID}/assignments/{assignmentID}/timespent/average",
                "/courses/{courseID}/assignments/{assignmentID}/timespent/detail"}) {
            b.route("GET", path, call -> {
                synchronized (b.store) {
                    JsonObject section = b.find("sections", "sectionID", call.vars.get("courseID"));
                    String role = section == null ? null : AuthRoutes.roleIn(section, call.personID);
                    if (!"instructor".equals(role) && !"ta".equals(role)) return Backend.Reply.error(403, "no analytics for this course");
                    Backend.Reply reply = Backend.Reply.ok(figure(b, call.path));
                    reply.headers.put("eec-tenant", b.store.getAsJsonObject("tenant").get("tenantID").getAsString());
                    reply.headers.put("eec-messageid", call.path);
                    if ("true".equals(call.query.get("subscribe"))) {
                        figures.computeIfAbsent(call.vars.get("courseID"), k -> ConcurrentHashMap.newKeySet()).add(call.path);
                    }
                    return reply;
                }
            });
        }
        startSocketServer(b);
        b.open("GET", "/socket.io/", EecRoutes::handOn);
        b.open("POST", "/socket.io/", EecRoutes::handOn);
    }

    /** Sends the message on the event the person was given when subscribing to notifications. */
    static boolean push(String personID, String message) {
        SocketIOClient client = subscribers.get(personID);
        // a long-polling client has no open channel between two polls; the server keeps its session until it disconnects
        if (client == null || server.getClient(client.getSessionId()) == null) return false;
        client.sendEvent(event(personID), message);
        return true;
    }

    /** Whether a device has joined the course's room (subscribed to its figures). */
    static boolean watched(String courseID) {
        return !server.getRoomOperations("course-" + courseID).getClients().isEmpty();
    }

    /** A reset server ends the socket.io sessions, as it forgets their tokens. */
    static void disconnectAll() {
        for (SocketIOClient client : server.getAllClients()) client.disconnect();
    }

    /** After each request: a posted read or reported time changes the figures, which go to the course's subscribers. */
    static void afterCall(Backend b, Backend.Call call) throws Exception {
        if (!"POST".equals(call.method) || !CHANGE.matcher(call.path).matches()) return;
        ObjectMapper mapper = new ObjectMapper();
        for (Map.Entry<String, Set<String>> course : figures.entrySet()) {
            for (String path : course.getValue()) {
                String json;
                synchronized (b.store) {
                    json = figure(b, path).toString();
                }
                server.getRoomOperations("course-" + course.getKey()).sendEvent(path, mapper.readValue(json, Object.class));
            }
        }
    }

    private static String event(String personID) {
        return "notifications-" + personID;
    }

    private static void startSocketServer(Backend b) throws java.io.IOException {
        try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("localhost"))) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(port);
        config.setTransports(Transport.POLLING);
        server = new SocketIOServer(config);
        server.addEventListener("subscribe", Object.class, (client, data, ack) -> {
            if (data instanceof Map) {
                Map<?, ?> course = (Map<?, ?>) data;
                synchronized (b.store) {
                    if (b.store.getAsJsonObject("tenant").get("tenantID").getAsString().equals(String.valueOf(course.get("tenant")))) {
                        client.joinRoom("course-" + course.get("type"));
                    }
                }
                return;
            }
            JsonObject subscribe = JsonParser.parseString(String.valueOf(data)).getAsJsonObject();
            String personID = subscribe.getAsJsonObject("data").get("personID").getAsString();
            String token = subscribe.get("token").isJsonNull() ? null : subscribe.get("token").getAsString();
            if (!"notifications".equals(subscribe.get("type").getAsString())) return;
            if (token == null || !personID.equals(b.tokens.get(token))) {
                client.sendEvent("errors", "{\"status\":\"401\"}");
                return;
            }
            subscribers.put(personID, client);
            client.sendEvent("subscribed", Map.of("event", event(personID)));
        });
        server.start();
    }

    /** Hands a /socket.io/ request on to the socket.io server and its answer back. */
    private static Backend.Reply handOn(Backend.Call call) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> q : call.query.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(q.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(q.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http", "localhost", port, call.path + query).openConnection();
        c.setRequestMethod(call.method);
        c.setReadTimeout(90000);
        if (call.headers.containsKey("content-type")) c.setRequestProperty("Content-Type", call.headers.get("content-type"));
        if ("POST".equals(call.method)) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(call.body);
            }
        }
        int status = c.getResponseCode();
        byte[] body;
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            body = in == null ? new byte[0] : Backend.readAll(in);
        }
        return new Backend.Reply(status, body, c.getContentType());
    }

    /** A figure as EEC answers it, from the section's students, its assignments, their reads and reported times. */
    static JsonElement figure(Backend b, String path) {
        Matcher m = FIGURE.matcher(path);
        if (!m.matches()) throw new IllegalArgumentException(path);
        JsonObject section = b.find("sections", "sectionID", m.group(1));
        List<String> assignments = new ArrayList<>();
        for (JsonObject module : SyncRoutes.modules(b, m.group(1))) {
            for (JsonObject a : SyncRoutes.assignments(b, module.get("moduleID").getAsString())) {
                String id = a.get("assignmentID").getAsString();
                if (m.group(2) == null || m.group(2).equals(id)) assignments.add(id);
            }
        }
        boolean readState = m.group(3).equals("readstate");
        JsonArray detail = new JsonArray();
        int sum = 0;
        for (JsonElement student : section.getAsJsonArray("students")) {
            String personID = student.getAsString();
            int number = 0;
            for (String id : assignments) number += readState ? read(b, personID, id) : seconds(b, personID, id);
            sum += number;
            JsonObject user = b.user(personID);
            JsonObject row = new JsonObject();
            row.add("firstName", user.get("firstName"));
            row.add("lastName", user.get("lastName"));
            row.addProperty("person_id", personID);
            row.addProperty(readState ? "num_assignments_read" : "total", number);
            detail.add(row);
        }
        if (m.group(4).equals("detail")) return detail;
        JsonObject total = new JsonObject();
        if (m.group(4).equals("average")) {
            total.addProperty("average", detail.size() == 0 ? 0 : (double) sum / detail.size());
        } else if (readState) {
            int all = detail.size() * assignments.size();
            total.addProperty("read", sum);
            total.addProperty("unread", all - sum);
            total.addProperty("total", all);
        } else {
            total.addProperty("total", sum);
        }
        return total;
    }

    private static int read(Backend b, String personID, String assignmentID) {
        JsonObject state = SyncRoutes.readState(b, personID, assignmentID);
        return state != null && state.get("read").getAsBoolean() ? 1 : 0;
    }

    /** The seconds the person reported on the assignment. */
    private static int seconds(Backend b, String personID, String assignmentID) {
        int seconds = 0;
        for (JsonElement e : b.array("events")) {
            JsonObject event = e.getAsJsonObject();
            if (!"timespent".equals(event.get("action").getAsString()) || !event.has("personID")
                    || !personID.equals(event.get("personID").getAsString())) continue;
            JsonObject data = event.getAsJsonObject("data");
            if (assignmentID.equals(data.get("assignmentID").getAsString())) seconds += data.get("duration").getAsInt();
        }
        return seconds;
    }
}
