/*
 * Drives the checkout flow against the server's "/next" API through Volley. It prices an order,
 * creates it, looks up the background task that creation starts, and reads, clears and saves the
 * server-side cart by revision. Every request sends the same two headers, built in its own
 * anonymous getHeaders override: the client info string and "Token " plus the auth key. Cart calls
 * chain through revisions: retrieveTheLatestCartRevision returns the current one, and clearCart
 * and saveItemsToCart each name a revision in the URL and hand back the new one. createOrder
 * returns the task id that getTaskResult takes. Parse failures inside success callbacks are caught
 * and sent to onFailed, the same as network errors.
 */
package me.taldenex.simpleprints.data.remote;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.taldenex.simpleprints.data.source.OrdersDataSource;
import me.taldenex.simpleprints.database.table.BookPriceList;
import me.taldenex.simpleprints.database.table.ShippingOptions;
import me.taldenex.simpleprints.database.table.Task;
import me.taldenex.simpleprints.listener.OnCreateOrderListener;
import me.taldenex.simpleprints.listener.OnGetCartRevisionListener;
import me.taldenex.simpleprints.listener.OnGetPriceDetailOfOrderListener;
import me.taldenex.simpleprints.listener.OnGetTaskListener;
import me.taldenex.simpleprints.listener.OnSaveCartListener;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.parser.TaskParser;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ApplicationUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersRemoteDataSource extends BaseRemoteDataSource implements OrdersDataSource {
    private static final String TAG = OrdersRemoteDataSource.class.getSimpleName();

    private static OrdersRemoteDataSource INSTANCE;
    private SimplePrintsVolley volley;

    /**
     * volley is used only when the instance is first created. Later calls ignore the argument.
     */
    public static OrdersRemoteDataSource getInstance(SimplePrintsVolley volley) {
        if (INSTANCE == null) {
            INSTANCE = new OrdersRemoteDataSource(volley);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private OrdersRemoteDataSource(SimplePrintsVolley volley) {
        this.volley = volley;
    }

    @Override
    public void getPrice(final String authKey, final JSONObject orderJSONObject, final OnGetPriceDetailOfOrderListener listener) {
        String url = getNextApiVersionUrl("/checkout");
        // The URL becomes host + "/next/checkout/?list_delivery_options=1". The flag matches the
        // delivery_options field that getShippingOptionsList reads when present.
        url += "?list_delivery_options=1";
        JsonObjectRequest sapRequest =
                new JsonObjectRequest(Request.Method.POST, url, orderJSONObject,
                        (JSONObject response) -> {
                            // Any exception while reading the reply, such as a missing breakdown
                            // field, goes to onFailed instead of escaping into Volley.
                            try {
                                Log.e(TAG, "getPrice: " + response);
                                BookPriceList.BookPrice bookPrice = getOrderPrice(response);
                                // This can be null when the reply has no delivery_options, and
                                // that null is what gets stored on the price.
                                List<ShippingOptions> shippingOptionsList = getShippingOptionsList(response);
                                bookPrice.setShippingOptionsList(shippingOptionsList);
                                listener.onSuccess(bookPrice);
                            } catch (Exception e) {
                                listener.onFailed(e);
                            }
                        },
                        error -> listener.onFailed(error)) {
                    // Volley calls this while sending the request. The auth key is captured from
                    // the enclosing method's argument.
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headerMap = new HashMap<>();
                        headerMap.put("SP-Client-Info", ApplicationUtil.getSPClientInfo());
                        headerMap.put("Authorization", "Token " + authKey);
                        return headerMap;
                    }
                };

        volley.addToRequestQueue(sapRequest);
    }

    @Override
    public void createOrder(String authKey, JSONObject orderObject, OnCreateOrderListener listener) {
        Log.e(TAG, "createOrder: " + orderObject);
        // Posts the order to host + "/next/orders/". A successful reply carries a task, and its id
        // is what reaches onSuccess.
        String url = getNextApiVersionUrl("/orders");
        JsonObjectRequest sapRequest =
                new JsonObjectRequest(Request.Method.POST, url, orderObject,
                        (JSONObject response) -> {
                            try {
                                String taskId = getTaskId(response);
                                listener.onSuccess(taskId);
                            } catch (Exception e) {
                                listener.onFailed(e);
                            }
                        },
                        error -> {
                            // When the server answered with a body, that body is logged as text
                            // before the error goes to the listener. Errors with no response, such
                            // as a lost connection, skip the log.
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null && networkResponse.data != null) {
                                // new String(byte[]) decodes with the platform default charset.
                                String json = new String(networkResponse.data);
                                Log.e(TAG, "createOrder: error: " + json);
                            }
                            listener.onFailed(error);
                        }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headerMap = new HashMap<>();
                        headerMap.put("SP-Client-Info", ApplicationUtil.getSPClientInfo());
                        headerMap.put("Authorization", "Token " + authKey);
                        return headerMap;
                    }
                };
        volley.addToRequestQueue(sapRequest);
    }

    @Override
    public void getTaskResult(String authKey, String taskId, OnGetTaskListener listener) {
        // The URL is host + "/next/tasks/<taskId>/", with taskId being the value createOrder
        // reported.
        String url = getNextApiVersionUrl("/tasks/" + taskId);
        StringRequest sapRequest =
                new StringRequest(Request.Method.GET, url,
                        (String response) -> {
                            try {
                                // The whole task is read, status and result; a missing "status"
                                // field goes to onFailed.
                                Task task = ((TaskParser) ServiceRegistry.getService(TaskParser.TAG)).parse(response);
                                listener.onSuccess(task);
                            } catch (Exception e) {
                                listener.onFailed(e);
                            }
                        },
                        error -> listener.onFailed(error)) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headerMap = new HashMap<>();
                        headerMap.put("SP-Client-Info", ApplicationUtil.getSPClientInfo());
                        headerMap.put("Authorization", "Token " + authKey);
                        return headerMap;
                    }
                };
        volley.addToRequestQueue(sapRequest);
    }

    @Override
    public void retrieveTheLatestCartRevision(String authKey, OnGetCartRevisionListener listener) {
        // GET host + "/next/cart/head/". The "revision" field of the reply is the value that
        // clearCart and saveItemsToCart take in their URLs.
        String url = getNextApiVersionUrl("/cart/head");
        StringRequest sapRequest =
                new StringRequest(Request.Method.GET, url,
                        (String response) -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A body without "revision", or one that is not JSON, throws
                                // JSONException, which goes to onFailed.
                                String revision = jsonObject.getString("revision");
                                listener.onSuccess(revision);
                            } catch (Exception e) {
                                listener.onFailed(e);
                            }
                        },
                        error -> listener.onFailed(error)) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headerMap = new HashMap<>();
                        headerMap.put("SP-Client-Info", ApplicationUtil.getSPClientInfo());
                        headerMap.put("Authorization", "Token " + authKey);
                        return headerMap;
                    }
                };
        volley.addToRequestQueue(sapRequest);
    }

    @Override
    public void clearCart(String authKey, String revision, OnGetCartRevisionListener listener) {
        // POSTs with no body to host + "/next/cart/<revision>/clear/". The reply's revision
        // replaces the one passed in for any following cart call.
        String url = getNextApiVersionUrl("/cart/" + revision + "/clear");
        StringRequest sapRequest =
                new StringRequest(Request.Method.POST, url,
                        (String response) -> {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String newRevision = jsonObject.getString("revision");
                                listener.onSuccess(newRevision);
                            } catch (Exception e) {
                                listener.onFailed(e);
                            }
                        },
                        error -> listener.onFailed(error)) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headerMap = new HashMap<>();
                        headerMap.put("SP-Client-Info", ApplicationUtil.getSPClientInfo());
                        headerMap.put("Authorization", "Token " + authKey);
                        return headerMap;
                    }
                };
        volley.addToRequestQueue(sapRequest);
    }

    @Override
    public void saveItemsToCart(String authKey, String revision, JSONObject orderObject, OnSaveCartListener listener) {
        // Writes to the named revision. The revision in the reply is passed on as the one for the
        // next cart call.
        String url = getNextApiVersionUrl("/cart/" + revision + "/save");
        JsonObjectRequest sapRequest =
                new JsonObjectRequest(Request.Method.POST, url, orderObject,
                        (JSONObject response) -> {
                            try {
                                String newRevision = response.getString("revision");
                                Log.e(TAG, "newRevision: " + newRevision);
                                Log.e(TAG, "response: " + response);
                                listener.onSuccess(newRevision);
                            } catch (Exception e) {
                                listener.onFailed(e);
                            }
                        },
                        error -> {
                            // As in createOrder, a server error body is logged before onFailed,
                            // and responses without data skip the log.
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null && networkResponse.data != null) {
                                String json = new String(networkResponse.data);
                                Log.e(TAG, "saveItemsToCart: error: " + json);
                            }
                            listener.onFailed(error);
                        }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headerMap = new HashMap<>();
                        headerMap.put("SP-Client-Info", ApplicationUtil.getSPClientInfo());
                        headerMap.put("Authorization", "Token " + authKey);
                        return headerMap;
                    }
                };
        volley.addToRequestQueue(sapRequest);
    }

    /**
     * Reads the five breakdown amounts as doubles and narrows them to float. The total is then
     * replaced by the amount of a "stripe" payment if one exists. For example, total 50 with a
     * stripe payment of 42 and a referral_credit of 8 yields totalPrice 42 and referralCredit 8.
     * Any missing breakdown field throws and fails getPrice.
     */
    private BookPriceList.BookPrice getOrderPrice(JSONObject response) throws Exception {
        JSONObject jOBreakDown = response.getJSONObject("breakdown");
        BookPriceList.BookPrice bookPrice = new BookPriceList.BookPrice();
        bookPrice.setQuantityPrice((float) jOBreakDown.getDouble("subtotal"));
        bookPrice.setDiscountPrice((float) jOBreakDown.getDouble("discount"));
        bookPrice.setShippingPrice((float) jOBreakDown.getDouble("shipping"));
        bookPrice.setSaleTax((float) jOBreakDown.getDouble("tax"));
        bookPrice.setTotalPrice((float) jOBreakDown.getDouble("total")); // default

        // getJSONArray throws if "payments" is absent, which fails the whole price request. An
        // empty array leaves the breakdown total in place.
        JSONArray jAPayments = response.getJSONArray("payments");
        if (jAPayments != null && jAPayments.length() > 0) {
            for (int i = 0; i < jAPayments.length(); i++) {
                JSONObject jOPayment = jAPayments.getJSONObject(i);
                // Payment types other than stripe and referral_credit are skipped. With several
                // entries of the same type, the last one wins.
                if (jOPayment.getString("type").equals("stripe")) {
                    bookPrice.setTotalPrice((float) jOPayment.getDouble("amount"));
                } else if (jOPayment.getString("type").equals("referral_credit")) {
                    bookPrice.setReferralCredit((float) jOPayment.getDouble("amount"));
                }
            }
        }

        return bookPrice;
    }

    private List<ShippingOptions> getShippingOptionsList(JSONObject response) throws Exception {
        // A missing delivery_options field gives null, not an empty list, so users of the price
        // must handle both.
        if (!response.has("delivery_options")) {
            return null;
        }
        JSONArray jADeliveryOptions = response.getJSONArray("delivery_options");
        List<ShippingOptions> shippingOptionsList = new ArrayList<>();
        // Each option must carry id, name, price and deliver_by. One missing field throws and
        // fails the whole getPrice call.
        for (int i = 0; i < jADeliveryOptions.length(); i++) {
            JSONObject jODeliveryOption = jADeliveryOptions.getJSONObject(i);
            ShippingOptions shippingOptions = new ShippingOptions(
                    jODeliveryOption.getString("id"),
                    jODeliveryOption.getString("name"),
                    jODeliveryOption.getDouble("price"),
                    jODeliveryOption.getString("deliver_by")
            );

            shippingOptionsList.add(shippingOptions);
        }

        return shippingOptionsList;
    }

    private String getTaskId(JSONObject response) throws Exception {
        // Expects a reply shaped like {"task": {"id": ...}}. If either level is missing, getString
        // or getJSONObject throws and createOrder reports onFailed.
        return response.getJSONObject("task").getString("id");
    }
}
