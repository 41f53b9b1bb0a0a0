/*
 * Fetches the user's feature experiments with one GET to /v4/features/, passing the auth key as a
 * query parameter. Jackson parses the JSON reply into Experiment objects. The request goes on the
 * queue of the SimplePrintsVolley instance held by the singleton, and the listener is called from
 * Volley's response callbacks.
 */
package me.taldenex.simpleprints.data.remote;

import android.util.Log;

import com.android.volley.Request;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.taldenex.simpleprints.database.table.Experiment;
import me.taldenex.simpleprints.listener.OnGetMemberListener;
import me.taldenex.simpleprints.network.volley.SPStringRequest;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;

public class FeaturesRemoteDataSource extends BaseRemoteDataSource {
    private static final String TAG = FeaturesRemoteDataSource.class.getSimpleName();

    private static FeaturesRemoteDataSource INSTANCE;
    private final SimplePrintsVolley volley;

    /**
     * The volley argument is used only on the first call. Later calls return the existing instance
     * and ignore it.
     */
    public static FeaturesRemoteDataSource getInstance(SimplePrintsVolley volley) {
        if (INSTANCE == null) {
            INSTANCE = new FeaturesRemoteDataSource(volley);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private FeaturesRemoteDataSource(SimplePrintsVolley volley) {
        this.volley = volley;
    }

    public void getFeatures(final String authKey, final OnGetMemberListener listener) {
        String url = getHostName() + "/v4/features/";

        Map<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);

        // Produces host + "/v4/features/?auth_key=" + authKey.
        url = getUrlWithParams(url, params);

        // Parse errors do not reach onFailed. parseExperiments returns whatever it converted, so a
        // malformed body arrives through onSuccess as a partial or empty list. Only Volley errors
        // go to onFailed.
        SPStringRequest sapRequest =
                new SPStringRequest(Request.Method.GET, url,
                        response -> listener.onSuccess(parseExperiments(response)),
                        error -> listener.onFailed(error)) {
                };
        volley.addToRequestQueue(sapRequest);
    }

    private List<Experiment> parseExperiments(String response) {
        List<Experiment> experimentList = new ArrayList<>();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode jsonNode = objectMapper.readTree(response);
            // Iterating a JsonNode visits array elements, or object values for an object. A
            // top-level array of experiment objects yields one Experiment per element, and a
            // scalar reply yields none.
            for (JsonNode node : jsonNode) {
                Experiment experiment = objectMapper.treeToValue(node, Experiment.class);
                experimentList.add(experiment);
            }
        } catch (IOException e) {
            // readTree and treeToValue failures are IOExceptions. Experiments converted before the
            // failure stay in the list and the rest are dropped.
            Log.e(TAG, "parseExperiments", e);
        }
        return experimentList;
    }
}
