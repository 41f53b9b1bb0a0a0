// Stand-in replacements, on the local server's port (127.0.0.1), of the three photo services the
// app picks photos from: the Google Photos Library API (/photoslibrary), the Facebook Graph API
// (/graph) and Instagram's login and media API (/instagram). They keep their members' albums in
// memory and draw the JPEG bytes of each photo at the size asked for.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Google Photos: POST oauth2/token (an account's token), GET v1/albums and POST
 * v1/mediaItems:search with a bearer token, photo bytes at baseUrl=wW-hH. Facebook Graph: GET me,
 * {user}/albums, {album}/photos (paged by an after cursor) and {id}?fields=picture with an
 * access_token. Instagram: oauth/authorize (the member signs in on the page), oauth/access_token
 * (code for token), then me/media paged by a next link.
 */
public class PhotoServices {

    /** One service's members, their albums and photos, and the tokens it has issued. */
    public static class Service {
        private final Map<String, String> mTokens = new HashMap<>();
        private final Map<String, List<String>> mAlbums = new HashMap<>();
        private final Map<String, String> mTitles = new HashMap<>();
        private final Map<String, List<String>> mPhotos = new HashMap<>();

        /** Adds an album of count photos to a member's library; returns the album id. */
        public synchronized String addAlbum(String member, String title, int count) {
            String id = LocalServer.token().substring(0, 12);
            mAlbums.computeIfAbsent(member, m -> new ArrayList<>()).add(id);
            mTitles.put(id, title);
            List<String> photos = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                photos.add(id + "_" + i);
            }
            mPhotos.put(id, photos);
            return id;
        }

        private final Map<String, JSONObject> mProfiles = new HashMap<>();

        /** A member's profile fields (name, email: null for one not shared), as /me gives them. */
        public synchronized void setProfile(String member, String name, String email) throws Exception {
            mProfiles.put(member, new JSONObject().put("name", name).putOpt("email", email));
        }

        /** A member signs in (account chooser, login dialog): returns a new access token. */
        public synchronized String signIn(String member) {
            String token = LocalServer.token();
            mTokens.put(token, member);
            return token;
        }

        String member(String token) throws LocalServer.Failure {
            String member = token == null ? null : mTokens.get(token);
            if (member == null) {
                throw new LocalServer.Failure(401, "Invalid OAuth access token.");
            }
            return member;
        }

        List<String> albumsOf(String member) {
            return mAlbums.getOrDefault(member, new ArrayList<>());
        }

        /** The member's album with this id; 404 for another's or none. */
        List<String> album(String member, String id) throws LocalServer.Failure {
            if (!albumsOf(member).contains(id)) {
                throw new LocalServer.Failure(404, "Unknown album " + id);
            }
            return mPhotos.get(id);
        }

        boolean hasPhoto(String id) {
            List<String> photos = mPhotos.get(id.replaceFirst("_\\d+$", ""));
            return photos != null && photos.contains(id);
        }
    }

    private static class Answer {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String location;

        Answer(Object json) {
            body = json.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    private interface Route {
        Answer route(String method, String path, Map<String, String> query, String body, String authorization) throws Exception;
    }

    /** Photos are drawn at 4:3, at most this high. */
    private static final int HEIGHT = 720;
    private static final int PAGE_SIZE = 5;

    public final Service googlePhotos = new Service();
    public final Service facebook = new Service();
    public final Service instagram = new Service();
    private final LocalServer mServer;
    private final Map<String, String[]> mCodes = new HashMap<>();

    public PhotoServices(LocalServer server) {
        mServer = server;
        server.addContext("/photoslibrary/", exchange -> answer(exchange, "/photoslibrary", this::googlePhotos));
        server.addContext("/graph/", exchange -> answer(exchange, "/graph", this::graph));
        server.addContext("/instagram/", exchange -> answer(exchange, "/instagram", this::instagram));
    }

    private void answer(HttpExchange exchange, String prefix, Route route) throws IOException {
        Answer answer;
        try {
            URI uri = exchange.getRequestURI();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = form(uri.getRawQuery());
            if (!body.startsWith("{")) {
                query.putAll(form(body));
            }
            synchronized (this) {
                answer = route.route(exchange.getRequestMethod(), uri.getRawPath().substring(prefix.length()), query, body,
                        exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (LocalServer.Failure f) {
            answer = error(f.code, f.getMessage());
        } catch (Exception e) {
            answer = error(400, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        if (answer.location != null) {
            exchange.getResponseHeaders().set("Location", answer.location);
        }
        exchange.sendResponseHeaders(answer.code, answer.body.length);
        exchange.getResponseBody().write(answer.body);
        exchange.close();
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static Answer error(int code, String message) {
        // Errors from all three services take the Graph API's shape, with type OAuthException;
        // Google's APIs instead answer with code, message and a status name such as NOT_FOUND.
        Answer answer = new Answer("{\"error\":{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + ",\"type\":\"OAuthException\"}}");
        answer.code = code;
        return answer;
    }

    // • Google Photos

    private Answer googlePhotos(String method, String path, Map<String, String> query, String body, String authorization) throws Exception {
        if (path.startsWith("/media/")) {
            return photo(googlePhotos, path.substring(7));
        }
        // Any POST that names an account gets a token here, with no grant type, client or secret
        // checked, unlike Google's token endpoint, which rejects a request without them.
        if (path.equals("/oauth2/token") && method.equals("POST") && query.get("account") != null) {
            // The account manager's Google authenticator: a token for the phone's Google account.
            return new Answer(new JSONObject().put("access_token", googlePhotos.signIn(query.get("account"))).put("token_type", "Bearer"));
        }
        String member = googlePhotos.member(authorization == null ? null : authorization.replaceFirst("^Bearer ", ""));
        JSONObject reply = new JSONObject();
        if (path.equals("/v1/albums") && method.equals("GET")) {
            List<String> ids = googlePhotos.albumsOf(member);
            int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
            int to = Math.min(ids.size(), from + Integer.parseInt(query.getOrDefault("pageSize", "20")));
            for (String id : ids.subList(from, to)) {
                List<String> photos = googlePhotos.mPhotos.get(id);
                JSONObject album = new JSONObject().put("id", id).put("title", googlePhotos.mTitles.get(id))
                        .put("productUrl", mServer.link("/photoslibrary/album/" + id)).put("mediaItemsCount", String.valueOf(photos.size()));
                // As the service does, an empty album has no cover.
                if (!photos.isEmpty()) {
                    album.put("coverPhotoBaseUrl", mServer.link("/photoslibrary/media/" + photos.get(0))).put("coverPhotoMediaItemId", photos.get(0));
                }
                reply.append("albums", album);
            }
            return new Answer(to < ids.size() ? reply.put("nextPageToken", String.valueOf(to)) : reply);
        }
        if (path.equals("/v1/mediaItems:search") && method.equals("POST")) {
            JSONObject search = new JSONObject(body);
            List<String> photos = googlePhotos.album(member, search.getString("albumId"));
            int from = Integer.parseInt(search.optString("pageToken", "0"));
            int to = Math.min(photos.size(), from + search.optInt("pageSize", 25));
            for (String id : photos.subList(from, to)) {
                reply.append("mediaItems", new JSONObject().put("id", id).put("productUrl", mServer.link("/photoslibrary/photo/" + id))
                        .put("baseUrl", mServer.link("/photoslibrary/media/" + id)).put("mimeType", "image/jpeg").put("filename", id + ".jpg")
                        .put("mediaMetadata", new JSONObject().put("width", String.valueOf(HEIGHT * 4 / 3)).put("height", String.valueOf(HEIGHT))));
            }
            return new Answer(to < photos.size() ? reply.put("nextPageToken", String.valueOf(to)) : reply);
        }
        throw new LocalServer.Failure(404, "Not found.");
    }

    // • Facebook Graph

    private Answer graph(String method, String path, Map<String, String> query, String body, String authorization) throws Exception {
        path = path.replaceFirst("^/v\\d+\\.\\d+", "").replaceAll("/+", "/");
        if (path.startsWith("/media/")) {
            return photo(facebook, path.substring(7) + "=h" + query.get("height"));
        }
        String member = facebook.member(query.get("access_token"));
        String[] g;
        // The fields parameter is ignored throughout. /me gives every stored profile field, albums
        // always carry count and cover_photo, and any object carries its picture, whereas the
        // Graph API gives a user only id and name unless other fields are asked for.
        if (path.equals("/me")) {
            JSONObject profile = facebook.mProfiles.get(member);
            return new Answer(new JSONObject(profile == null ? "{\"name\":\"" + member + "\"}" : profile.toString()).put("id", member));
        }
        if ((g = LocalServer.match("/([^/]+)/albums", path)) != null && (g[1].equals(member) || g[1].equals("me"))) {
            JSONArray albums = new JSONArray();
            for (String id : facebook.albumsOf(member)) {
                List<String> photos = facebook.mPhotos.get(id);
                JSONObject album = new JSONObject().put("id", id).put("name", facebook.mTitles.get(id)).put("count", photos.size());
                albums.put(photos.isEmpty() ? album : album.put("cover_photo", new JSONObject().put("id", photos.get(0))));
            }
            // Album and photo pages pass no next link, so they never carry paging.next even while
            // more items follow, unlike the Graph API; only cursors.after leads to the following
            // page.
            return new Answer(cursorPage(albums, query, null));
        }
        if ((g = LocalServer.match("/([^/]+)/photos", path)) != null) {
            JSONArray photos = new JSONArray();
            for (String id : facebook.album(member, g[1])) {
                JSONArray images = new JSONArray();
                for (int height : new int[]{130, HEIGHT, 320}) {
                    images.put(new JSONObject().put("height", height).put("width", height * 4 / 3).put("source", facebookPhoto(id, height)));
                }
                photos.put(new JSONObject().put("id", id).put("images", images));
            }
            return new Answer(cursorPage(photos, query, null));
        }
        if ((g = LocalServer.match("/([^/]+)", path)) != null) {
            // An album's picture is its cover's.
            String photo = facebook.hasPhoto(g[1]) ? g[1] : facebook.album(member, g[1]).isEmpty() ? null : facebook.mPhotos.get(g[1]).get(0);
            JSONObject object = new JSONObject().put("id", g[1]);
            if (photo != null) {
                object.put("picture", new JSONObject().put("data", new JSONObject().put("url", facebookPhoto(photo, 130)).put("is_silhouette", false)));
            }
            return new Answer(object);
        }
        throw new LocalServer.Failure(404, "Unknown path " + path);
    }

    private String facebookPhoto(String id, int height) {
        return mServer.link("/graph/media/" + id + "?height=" + height);
    }

    /**
     * PAGE_SIZE items from the "after" cursor. A page with items carries its cursors (and a next
     * link while more follow); an empty page has no paging, as the Graph API answers.
     */
    private JSONObject cursorPage(JSONArray items, Map<String, String> query, String next) throws Exception {
        int from = query.getOrDefault("after", "").isEmpty() ? 0 : Integer.parseInt(query.get("after"));
        // Pages are always PAGE_SIZE long and a limit parameter is ignored, where the Graph API
        // honours limit.
        int to = Math.min(items.length(), from + PAGE_SIZE);
        JSONObject page = new JSONObject().put("data", new JSONArray());
        for (int i = from; i < to; i++) {
            page.append("data", items.get(i));
        }
        if (to > from) {
            JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("before", String.valueOf(from)).put("after", String.valueOf(to)));
            page.put("paging", to < items.length() && next != null ? paging.put("next", next + "&after=" + to) : paging);
        }
        return page;
    }

    // • Instagram

    private Answer instagram(String method, String path, Map<String, String> query, String body, String authorization) throws Exception {
        if (path.startsWith("/media/")) {
            return photo(instagram, path.substring(7));
        }
        if (path.equals("/oauth/authorize")) {
            // The login page: the member who signs in on it is sent back with a code.
            if (!"code".equals(query.get("response_type")) || query.get("redirect_uri") == null || query.get("client_id") == null) {
                throw new LocalServer.Failure(400, "Invalid authorize request.");
            }
            if (query.get("member") == null) {
                throw new LocalServer.Failure(401, "Sign in to continue.");
            }
            String code = LocalServer.token();
            mCodes.put(code, new String[]{query.get("member"), query.get("client_id"), query.get("redirect_uri")});
            Answer answer = new Answer(new JSONObject());
            answer.code = 302;
            answer.location = query.get("redirect_uri") + "?code=" + code + "#_";
            return answer;
        }
        if (path.equals("/oauth/access_token") && method.equals("POST")) {
            String[] grant = mCodes.remove(query.getOrDefault("code", ""));
            if (grant == null || !"authorization_code".equals(query.get("grant_type"))
                    || !grant[1].equals(query.get("client_id")) || !grant[2].equals(query.get("redirect_uri"))) {
                throw new LocalServer.Failure(400, "Invalid authorization code.");
            }
            return new Answer(new JSONObject().put("access_token", instagram.signIn(grant[0])).put("user_id", grant[0]));
        }
        if (path.equals("/me/media") && method.equals("GET")) {
            String member = instagram.member(query.get("access_token"));
            JSONArray media = new JSONArray();
            for (String album : instagram.albumsOf(member)) {
                for (String id : instagram.mPhotos.get(album)) {
                    media.put(new JSONObject().put("id", id).put("media_type", "IMAGE").put("media_url", mServer.link("/instagram/media/" + id)));
                }
            }
            return new Answer(cursorPage(media, query, mServer.link("/instagram/me/media?fields=id,media_type,media_url&access_token="
                    + URLEncoder.encode(query.get("access_token"), "UTF-8"))));
        }
        throw new LocalServer.Failure(404, "Not found.");
    }

    // • Photo bytes

    /** A photo this service holds, drawn as a JPEG at its natural 4:3 size or the asked "=wW-hH". */
    private static Answer photo(Service service, String spec) throws Exception {
        String[] parts = spec.split("=", 2);
        if (!service.hasPhoto(parts[0])) {
            throw new LocalServer.Failure(404, "Not found.");
        }
        int height = HEIGHT;
        int width = HEIGHT * 4 / 3;
        if (parts.length > 1) {
            // Each option must be a letter followed by a number, so options such as -c or d fail
            // to parse and give 400 here, where Google's baseUrl accepts them.
            for (String size : parts[1].split("-")) {
                int value = Math.max(1, Math.min(HEIGHT * 2, Integer.parseInt(size.substring(1))));
                if (size.startsWith("w")) {
                    // With both w and h given, the image is drawn at exactly that size and
                    // stretched, where Google keeps the photo's aspect ratio within those bounds.
                    width = value;
                } else {
                    height = value;
                    width = parts[1].contains("w") ? width : value * 4 / 3;
                }
            }
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(parts[0].hashCode() & 0xffffff));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.drawString(parts[0], 4, Math.min(height, 16));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        Answer answer = new Answer("");
        answer.type = "image/jpeg";
        answer.body = out.toByteArray();
        return answer;
    }
}
