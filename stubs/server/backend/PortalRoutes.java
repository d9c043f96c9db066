/*
 * Part of the backend replacement (see Backend): the web portal's pages that the app opens outside its API, the FAQ page
 * (FaqActivity's WebView) and the forgot-password page (the browser, from the login screen).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class PortalRoutes {

    static void register(Backend b) {
        b.open("GET", "/faq", call -> {
            StringBuilder html = new StringBuilder("<html><head><title>FAQ</title></head><body><h1>Frequently asked questions</h1>");
            for (JsonElement e : b.array("faq")) {
                JsonObject entry = e.getAsJsonObject();
                html.append("<h2>").append(escape(entry.get("question").getAsString())).append("</h2><p>")
                        .append(escape(entry.get("answer").getAsString())).append("</p>");
            }
            return page(html.append("</body></html>"));
        });

        b.open("GET", "/forgot-password", call -> page(new StringBuilder("<html><head><title>Forgot password</title></head><body>")
                .append("<h1>Forgot password</h1><p>Ask your school's help desk to reset your password.</p></body></html>")));
    }

    private static Backend.Reply page(StringBuilder html) {
        return new Backend.Reply(200, html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
