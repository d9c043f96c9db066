/*
 * Part of the backend replacement (see Backend): Google's sign-in (a stand-in for its OAuth consent page and token
 * exchange) and a small working Drive v2 (files kept in the store, "driveFiles" of the seed, per Google account). The
 * hosts file maps accounts.google.com, oauth2.googleapis.com and www.googleapis.com here. The consent page lists the
 * Google accounts of the store's users; each link redirects with a one-time code, which the token exchange turns into a
 * bearer token for that account.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

class GoogleRoutes {

    static final String DRIVE = "https://www.googleapis.com/drive/v2/files/";

    static void register(Backend b) {
        b.open("GET", "/o/oauth2/auth", call -> {
            String redirect = call.query.get("redirect_uri");
            if (redirect == null || !"code".equals(call.query.get("response_type"))) return Backend.Reply.error(400, "redirect_uri and response_type=code needed");
            StringBuilder page = new StringBuilder("<html><head><title>Sign in with Google</title></head><body><h1>Choose an account</h1>");
            synchronized (b.store) {
                for (JsonElement e : b.array("users")) {
                    String account = account(e.getAsJsonObject());
                    if (account.isEmpty()) continue;
                    String code = UUID.randomUUID().toString();
                    grants(b, "googleCodes").addProperty(code, account);
                    page.append("<p><a href=\"").append(redirect).append("/?code=").append(code).append("\">").append(account).append("</a></p>");
                }
            }
            page.append("<p><a href=\"").append(redirect).append("/?error=access_denied\">Deny</a></p></body></html>");
            return new Backend.Reply(200, page.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });

        b.open("POST", "/token", call -> {
            Map<String, String> form = call.form();
            String token = UUID.randomUUID().toString();
            synchronized (b.store) {
                JsonElement account = form.get("code") == null ? null : grants(b, "googleCodes").remove(form.get("code"));
                if (!"authorization_code".equals(form.get("grant_type")) || account == null) return google(400, "invalid_grant");
                grants(b, "googleTokens").add(token, account);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", token);
            reply.addProperty("token_type", "Bearer");
            reply.addProperty("expires_in", 3600);
            return Backend.Reply.ok(reply);
        });

        // files().list() with q = "trashed = false and '<folder>' in parents"
        b.open("GET", "/drive/v2/files", call -> {
            String account = bearer(b, call);
            if (account == null) return google(401, "Invalid Credentials");
            Matcher in = Pattern.compile("'([^']+)' in parents").matcher(call.query.getOrDefault("q", ""));
            String folder = in.find() ? in.group(1) : null;
            JsonArray items = new JsonArray();
            synchronized (b.store) {
                for (JsonElement e : b.array("driveFiles")) {
                    JsonObject f = e.getAsJsonObject();
                    if (f.get("owner").getAsString().equals(account) && (folder == null || f.get("parent").getAsString().equals(folder))) items.add(file(f));
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("kind", "drive#fileList");
            reply.add("items", items);
            return Backend.Reply.ok(reply);
        });

        // permissions().insert(fileId, {type, role, withLink}): shares the file
        b.open("POST", "/drive/v2/files/{id}/permissions", call -> {
            JsonObject f = owned(b, call);
            if (f == null) return google(404, "File not found");
            // Google's client sends its JSON gzip'd
            byte[] body = "gzip".equals(call.headers.get("content-encoding")) ? new GZIPInputStream(new ByteArrayInputStream(call.body)).readAllBytes() : call.body;
            JsonObject permission = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (b.store) {
                if ("anyone".equals(ContentRoutes.str(permission, "type"))) f.addProperty("shared", true);
            }
            permission.addProperty("kind", "drive#permission");
            permission.addProperty("id", "anyone".equals(ContentRoutes.str(permission, "type")) ? "anyoneWithLink" : UUID.randomUUID().toString());
            return Backend.Reply.ok(permission);
        });

        // a document's export link: its text as PDF or plain text
        b.open("GET", "/drive/v2/files/{id}/export", call -> {
            JsonObject f = owned(b, call);
            if (f == null) return google(404, "File not found");
            String type = call.query.getOrDefault("mimeType", "");
            String name = f.get("title").getAsString() + ("application/pdf".equals(type) ? ".pdf" : ".txt");
            if (!type.equals("application/pdf") && !type.equals("text/plain")) return google(400, "Export only supports PDF and text");
            return new Backend.Reply(200, ContentRoutes.generate(name, f.get("text").getAsString(), ContentRoutes.PALETTE[0]), type);
        });
    }

    /** A stored file as Drive v2 gives it; documents offer their PDF and text exports. */
    private static JsonObject file(JsonObject stored) {
        String id = stored.get("id").getAsString();
        JsonObject f = new JsonObject();
        f.addProperty("kind", "drive#file");
        f.addProperty("id", id);
        f.add("title", stored.get("title"));
        f.add("mimeType", stored.get("mimeType"));
        f.addProperty("shared", stored.has("shared") && stored.get("shared").getAsBoolean());
        f.addProperty("alternateLink", "https://docs.google.com/document/d/" + id + "/edit");
        JsonObject parent = new JsonObject();
        parent.add("id", stored.get("parent"));
        parent.addProperty("isRoot", "root".equals(stored.get("parent").getAsString()));
        JsonArray parents = new JsonArray();
        parents.add(parent);
        f.add("parents", parents);
        if ("application/vnd.google-apps.document".equals(stored.get("mimeType").getAsString())) {
            JsonObject exports = new JsonObject();
            for (String type : new String[] {"application/pdf", "text/plain"}) {
                exports.addProperty(type, DRIVE + id + "/export?mimeType=" + URLEncoder.encode(type, StandardCharsets.UTF_8));
            }
            f.add("exportLinks", exports);
        }
        return f;
    }

    private static JsonObject owned(Backend b, Backend.Call call) {
        String account = bearer(b, call);
        synchronized (b.store) {
            JsonObject f = b.find("driveFiles", "id", call.vars.get("id"));
            return f == null || account == null || !f.get("owner").getAsString().equals(account) ? null : f;
        }
    }

    /** The Google account of the request's "Authorization: Bearer" token, or null. */
    private static String bearer(Backend b, Backend.Call call) {
        String header = call.headers.getOrDefault("authorization", "");
        synchronized (b.store) {
            JsonElement account = header.startsWith("Bearer ") ? grants(b, "googleTokens").get(header.substring(7)) : null;
            return account == null ? null : account.getAsString();
        }
    }

    /** Codes or tokens handed out, to the Google account they were handed out for (kept in the store, reset with it). */
    private static JsonObject grants(Backend b, String name) {
        if (!b.store.has(name)) b.store.add(name, new JsonObject());
        return b.store.getAsJsonObject(name);
    }

    private static String account(JsonObject user) {
        return user.has("google_account_info") ? ContentRoutes.str(user.getAsJsonObject("google_account_info"), "username") : "";
    }

    /** An error in Google's shape: {"error": {"code", "message"}}. */
    private static Backend.Reply google(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return Backend.Reply.json(status, reply);
    }
}
