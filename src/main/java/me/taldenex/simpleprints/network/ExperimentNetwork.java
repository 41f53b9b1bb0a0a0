/*
 * Fetches the feature flags for the signed-in user. getMember sends a GET to /v4/features/ with
 * auth_key on the shared SimplePrintsVolley queue and passes the raw response to
 * ExperimentParser.parseExperiments, then hands the result to the listener. Volley errors go
 * straight to onFailed.
 */
package me.taldenex.simpleprints.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import me.taldenex.simpleprints.listener.OnGetMemberListener;
import me.taldenex.simpleprints.network.volley.SPStringRequest;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.parser.ExperimentParser;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class ExperimentNetwork extends BaseNetwork {

    public static final String TAG = "ExperimentNetwork";


    public void getMember(final String authKey, final OnGetMemberListener listener) {

        // Unlike BookNetwork, the queue is looked up from ServiceRegistry on each call rather than
        // held in a field.
        SimplePrintsVolley volley = (SimplePrintsVolley) ServiceRegistry.getService(SimplePrintsVolley.TAG);
        String url = super.getHostName() + "/v4/features/";
        HashMap<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);
        url = super.getUrlWithParams(url, params);

        // The empty braces at the end create an anonymous subclass that overrides nothing, so the
        // request behaves as a plain SPStringRequest.
        SPStringRequest spStringRequest = new SPStringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The parser is resolved only when a response arrives. An exception from
                        // parseExperiments is not caught here and never reaches onFailed.
                        ExperimentParser experimentParser = (ExperimentParser) ServiceRegistry.getService(ExperimentParser.TAG);
                        listener.onSuccess(experimentParser.parseExperiments(response));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailed(error);
                    }
                }) {
        };
        volley.addToRequestQueue(spStringRequest);
    }

}
