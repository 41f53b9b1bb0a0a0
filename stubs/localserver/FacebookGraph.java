// Stand-in replacement of Facebook's Graph API for sign-in, on the local server under /graph (the
// facebook_graph_link setting): the Facebook users it knows, each with an access token, and /me for
// the token's user. It keeps its data in memory.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FacebookGraph implements HttpHandler {
    private final Map<String, JSONObject> mUsers = new HashMap<>();

    /** Adds a Facebook user (a null email is one not shared) and returns their access token. */
    public synchronized String addUser(String id, String name, String email) throws Exception {
        String token = LocalServer.token();
        mUsers.put(token, new JSONObject().put("id", id).put("name", name).putOpt("email", email));
        return token;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        int code;
        JSONObject reply;
        try {
            synchronized (this) {
                JSONObject user = mUsers.get(query.get("access_token"));
                if (user == null) {
                    code = 400;
                    reply = error("Invalid OAuth access token.", "OAuthException", 190);
                } else if (exchange.getRequestURI().getPath().matches("/graph(/v[0-9.]+)?/me")) {
                    code = 200;
                    reply = new JSONObject().put("id", user.get("id"));
                    for (String field : query.getOrDefault("fields", "name").split(",")) {
                        reply.putOpt(field, user.opt(field));
                    }
                } else {
                    code = 404;
                    reply = error("Unknown path components: " + exchange.getRequestURI().getPath(), "OAuthException", 2500);
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static JSONObject error(String message, String type, int code) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
    }
}
