// Stand-in replacement of the app's own server for local runs and tests: the shop part (catalog,
// carts, checkout price, orders and their tasks) and the billing stand-in (Stripe ephemeral key
// and the charge of an order), all kept in memory.
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import localserver.LocalServer.Book;
import localserver.LocalServer.Failure;
import localserver.LocalServer.Member;
import localserver.LocalServer.Reply;

/**
 * Answers the shop routes from memory. Carts are stored under random revision strings, and mHeads
 * points each member at the latest one; saving or clearing a cart makes a new revision. quote
 * prices a revision's items with page, paper, delivery and coupon rules. order reprices the cart,
 * then records a task whose first poll under /tasks/ reads PENDING and whose later polls read its
 * outcome, which can be SUCCESS only while mPaid is set. A paid order is added to the member's
 * books and to mOrders, which statusPage reads.
 */
class Shop {

    /** category, product id (the app's BookType and gift box ids), name, price in usd */
    private static final Object[][] CATALOG = {
            {"book", 0, "8x8 Softcover Photo Book", 19.99},
            {"book", 1, "8x8 Hardcover Photo Book", 29.99},
            {"book", 3, "12x12 Hardcover Photo Book", 59.99},
            {"accessories", 10000, "8x8 Gift Box", 9.99},
            {"accessories", 10001, "12x12 Gift Box", 14.99},
            {"upgrades", 20000, "Extra Page", 0.99},
            {"upgrades", 20001, "Premium Paper, per page", 0.25},
    };
    private static final int EXTRA_PAGE = 20000;
    private static final int PREMIUM_PAGE = 20001;
    /** Pages in a book's price; the app prints at least 21. */
    private static final int BASE_PAGES = 21;

    /** id, name, price, days to deliver */
    private static final Object[][] DELIVERY = {
            {"standard", "Standard", 7.99, 10},
            {"expedited", "Expedited", 14.99, 6},
            {"rush", "Rush", 24.99, 3},
    };

    /** code → {percent off the subtotal, free shipping} */
    private static final Map<String, Object[]> COUPONS = new HashMap<>();

    static {
        COUPONS.put("SAVE20", new Object[]{20, false});
        COUPONS.put("FREESHIP", new Object[]{0, true});
    }

    private static class Cart {
        long memberId;
        JSONArray items;
    }

    private final LocalServer mServer;
    private final Map<String, Cart> mCarts = new HashMap<>();
    private final Map<Long, String> mHeads = new HashMap<>();
    private final Map<String, JSONObject> mTasks = new HashMap<>();
    private final Map<Long, JSONObject> mOrders = new LinkedHashMap<>();
    boolean mPaid;

    Shop(LocalServer server) {
        mServer = server;
    }

    Reply route(String method, String path, Map<String, String> query, Member member, Object body) throws Exception {
        String[] g;
        if (path.equals("/catalog/") && method.equals("GET")) {
            return new Reply(200, new JSONObject().put("data", catalog()));
        }
        if (path.equals("/cart/head/") && method.equals("GET")) {
            return new Reply(200, new JSONObject().put("revision", head(member)));
        }
        if ((g = LocalServer.match("/cart/([^/]*)/(save|clear)/", path)) != null && method.equals("POST")) {
            Cart cart = mCarts.get(g[1]);
            if (cart == null || cart.memberId != member.id) {
                throw new Failure(409, "Unknown cart revision.");
            }
            JSONArray items = g[2].equals("save") ? ((JSONObject) body).getJSONArray("items") : new JSONArray();
            for (int i = 0; i < items.length(); i++) {
                product(items.getJSONObject(i).getInt("product"));
            }
            String revision = newCart(member, items);
            return new Reply(200, new JSONObject().put("revision", revision).put("items", items));
        }
        if (path.equals("/checkout/") && method.equals("POST")) {
            return new Reply(200, quote(member, (JSONObject) body, "1".equals(query.get("list_delivery_options"))));
        }
        if (path.equals("/orders/") && method.equals("POST")) {
            return order(member, (JSONObject) body);
        }
        if ((g = LocalServer.match("/tasks/([^/]+)/", path)) != null && method.equals("GET")) {
            JSONObject task = mTasks.get(g[1]);
            if (task == null || task.getLong("member") != member.id) {
                throw new Failure(404, "Not found.");
            }
            // The first poll finds the task pending; later ones its outcome.
            JSONObject reply = new JSONObject().put("id", g[1]).put("status", task.getString("status"));
            if (!task.getString("status").equals("PENDING")) {
                reply.put("result", task.getString("result"));
            }
            task.put("status", task.getString("outcome"));
            return new Reply(200, reply);
        }
        throw new Failure(404, "Not found.");
    }

    private static JSONArray catalog() throws Exception {
        Map<String, JSONArray> categories = new LinkedHashMap<>();
        for (Object[] p : CATALOG) {
            categories.computeIfAbsent((String) p[0], c -> new JSONArray());
            categories.get(p[0]).put(new JSONObject().put("id", p[1]).put("name", p[2]).put("price", p[3]));
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, JSONArray> e : categories.entrySet()) {
            data.put(new JSONObject().put("category", e.getKey()).put("products", e.getValue()));
        }
        return data;
    }

    private static Object[] product(int id) throws Failure {
        for (Object[] p : CATALOG) {
            if ((int) p[1] == id) {
                return p;
            }
        }
        throw new Failure(400, "Unknown product " + id + ".");
    }

    private static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private String head(Member member) throws Exception {
        String revision = mHeads.get(member.id);
        return revision != null ? revision : newCart(member, new JSONArray());
    }

    private String newCart(Member member, JSONArray items) {
        Cart cart = new Cart();
        cart.memberId = member.id;
        cart.items = items;
        String revision = LocalServer.token().substring(0, 12);
        mCarts.put(revision, cart);
        mHeads.put(member.id, revision);
        return revision;
    }

    /** The price of the cart revision given, for the chosen delivery and the coupon. */
    private JSONObject quote(Member member, JSONObject in, boolean listDeliveryOptions) throws Exception {
        if (in == null || !in.has("shipping_address")) {
            throw new Failure(400, "A shipping address is required.");
        }
        Cart cart = mCarts.get(in.optString("cart_revision"));
        if (cart == null || cart.memberId != member.id) {
            throw new Failure(400, "Unknown cart revision.");
        }
        if (cart.items.length() == 0) {
            throw new Failure(400, "The cart is empty.");
        }
        double subtotal = 0;
        for (int i = 0; i < cart.items.length(); i++) {
            JSONObject item = cart.items.getJSONObject(i);
            double each = (double) product(item.getInt("product"))[3];
            JSONObject options = item.optJSONObject("options");
            if (options != null) {
                int pages = options.optInt("pages", BASE_PAGES);
                each += Math.max(0, pages - BASE_PAGES) * (double) product(EXTRA_PAGE)[3];
                if ("premium".equals(options.optString("paper_type"))) {
                    each += pages * (double) product(PREMIUM_PAGE)[3];
                }
            }
            subtotal += each * item.getInt("quantity");
        }
        Object[] delivery = null;
        JSONArray deliveryOptions = new JSONArray();
        for (Object[] d : DELIVERY) {
            if (d[0].equals(in.optString("selected_delivery_option", "standard"))) {
                delivery = d;
            }
            deliveryOptions.put(new JSONObject().put("id", d[0]).put("name", d[1]).put("price", d[2])
                    .put("deliver_by", day((int) d[3])));
        }
        if (delivery == null) {
            throw new Failure(400, "Unknown delivery option.");
        }
        Object[] coupon = COUPONS.get(in.optString("coupon_code").toUpperCase(Locale.US));
        double discount = coupon == null ? 0 : money(subtotal * (int) coupon[0] / 100);
        double shipping = coupon != null && (boolean) coupon[1] ? 0 : (double) delivery[2];
        double total = money(subtotal - discount + shipping);
        JSONObject quote = new JSONObject()
                .put("breakdown", new JSONObject().put("subtotal", money(subtotal)).put("discount", discount)
                        .put("shipping", shipping).put("tax", 0).put("total", total))
                // Members hold no referral credit here, so the card pays it all.
                .put("payments", new JSONArray().put(new JSONObject().put("type", "stripe").put("amount", total)));
        if (listDeliveryOptions) {
            quote.put("delivery_options", deliveryOptions);
        }
        return quote;
    }

    private static String day(int daysFromNow) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + daysFromNow * 86400000L));
    }

    /**
     * Places the order: it is priced, then the card source is charged. Billing answers unpaid
     * unless setPaid(true), so the task ends FAILURE; a paid order is added to its books and the
     * cart starts over.
     */
    private Reply order(Member member, JSONObject in) throws Exception {
        quote(member, in, false);
        String source = "";
        JSONArray methods = in.optJSONArray("payment_methods");
        for (int i = 0; methods != null && i < methods.length(); i++) {
            if ("stripe".equals(methods.getJSONObject(i).optString("type"))) {
                source = methods.getJSONObject(i).optString("source");
            }
        }
        String taskId = LocalServer.token();
        JSONObject task = new JSONObject().put("member", member.id).put("status", "PENDING");
        if (source.isEmpty()) {
            task.put("outcome", "FAILURE").put("result", "No card was given.");
        } else if (!mPaid) {
            task.put("outcome", "FAILURE").put("result", "Payment required: the card was not charged.");
        } else {
            long orderId = mServer.nextId();
            Cart cart = mCarts.get(in.getString("cart_revision"));
            for (int i = 0; i < cart.items.length(); i++) {
                JSONObject item = cart.items.getJSONObject(i);
                Book book = mServer.mBooks.get(item.optLong("project", -1));
                if (book != null && book.memberId == member.id) {
                    addOrder(book, orderId, item.getInt("quantity"), item.getInt("product"),
                            in.getJSONObject("shipping_address").optString("full_name"));
                }
            }
            member.orderCount++;
            newCart(member, new JSONArray());
            task.put("outcome", "SUCCESS").put("result", "Order " + orderId + " was placed.");
        }
        mTasks.put(taskId, task);
        return new Reply(201, new JSONObject().put("task", new JSONObject().put("id", taskId)));
    }

    /** Adds a placed order to the book, with its status page. */
    void addOrder(Book book, long orderId, int quantity, int product, String recipient) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject order = new JSONObject()
                .put("id", orderId)
                .put("print_status_link", mServer.link("/orders/" + orderId + "/status/"))
                .put("order_state", 0)
                .put("created_at", format.format(new Date()))
                .put("quantity", quantity)
                .put("order_type", product)
                .put("recipients", new JSONArray().put(recipient));
        book.orders.put(order);
        mOrders.put(orderId, order);
    }

    /** The page behind an order's print_status_link. */
    Reply statusPage(long orderId) throws Exception {
        JSONObject order = mOrders.get(orderId);
        if (order == null) {
            throw new Failure(404, "Not found.");
        }
        String html = "<html><body><h1>Order " + orderId + "</h1><p>" + order.getInt("quantity")
                + " book(s) for " + order.getJSONArray("recipients").optString(0) + ": received, not printed yet.</p></body></html>";
        return new Reply(200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** The ephemeral key of the member's Stripe customer, as the Stripe SDK reads it. */
    Reply ephemeralKey(Member member) throws Exception {
        long now = LocalServer.now();
        return new Reply(200, new JSONObject()
                .put("id", "ephkey_" + LocalServer.token())
                .put("object", "ephemeral_key")
                .put("created", now)
                .put("expires", now + 3600)
                .put("livemode", false)
                .put("secret", "ek_test_" + LocalServer.token())
                .put("associated_objects", new JSONArray().put(new JSONObject().put("type", "customer").put("id", "cus_" + member.id))));
    }
}
