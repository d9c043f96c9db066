/*
 * The backend replacement: a small HTTPS server (JDK HttpsServer) on 127.0.0.1:443 that answers the app's API calls
 * from an in-memory store seeded from stubs/server/seed.json. It checks the login password, issues and checks tokens
 * (cookie "token", 401 when wrong), and keeps what the app posts. The app reaches it under its own host names through
 * the hosts file stubs/server/hosts (-Djdk.net.hosts.file) and trusts its certificate through the trust store the build
 * makes (-Djavax.net.ssl.trustStore). Tests and the start command start it in-process with Backend.start().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** One request: its path variables, query, form or JSON body, cookies, and the person its token belongs to. */
    public static class Call {
        public String method;
        public String host;
        public String path;
        public Map<String, String> vars = new HashMap<>();
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> cookies = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];
        public String personID;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonElement json() {
            return JsonParser.parseString(text());
        }

        public Map<String, String> form() {
            return parseQuery(text());
        }
    }

    public static class Reply {
        public int status;
        public byte[] body;
        public String type;
        public Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public static Reply json(int status, Object body) {
            String text = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
            return new Reply(status, text.getBytes(StandardCharsets.UTF_8), "application/json");
        }

        public static Reply ok(Object body) {
            return json(200, body);
        }

        public static Reply error(int status, String details) {
            JsonObject error = new JsonObject();
            JsonObject inner = new JsonObject();
            inner.addProperty("details", details);
            error.add("error", inner);
            error.addProperty("status", String.valueOf(status));
            return json(status, error);
        }
    }

    private static class Route {
        String method;
        Pattern pattern;
        List<String> names = new ArrayList<>();
        boolean open;
        Handler handler;
    }

    public static final Gson GSON = new Gson();
    public static final String SEED = "stubs/server/seed.json";
    private static Backend instance;

    /** The store: the seed's collections as JSON, changed by what the app posts. */
    public final JsonObject store;
    /** Security tokens (the "token" cookie) and authorization tokens (?token=) to the person they were issued for. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, String> requestTokens = new ConcurrentHashMap<>();
    /** Every request the server saw, as "METHOD path", newest last. */
    public final List<String> log = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private HttpsServer server;

    /** Starts the server once per JVM; later calls reset the store to the seed and forget every token. */
    public static synchronized Backend start() {
        try {
            if (instance == null) {
                instance = new Backend();
                instance.listen();
            } else {
                instance.reset();
                EecRoutes.disconnectAll();
            }
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("backend replacement could not start", e);
        }
    }

    private Backend() throws IOException {
        store = new JsonObject();
        reset();
        AuthRoutes.register(this);
        SyncRoutes.register(this);
        NotificationRoutes.register(this);
        PortalRoutes.register(this);
        ContentRoutes.register(this);
        MessageRoutes.register(this);
        SchoolZoneRoutes.register(this);
        CourseRoutes.register(this);
        EecRoutes.register(this);
        QuizRoutes.register(this);
        SocialRoutes.register(this);
        GoogleRoutes.register(this);
    }

    private synchronized void reset() throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String key : new ArrayList<>(store.keySet())) store.remove(key);
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) store.add(e.getKey(), e.getValue());
        tokens.clear();
        requestTokens.clear();
        synchronized (log) {
            log.clear();
        }
    }

    private void listen() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream("target/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName("localhost"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    /** Registers a handler that needs a valid token cookie (401 otherwise). Path variables are written {name}. */
    public void route(String method, String path, Handler handler) {
        add(method, path, handler, false);
    }

    /** Registers a handler that answers without a token. */
    public void open(String method, String path, Handler handler) {
        add(method, path, handler, true);
    }

    private void add(String method, String path, Handler handler, boolean open) {
        Route r = new Route();
        r.method = method;
        r.open = open;
        r.handler = handler;
        Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            r.names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(path.substring(last))).append("/?");
        r.pattern = Pattern.compile(regex.toString());
        routes.add(r);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Call call = new Call();
        try {
            call.method = exchange.getRequestMethod();
            call.host = exchange.getRequestHeaders().getFirst("Host");
            call.path = exchange.getRequestURI().getPath();
            call.query = parseQuery(exchange.getRequestURI().getRawQuery());
            call.body = readAll(exchange.getRequestBody());
            for (String name : exchange.getRequestHeaders().keySet()) {
                call.headers.put(name.toLowerCase(Locale.US), exchange.getRequestHeaders().getFirst(name));
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2) call.cookies.put(kv[0], kv[1]);
                }
            }
            synchronized (log) {
                log.add(call.method + " " + call.path);
            }
            reply = dispatch(call);
            EecRoutes.afterCall(this, call);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        if (reply.type != null) exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Call call) throws Exception {
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(call.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.equals(call.method)) continue;
            for (int i = 0; i < r.names.size(); i++) {
                call.vars.put(r.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
            }
            String token = call.cookies.containsKey("token") ? call.cookies.get("token") : call.query.get("token");
            call.personID = token == null ? null : tokens.get(token);
            if (!r.open && call.personID == null) {
                return Reply.error(401, "invalid or missing token");
            }
            return r.handler.handle(call);
        }
        return Reply.error(pathKnown ? 405 : 404, call.method + " " + call.path + " is not served");
    }

    // ---- helpers for the route classes ----

    /** Pushes a message (a String, e.g. a policy update or a remote command as JSON) over socket.io to the person's
     *  notification subscription (see EecRoutes); false if the person has not subscribed. */
    public boolean push(String personID, String message) {
        return EecRoutes.push(personID, message);
    }

    public String issueToken(String personID) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, personID);
        return token;
    }

    /** The element of the store's array {@code collection} whose {@code key} equals {@code value}, or null. */
    public JsonObject find(String collection, String key, String value) {
        JsonArray items = array(collection);
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    public JsonArray array(String collection) {
        if (!store.has(collection)) store.add(collection, new JsonArray());
        return store.getAsJsonArray(collection);
    }

    public JsonObject user(String personID) {
        return find("users", "personID", personID);
    }

    /** A person as the app reads one: the user's public fields, without the password. */
    public JsonObject person(String personID) {
        JsonObject user = user(personID);
        if (user == null) return null;
        JsonObject p = user.deepCopy();
        p.remove("password");
        return p;
    }

    public static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Whether a device has subscribed to the live figures of the course (section). */
    public boolean watched(String courseID) {
        return EecRoutes.watched(courseID);
    }

    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
