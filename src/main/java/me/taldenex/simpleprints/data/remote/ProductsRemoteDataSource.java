/*
 * Fetches the product catalog from the web server and turns it into Product objects. getProducts
 * builds a GET URL for the catalog with a currency query parameter, attaches client-info and token
 * headers, and queues the request on the shared SimplePrintsVolley. The response string passes
 * through parseListOfProducts, which keeps only the "book" and "accessories" categories, then
 * through getProductListFromJSon for each category and getProductFromJson for each product. The
 * result, which may be null, goes to listener.onSuccess, while request errors go to
 * listener.onFailed.
 */
package me.taldenex.simpleprints.data.remote;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.taldenex.simpleprints.data.source.ProductsDataSource;
import me.taldenex.simpleprints.database.table.Product;
import me.taldenex.simpleprints.listener.OnGetProductsListener;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.util.ApplicationUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data source for Products working with web server (Network)
 */
public class ProductsRemoteDataSource extends BaseRemoteDataSource implements ProductsDataSource {
    private final static String TAG = "ProductsRemoteDataSource";
    /**
     * One shared instance: getInstance uses its volley argument only on the first call, and later
     * calls return the existing instance whatever they pass, until destroyInstance clears it.
     */
    private static ProductsRemoteDataSource INSTANCE;
    private SimplePrintsVolley volley;

    public static ProductsRemoteDataSource getInstance(SimplePrintsVolley volley) {
        if (INSTANCE == null)
            INSTANCE = new ProductsRemoteDataSource(volley);
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private ProductsRemoteDataSource(SimplePrintsVolley volley) {
        this.volley = volley;
    }

    /**
     * @param token    Sent in the Authorization header in the format:
     *                 Token (secret key)
     * @param currency Currency of the catalog prices.
     * @param listener onGetProductsListener
     */
    @Override
    public void getProducts(final String token, String currency, final OnGetProductsListener listener) {
        String getProductsUrl = super.getNextApiVersionUrl("/catalog");

        HashMap<String, String> params = new HashMap<>();
        params.put("currency", currency);

        // The currency is sent as a query parameter added by the base class helper, since this is
        // a GET request with no body.
        getProductsUrl = super.getUrlWithParams(getProductsUrl, params);

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getProductsUrl,
                response -> listener.onSuccess(parseListOfProducts(response)),
                listener::onFailed) {
            // Headers are supplied by overriding getHeaders in an anonymous subclass; the token is
            // captured from the final parameter and sent as "Token " followed by its value.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("SP-Client-Info", ApplicationUtil.getSPClientInfo());
                params.put("Authorization", "Token " + token);
                return params;
            }
        };

        volley.addToRequestQueue(stringRequest);
    }

    /**
     * @param str Catalog information response string
     * @return List of all available products(Only accessory, book), or null on a parse error
     */
    private List<Product> parseListOfProducts(String str) {
        try {
            JSONObject jObj = new JSONObject(str);

            // Without a "data" key the method falls through to return null, and the caller hands
            // that null to listener.onSuccess.
            if (jObj.has("data")) {
                JSONArray jArray = jObj.getJSONArray("data");

                List<Product> listOfProducts = new ArrayList<>();

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject dataObj = jArray.getJSONObject(i);

                    // getString throws if an entry lacks "category", and the catch below then
                    // discards the whole list, returning null rather than a partial result.
                    // Example: entries for book with 2 products, accessories with 1 and one other
                    // category yield 3 products.
                    String category = dataObj.getString("category");
                    if (category.equals("book") || category.equals("accessories")) {
                        List<Product> listFromJsonObjects = getProductListFromJSon(dataObj);
                        // A category whose "products" array is missing or unreadable yields null
                        // and is skipped without affecting the other categories.
                        if (listFromJsonObjects != null) {
                            listOfProducts.addAll(listFromJsonObjects);
                        }
                    }
                }

                return listOfProducts;
            }
        } catch (Exception e) {
            Log.e(TAG, "parseListOfProducts", e);
        }

        return null;
    }

    /**
     * @param dataObj JsonObject of one catalog category
     * @return List of the products of the category
     */
    private List<Product> getProductListFromJSon(JSONObject dataObj) {
        try {
            List<Product> products = new ArrayList<>();
            JSONArray array = dataObj.getJSONArray("products");
            for (int i = 0; i < array.length(); i++) {
                JSONObject productJsonObj = array.getJSONObject(i);
                Product product = getProductFromJson(productJsonObj);
                // A product missing id, name or price comes back null and is dropped, so one bad
                // product does not lose the rest of its category.
                if (product != null) {
                    products.add(product);
                }
            }

            return products;

        } catch (Exception e) {
            Log.e(TAG, "getProductListFromJSon", e);
            return null;
        }
    }

    /**
     * @param productJson JsonObject
     * @return Product Object
     */
    private Product getProductFromJson(JSONObject productJson) {
         try {
            Product product = new Product();
            product.setId(productJson.getInt("id"));
            product.setName(productJson.getString("name"));
            product.setPrice(productJson.getDouble("price"));
            return product;

        } catch (Exception e) {
             Log.e(TAG, "getProductFromJson", e);
            return null;
        }
    }

}
