package me.taldenex.simpleprints.network;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.stripe.android.EphemeralKeyUpdateListener;

import java.util.HashMap;

import me.taldenex.simpleprints.database.table.LastOrder;
import me.taldenex.simpleprints.listener.OnGetLastOrderListener;
import me.taldenex.simpleprints.network.volley.SPStringRequest;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.parser.LastOrderParser;
import me.taldenex.simpleprints.registry.ServiceRegistry;

/**
 * Calls the app's v4 backend to read the user's most recent order and to create a Stripe ephemeral
 * key, with the user ID sent as the auth_key query parameter on both requests. Requests go through
 * the shared SimplePrintsVolley queue. The last-order response is parsed by LastOrderParser and
 * reported through a listener. The ephemeral-key response is passed raw to Stripe's
 * EphemeralKeyUpdateListener.
 */
public class OrderNetwork extends BaseNetwork{

    public static final String TAG = OrderNetwork.class.getSimpleName();

    private SimplePrintsVolley volley = (SimplePrintsVolley) ServiceRegistry.getService(SimplePrintsVolley.TAG);
    private LastOrderParser lastOrderParser = (LastOrderParser) ServiceRegistry.getService(LastOrderParser.TAG);

    /**
     * Sends a GET to last_order with auth_key set to userId. A parse exception is sent to onFailed
     * just like a network error, so the listener gets exactly one callback per response.
     */
    public void getLastOrder(String userId, final OnGetLastOrderListener listener){
        HashMap<String, String> params = new HashMap<>();
        params.put("auth_key", userId);

        String url = getV4Url("/last_order/");
        url = getUrlWithParams(url, params);

        SPStringRequest request = new SPStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    LastOrder order = lastOrderParser.parse(response);
                    listener.onSuccess(order);
                } catch (Exception e){
                    listener.onFailed(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailed(error);
            }
        });
        volley.addToRequestQueue(request);
    }

    /**
     * Sends a POST to the Stripe ephemeral endpoint with auth_key and the API version Stripe asks
     * for as query parameters, not in the body. The response text is handed to
     * keyUpdateListener.onKeyUpdate unparsed. A network error or an exception thrown by the
     * listener is only logged.
     */
    public void createEphemeralKey(String userId, String apiVersion, final EphemeralKeyUpdateListener keyUpdateListener) {
        // With no format arguments, String.format returns the path unchanged.
        String url = String.format("/services/stripe/ephemeral/");
        url = getV4Url(url);

        HashMap<String, String> params =  new HashMap<>();
        params.put("auth_key", userId);
        params.put("version", apiVersion);
        url = getUrlWithParams(url, params);

        SPStringRequest request = new SPStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    keyUpdateListener.onKeyUpdate(response);
                } catch (Exception e){
                    Log.e(TAG, "createEphemeralKey", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "createEphemeralKey", error);
            }
        });
        volley.addToRequestQueue(request);

    }
}
