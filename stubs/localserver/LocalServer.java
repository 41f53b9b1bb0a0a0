// Stand-in replacement of the app's own server (API, event server, dedication and uploaded images)
// and of Amazon S3 (the uploads of pages, collage photos and overlays) for local runs and tests. It listens on 127.0.0.1 only and keeps all its data in memory.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import me.taldenex.simpleprints.util.FileUtil;

/**
 * Members, books, posts, features, analytics sessions, the dedication image and uploaded images.
 * The shop part (/next/..., the Stripe key and the charge) is in {@link Shop}.
 */
public class LocalServer {

    static class Member {
        long id;
        long defaultBookId;
        int orderCount;
        String authKey;
        String email;
        String name;
        String password;
        String facebookId;
        String googleId;
    }

    static class Book {
        long id;
        long memberId;
        long createdAt;
        String name;
        String spineText = "";
        String sharedKey;
        JSONArray orders = new JSONArray();
        Map<String, JSONObject> posts = new LinkedHashMap<>();
    }

    /** An HTTP error answered as {"detail": message}. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }

        Reply(int code, Object json) {
            this(code, json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    private static final int PAGE_SIZE = 10;
    /** The web pages of the settings' links (faq_link, legal_and_privacy_link, ...) by path. */
    private static final Map<String, String> PAGES = Map.of("/faq/", "Frequently asked questions",
            "/legal/", "Legal and privacy", "/privacy/", "Privacy policy", "/account/delete/", "Account deletion request");

    private final String mApiKey;
    private final String mApiSecret;
    private final List<Member> mMembers = new ArrayList<>();
    final Map<Long, Book> mBooks = new LinkedHashMap<>();
    private final Map<String, JSONObject> mSessions = new HashMap<>();
    private final Map<String, Boolean> mFeatures = new LinkedHashMap<>();
    private final Map<String, byte[]> mImages = new HashMap<>();
    private final Shop mShop = new Shop(this);
    /** Facebook's Graph API for sign-in, served under /graph. */
    private HttpServer mServer;
    private PhotoServices mPhotos;
    private ExecutorService mExecutor;
    private long mNextId = 1;
    private int mPort;

    /** apiKey and apiSecret are the app's settings api_key and api_secret. */
    public LocalServer(String apiKey, String apiSecret) {
        mApiKey = apiKey;
        mApiSecret = apiSecret;
        mFeatures.put("gift_box_upgrade", true);
    }

    public synchronized void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.createContext("/s3/", this::s3);
        mServer.createContext("/google/", new Places());
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.start();
        mPort = mServer.getAddress().getPort();
        mPhotos = new PhotoServices(this);
    }

    public synchronized void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** Billing answers unpaid (an order's charge fails) until a test sets it paid. */
    public synchronized void setPaid(boolean paid) {
        mShop.mPaid = paid;
    }

    /** The analytics session with that id as stored (status, auth_key, activities), or null. */
    public synchronized JSONObject session(String id) {
        return mSessions.get(id);
    }

    public synchronized void setFeature(String name, boolean value) {
        mFeatures.put(name, value);
    }

    /** An order of the book placed elsewhere (e.g. on the website) by its member; returns its id. */
    public synchronized long addOrder(long bookId, int quantity, String recipient) throws Exception {
        Book book = mBooks.get(bookId);
        findMember(m -> m.id == book.memberId).orderCount++;
        long orderId = nextId();
        mShop.addOrder(book, orderId, quantity, 1, recipient);
        return orderId;
    }

    /** Stores image bytes served at /media/path; returns their URL. */
    public synchronized String putImage(String path, byte[] bytes) {
        String key = path.replaceFirst("^/+", "");
        mImages.put(key, bytes);
        return link("/media/" + key);
    }

    /** The Google Photos, Facebook Graph and Instagram replacements served on this port. */
    public PhotoServices photos() {
        return mPhotos;
    }

    /** Serves another stand-in (e.g. the settings' instagram_link) on this port; after start. */
    public synchronized void addContext(String path, HttpHandler handler) {
        mServer.createContext(path, handler);
    }

    String link(String path) {
        return "http://127.0.0.1:" + mPort + path;
    }

    synchronized long nextId() {
        return mNextId++;
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String[] match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.matches()) {
            return null;
        }
        String[] groups = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) {
            groups[i] = m.group(i);
        }
        return groups;
    }

    Member findMember(Predicate<Member> test) {
        for (Member m : mMembers) {
            if (test.test(m)) {
                return m;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            URI uri = exchange.getRequestURI();
            // A link ending in "/" doubles the leading slash, which URI reads as a host: the
            // scheme-specific part keeps it.
            String path = uri.getRawSchemeSpecificPart().replaceFirst("\\?.*", "").replaceFirst("^/+", "/");
            Map<String, String> query = new HashMap<>();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
            }
            String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (method == null) {
                method = exchange.getRequestMethod();
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            Object body = text.isEmpty() ? null : new JSONTokener(text).nextValue();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                reply = route(method.toUpperCase(Locale.US), path, query, authorization, body);
            }
        } catch (Failure f) {
            reply = detail(f.code, f.getMessage());
        } catch (Exception e) {
            reply = detail(400, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.code, -1);
        } else {
            exchange.sendResponseHeaders(reply.code, reply.body.length);
            exchange.getResponseBody().write(reply.body);
        }
        exchange.close();
    }

    private static Reply detail(int code, String message) {
        try {
            return new Reply(code, new JSONObject().put("detail", message));
        } catch (Exception e) {
            return new Reply(code, null);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, String authorization, Object body) throws Exception {
        String[] g;
        if (path.startsWith("/v4/members/") && method.equals("POST")) {
            return members(path, query, body == null ? new JSONObject() : (JSONObject) body);
        }
        if (path.startsWith("/media/") && method.equals("GET")) {
            byte[] bytes = mImages.get(path.substring(7));
            if (bytes == null) {
                throw new Failure(404, "Not found.");
            }
            return new Reply(200, bytes, bytes.length > 0 && bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
        }
        if ((g = match("/v4/books/(\\d+)/dedication\\.jpg", path)) != null) {
            Book book = mBooks.get(Long.parseLong(g[1]));
            if (book == null) {
                throw new Failure(404, "Not found.");
            }
            return new Reply(200, dedication(book.name), "image/jpeg");
        }
        if ((g = match("/orders/(\\d+)/status/", path)) != null) {
            return mShop.statusPage(Long.parseLong(g[1]));
        }
        if (PAGES.containsKey(path) && method.equals("GET")) {
            String title = PAGES.get(path) + (query.containsKey("user") ? " of member " + query.get("user") : "");
            String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
            return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }
        if (path.startsWith("/next/")) {
            String key = authorization == null ? "" : authorization.replaceFirst("^Token ", "");
            return mShop.route(method, path.substring(5), query, member(key), body);
        }
        if (path.startsWith("/v4/sessions/")) {
            return sessions(method, path.substring(13), query, body);
        }
        Member member = member(query.get("auth_key"));
        if (path.equals("/v4/features/") && method.equals("GET")) {
            JSONArray features = new JSONArray();
            for (Map.Entry<String, Boolean> e : mFeatures.entrySet()) {
                features.put(new JSONObject().put("name", e.getKey()).put("value", e.getValue()));
            }
            return new Reply(200, features);
        }
        if (path.equals("/v4/services/stripe/ephemeral/") && method.equals("POST")) {
            return mShop.ephemeralKey(member);
        }
        if (path.equals("/v4/paginator/books/") && method.equals("GET")) {
            List<Book> books = booksOf(member);
            books.sort(Comparator.comparingLong((Book b) -> b.id).reversed());
            int size = Integer.parseInt(query.getOrDefault("page_size", "" + PAGE_SIZE));
            int from = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * size;
            JSONArray results = new JSONArray();
            for (int i = Math.max(0, from); i < Math.min(books.size(), from + size); i++) {
                results.put(bookJson(books.get(i)));
            }
            return new Reply(200, new JSONObject().put("count", books.size()).put("results", results));
        }
        if (path.equals("/v4/books/") && method.equals("POST")) {
            return new Reply(201, bookJson(newBook(member, ((JSONObject) body).optString("name"))));
        }
        if ((g = match("/v4/books/(\\d+)/(.*)", path)) != null) {
            Book book = mBooks.get(Long.parseLong(g[1]));
            if (book == null || book.memberId != member.id) {
                throw new Failure(404, "Not found.");
            }
            if (g[2].isEmpty()) {
                return book(method, book, (JSONObject) body);
            }
            if (g[2].equals("posts/")) {
                return posts(method, book, body);
            }
            if ((g = match("posts/([^/]+)/?", g[2])) != null) {
                return post(method, book, g[1], (JSONObject) body);
            }
        }
        throw new Failure(404, "Not found.");
    }

    /** The member whose auth key is given; 401 when there is none. */
    private Member member(String authKey) throws Failure {
        Member member = authKey == null ? null : findMember(m -> authKey.equals(m.authKey));
        if (member == null) {
            throw new Failure(401, "Invalid token.");
        }
        return member;
    }

    // • Members

    private Reply members(String path, Map<String, String> query, JSONObject body) throws Exception {
        if (!mApiKey.equals(query.get("api_key")) || !isSigned(path, query.get("api_sig"), body)) {
            return error(403, "Invalid API signature.");
        }
        String email = body.optString("email").trim().toLowerCase(Locale.US);
        Member member = email.isEmpty() ? null : findMember(m -> email.equals(m.email));
        String name = body.optString("name", "");
        switch (path) {
            case "/v4/members/reset_password/":
                if (member == null) {
                    return error(400, "No account was found with this email.");
                }
                return new Reply(200, new JSONObject().put("message", "Successfully sent password reset instructions to " + email + "."));
            case "/v4/members/signup/":
                if (member != null) {
                    return error(400, "An account with this email already exists.");
                }
                return account(newMember(email.isEmpty() ? null : email, name, body.optString("password")), 201);
            case "/v4/members/login/":
                String facebookId = body.optString("facebook_id", null);
                String googleId = body.optString("google_id_token", null);
                if (facebookId == null && googleId == null) {
                    if (member == null) {
                        return error(400, "No account was found with this email.");
                    }
                    if (member.password == null || !member.password.equals(body.optString("password"))) {
                        return error(400, "The password is incorrect.");
                    }
                    return account(member, 200);
                }
                // A social sign-in finds its member by the social id, then by email, else creates one.
                Member social = findMember(m -> facebookId != null && facebookId.equals(m.facebookId)
                        || googleId != null && googleId.equals(m.googleId));
                if (social == null) {
                    social = member != null ? member : newMember(email.isEmpty() ? null : email, name, null);
                }
                social.facebookId = facebookId != null ? facebookId : social.facebookId;
                social.googleId = googleId != null ? googleId : social.googleId;
                return account(social, 200);
        }
        return error(404, "Not found.");
    }

    /**
     * api_sig = digest(path + the body fields and api_key as key=value in key order + secret), as
     * AccountNetwork signs. A null value is left out of the body but signed as "null"; the Google
     * form always signs email, so a missing one was "" or null.
     */
    private boolean isSigned(String path, String signature, JSONObject body) {
        TreeMap<String, String> fields = new TreeMap<>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            fields.put(key, body.optString(key));
        }
        fields.put("api_key", mApiKey);
        if (body.has("facebook_id") || body.has("google_id_token")) {
            fields.putIfAbsent("name", "null");
        }
        if (body.has("google_id_token") && !body.has("email")) {
            fields.put("email", "");
            if (sign(path, fields).equals(signature)) {
                return true;
            }
            fields.put("email", "null");
        }
        return sign(path, fields).equals(signature);
    }

    private String sign(String path, TreeMap<String, String> fields) {
        StringBuilder text = new StringBuilder(path);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        return FileUtil.digest(text.append(mApiSecret).toString());
    }

    private static Reply error(int code, String message) throws Exception {
        return new Reply(code, new JSONArray().put(new JSONObject().put("error", message)));
    }

    private Member newMember(String email, String name, String password) {
        Member member = new Member();
        member.id = nextId();
        member.authKey = token();
        member.email = email;
        member.name = name;
        member.password = password;
        mMembers.add(member);
        member.defaultBookId = newBook(member, name.isEmpty() ? "My Book" : name + "'s Book").id;
        return member;
    }

    private Reply account(Member member, int code) throws Exception {
        int posts = 0;
        for (Book book : booksOf(member)) {
            posts += book.posts.size();
        }
        JSONObject account = new JSONObject()
                .put("id", member.id)
                .put("email", member.email)
                .put("name", member.name)
                .put("facebook_id", member.facebookId)
                .put("book_count", booksOf(member).size())
                .put("post_count", posts)
                .put("order_count", member.orderCount)
                .put("auth_key", new JSONArray().put(new JSONObject().put("id", member.authKey)));
        Book book = mBooks.get(member.defaultBookId);
        if (book != null) {
            account.put("default_book", new JSONObject()
                    .put("id", book.id)
                    .put("name", book.name)
                    .put("created_at", book.createdAt)
                    .put("book_preview_url", preview(book))
                    .put("shared_key", book.sharedKey)
                    .put("spine_text", book.spineText));
        }
        return new Reply(code, account);
    }

    // • Books and posts

    List<Book> booksOf(Member member) {
        List<Book> books = new ArrayList<>();
        for (Book book : mBooks.values()) {
            if (book.memberId == member.id) {
                books.add(book);
            }
        }
        return books;
    }

    private Book newBook(Member member, String name) {
        Book book = new Book();
        book.id = nextId();
        book.memberId = member.id;
        book.name = name;
        book.createdAt = now();
        book.sharedKey = token().substring(0, 10);
        mBooks.put(book.id, book);
        return book;
    }

    /** The title page (order 1) preview, or "" while the book has none. */
    private static String preview(Book book) {
        for (JSONObject post : book.posts.values()) {
            if (post.optInt("order") == 1) {
                return post.optString("preview_url");
            }
        }
        return "";
    }

    private static JSONArray sortedPosts(Book book) {
        List<JSONObject> posts = new ArrayList<>(book.posts.values());
        posts.sort(Comparator.comparingInt(p -> p.optInt("order")));
        return new JSONArray(posts);
    }

    /** Both key sets: post_count for the org.json parser, posts_count for the Jackson one. */
    private static JSONObject bookJson(Book book) throws Exception {
        return new JSONObject()
                .put("id", book.id)
                .put("book_preview_url", preview(book))
                .put("name", book.name)
                .put("post_count", book.posts.size())
                .put("spine_text", book.spineText)
                .put("shared_key", book.sharedKey)
                .put("order_count", book.orders.length())
                .put("created_at", book.createdAt)
                .put("purchased_orders", book.orders)
                .put("posts", sortedPosts(book))
                .put("posts_count", book.posts.size())
                .put("title_page_thumbnail", preview(book));
    }

    private Reply book(String method, Book book, JSONObject body) throws Exception {
        switch (method) {
            case "GET":
                return new Reply(200, bookJson(book));
            case "PATCH":
                book.name = body.optString("name", book.name);
                book.spineText = body.optString("spine_text", book.spineText);
                return new Reply(200, bookJson(book));
            case "DELETE":
                if (book.orders.length() > 0) {
                    // Not 403: the app reads a 403 to a delete as done.
                    throw new Failure(400, "A book with orders can't be deleted.");
                }
                mBooks.remove(book.id);
                return new Reply(204, null);
        }
        throw new Failure(405, "Method not allowed.");
    }

    /** POST creates (or, when re-sent, updates) a post under the app's id; PATCH sets orders. */
    private Reply posts(String method, Book book, Object body) throws Exception {
        if (method.equals("POST")) {
            JSONObject in = (JSONObject) body;
            String id = in.getString("id");
            JSONObject post = book.posts.get(id);
            if (post == null) {
                // Plain fields first: the app's parser searches the post tree for each key.
                post = new JSONObject().put("id", id).put("caption", "").put("order", 0).put("original_size", "")
                        .put("crop_rect", "").put("rotate_angle", 0).put("updated_at", "").put("image_url", "")
                        .put("crop_url", "").put("preview_url", "");
                book.posts.put(id, post);
            }
            return new Reply(201, update(post, in));
        }
        if (method.equals("PATCH")) {
            JSONArray orders = (JSONArray) body;
            for (int i = 0; i < orders.length(); i++) {
                JSONObject post = book.posts.get(orders.getJSONObject(i).getString("id"));
                if (post != null) {
                    post.put("order", orders.getJSONObject(i).getInt("order")).put("updated_at", String.valueOf(now()));
                }
            }
            return new Reply(200, sortedPosts(book));
        }
        throw new Failure(405, "Method not allowed.");
    }

    private Reply post(String method, Book book, String id, JSONObject body) throws Exception {
        JSONObject post = book.posts.get(id);
        if (post == null) {
            throw new Failure(404, "Not found.");
        }
        switch (method) {
            case "GET":
                return new Reply(200, post);
            case "PATCH":
                return new Reply(200, update(post, body));
            case "DELETE":
                book.posts.remove(id);
                return new Reply(204, null);
        }
        throw new Failure(405, "Method not allowed.");
    }

    /** Copies the sent fields; crop_url and preview_url point at the stored image. */
    private static JSONObject update(JSONObject post, JSONObject in) throws Exception {
        for (Iterator<String> it = in.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("id")) {
                post.put(key, in.get(key));
            }
        }
        String image = post.optString("image_url");
        return post.put("crop_url", image).put("preview_url", image).put("updated_at", String.valueOf(now()));
    }

    // • Analytics sessions (the event server link is this host)

    private Reply sessions(String method, String path, Map<String, String> query, Object body) throws Exception {
        if (path.isEmpty() && method.equals("POST")) {
            JSONObject session = body == null ? new JSONObject() : (JSONObject) body;
            String id = token();
            mSessions.put(id, session.put("id", id).put("auth_key", query.get("auth_key")).put("status", 0)
                    .put("activities", new JSONArray()));
            return new Reply(201, new JSONObject().put("id", id));
        }
        String[] g = match("([^/]+)/(activities/)?", path);
        JSONObject session = g == null ? null : mSessions.get(g[1]);
        if (session == null) {
            throw new Failure(404, "Not found.");
        }
        if (g[2] == null && method.equals("PATCH")) {
            session.put("status", ((JSONObject) body).optInt("status", session.getInt("status")));
            return new Reply(200, new JSONObject().put("id", g[1]).put("status", session.getInt("status")));
        }
        if (g[2] != null && method.equals("POST")) {
            JSONArray events = (JSONArray) body;
            for (int i = 0; i < events.length(); i++) {
                session.getJSONArray("activities").put(events.get(i));
            }
            return new Reply(201, new JSONObject().put("id", g[1]).put("count", session.getJSONArray("activities").length()));
        }
        throw new Failure(405, "Method not allowed.");
    }

    // • S3 (the settings' image_server_link, path style): objects of any bucket and key

    /**
     * PUT /s3/bucket/key stores the object and answers its MD5 as the ETag, which the SDK checks;
     * GET serves it back. The SDK sends signed uploads in aws-chunked framing.
     */
    private void s3(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] bytes;
        // Only PUT stores an object; every other method, DELETE included, takes the read branch
        // and returns the object, where S3 would delete it on a DELETE.
        if (exchange.getRequestMethod().equals("PUT")) {
            String hash = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            // Neither the Authorization header nor any chunk-signature is checked, so every PUT is
            // stored; S3 rejects a request whose signature does not match.
            bytes = hash != null && hash.startsWith("STREAMING-") ? unchunk(body) : body;
            synchronized (this) {
                mImages.put(key, bytes);
            }
            try {
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                    md5.append(String.format("%02x", b));
                }
                exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, -1);
        } else {
            synchronized (this) {
                bytes = mImages.get(key);
            }
            if (bytes == null) {
                // A missing object gets a 404 with an empty body, where S3 answers with an XML
                // error body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The type is guessed from the first byte alone (0x89 gives PNG, anything else
                // JPEG), where S3 returns the Content-Type that was sent with the upload.
                exchange.getResponseHeaders().set("Content-Type", bytes.length > 0 && bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        }
        exchange.close();
    }

    /** The data of "hex-size;chunk-signature=...\r\n data \r\n" chunks, up to the empty one. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int end = at;
            while (body[end] != '\r') {
                end++;
            }
            String header = new String(body, at, end - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) {
                break;
            }
            out.write(body, end + 2, size);
            at = end + 2 + size + 2;
        }
        return out.toByteArray();
    }

    // • Images

    /**
     * The dedication page at the settings' dedication_image_url: the dedication text (the book's
     * name) set in the middle of a page.
     */
    private static byte[] dedication(String text) throws IOException {
        int size = 600;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size, size);
        g.setColor(Color.DARK_GRAY);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SERIF, Font.ITALIC, 36));
        FontMetrics metrics = g.getFontMetrics();
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String word : text.split("\\s+")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && metrics.stringWidth(longer) > size - 80) {
                lines.add(line);
                longer = word;
            }
            line = longer;
        }
        lines.add(line);
        int y = (size - lines.size() * metrics.getHeight()) / 2 + metrics.getAscent();
        for (String l : lines) {
            g.drawString(l, (size - metrics.stringWidth(l)) / 2, y);
            y += metrics.getHeight();
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * Starts the server alone: [port (8089)] [values xml holding api_key and api_secret
     * (src/main/res/values/settings.xml)].
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String xml = new String(Files.readAllBytes(Paths.get(args.length > 1 ? args[1] : "src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
        new LocalServer(setting(xml, "api_key"), setting(xml, "api_secret")).start(port);
        System.out.println("Local server on http://127.0.0.1:" + port + "/");
    }

    private static String setting(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}
