/*
 * Reports app usage to the event server as analytics sessions and the events recorded in them. A
 * session is created with a description of the device. Its id is kept in the shared Session
 * singleton, events are posted under that id, and the session is closed with a PATCH. When no
 * session id is stored, the single-event methods call recreateAnalyticsSession, which creates a
 * session, stores the id and repeats the post. Requests are authorized by an auth_key query
 * parameter, with no signature.
 */
package me.taldenex.simpleprints.network;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Session;
import me.taldenex.simpleprints.listener.OnCloseAnalyticsSessionListener;
import me.taldenex.simpleprints.listener.OnCreateAnalyticEventsListener;
import me.taldenex.simpleprints.listener.OnCreateAnalyticsSessionListener;
import me.taldenex.simpleprints.network.volley.SPStringRequest;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.parser.AnalyticsParser;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ApplicationUtil;
import me.taldenex.simpleprints.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticNetwork extends BaseNetwork {
    public static final String TAG = "AnalyticNetwork";

    /**
     * Both services are fetched once from ServiceRegistry when this object is built.
     */
    private AnalyticsParser parser = (AnalyticsParser) ServiceRegistry.getService(AnalyticsParser.TAG);
    private SimplePrintsVolley volley = (SimplePrintsVolley) ServiceRegistry.getService(SimplePrintsVolley.TAG);

    public void closeAnalyticsSession(Account account, final OnCloseAnalyticsSessionListener listener) {
        // The session id is read from Session when the call is made; whatever id is stored then is
        // the session that gets closed.
        String baseUrl = String.format("%s/v4/sessions/%s/", getEventServer(), Session.getInstance().getAnalyticsSessionId());

        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("auth_key", account.getAuthKey());

        String url = getUrlWithParams(baseUrl, parameters);

        Response.Listener<String> rListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply body is ignored; any 2xx response counts as a closed session.
                listener.onSuccess(true);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailed(error);
            }
        };

        SPStringRequest request = new SPStringRequest(Request.Method.PATCH, url, rListener, errorListener) {
            @Override
            public byte[] getBody() {
                try {
                    JSONObject jsonRequest = new JSONObject();
                    // The session is closed by sending status 1 in the PATCH body.
                    jsonRequest.put("status", 1);

                    return jsonRequest.toString().getBytes("utf-8");
                } catch (Exception e) {
                    Log.e(TAG, "closeAnalyticsSession", e);
                }

                return null;
            }
        };

        volley.addToRequestQueue(request);
    }

    public void createAnalyticsSession(String authKey, final OnCreateAnalyticsSessionListener listener) {
        String baseUrl = String.format("%s/v4/sessions/", getEventServer());

        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("auth_key", authKey);

        String url = getUrlWithParams(baseUrl, parameters);

        Response.Listener<String> rListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is parsed into the new session id. This method does not store it;
                // recreateAnalyticsSession does that on success.
                String sessionId = parser.parseAnalyticsSessionIdFromHttpResponse(response);
                listener.onSuccess(sessionId);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailed(error);
            }
        };

        SPStringRequest request = new SPStringRequest(Request.Method.POST, url, rListener, errorListener) {
            @Override
            public byte[] getBody() {
                try {
                    JSONObject jsonRequest = new JSONObject();
                    // The body describes the app build, OS release, device model, locale and
                    // carrier, so that events posted later under this session carry that context.
                    jsonRequest.put("app_version", ApplicationUtil.getVersionOfApplication());
                    jsonRequest.put("device_os", Build.VERSION.RELEASE);
                    jsonRequest.put("build_number", ApplicationUtil.getBuildNumberOfApplication());
                    jsonRequest.put("device_model", ApplicationUtil.getDeviceModel());
                    jsonRequest.put("locale", ApplicationUtil.getLocaleOfApplication());
                    jsonRequest.put("carrier", ApplicationUtil.getCarrierNetworkOfDevice());

                    return jsonRequest.toString().getBytes("utf-8");
                } catch (Exception e) {
                    Log.e(TAG, "createAnalyticsSession", e);
                }

                return null;
            }
        };

        volley.addToRequestQueue(request);
    }

    public void postAnalyticEvent(final String authKey, final String eventName, final Long bookId, final OnCreateAnalyticEventsListener listener) {
        String sessionId = Session.getInstance().getAnalyticsSessionId();

        // An empty or null session id means no session is active. The event is then sent only
        // after recreateAnalyticsSession creates one, with metaData null so the retry comes back
        // to this method.
        if(!TextUtils.isEmpty(sessionId)) {
            String baseUrl = String.format("%s/v4/sessions/%s/activities/", getEventServer(), sessionId);

            HashMap<String,String> parameters = new HashMap<>();
            parameters.put("auth_key", authKey);

            String url = getUrlWithParams(baseUrl, parameters);

            Response.Listener<String> rListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Whatever the reply contains is passed through the same session-id parser and
                    // handed to onSuccess.
                    String sessionId = parser.parseAnalyticsSessionIdFromHttpResponse(response);
                    listener.onSuccess(sessionId);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onFailed(error);
                }
            };

            SPStringRequest request = new SPStringRequest(Request.Method.POST, url, rListener, errorListener) {
                @Override
                public byte[] getBody() {
                    try {
                        // The endpoint takes a JSON array of events; a single event is sent as an
                        // array of one object.
                        JSONArray jsonRequest = new JSONArray();
                        JSONObject eventObject = new JSONObject();

                        eventObject.put("event_name", eventName);

                        String metaData = getMetaData(bookId);
                        // "meta" is added only when bookId is non-null and the parser gives a
                        // non-empty string, because getMetaData returns "" for a null bookId.
                        if(!TextUtils.isEmpty(metaData)) {
                            eventObject.put("meta", metaData);
                        }

                        eventObject.put("timestamp", TimeUtil.getEventTimestamp());

                        jsonRequest.put(eventObject);

                        return jsonRequest.toString().getBytes("utf-8");
                    } catch (Exception e) {
                        Log.e(TAG, "postAnalyticEvent", e);
                    }

                    return null;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Status 101 or 403 is reported to the listener as a "Permission denied"
                    // failure, and every other status as onSuccess(""). Parsing then continues
                    // through super, so rListener or errorListener also reports to the same
                    // listener.
                    if(response.statusCode == 101 || response.statusCode == 403) {
                        listener.onFailed(new Exception("Permission denied"));
                    } else {
                        listener.onSuccess("");
                    }
                    Log.e(TAG, "response.statusCode: " + response.statusCode);
                    return super.parseNetworkResponse(response);
                }
            };

            volley.addToRequestQueue(request);
        } else {
            // retryCount starts at 0 here; recreateAnalyticsSession allows two further attempts.
            recreateAnalyticsSession(authKey, eventName, null, bookId, listener, 0);
        }
    }

    public void postAnalyticEventWithMetaData(final String authKey, final String eventName, final Long bookId, final String metaData, final OnCreateAnalyticEventsListener listener) {
        String sessionId = Session.getInstance().getAnalyticsSessionId();

        if(!TextUtils.isEmpty(sessionId)) {
            String baseUrl = String.format("%s/v4/sessions/%s/activities/", getEventServer(), sessionId);

            HashMap<String,String> parameters = new HashMap<>();
            parameters.put("auth_key", authKey);

            String url = getUrlWithParams(baseUrl, parameters);

            Response.Listener<String> rListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String sessionId = parser.parseAnalyticsSessionIdFromHttpResponse(response);
                    listener.onSuccess(sessionId);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onFailed(error);
                }
            };

            SPStringRequest request = new SPStringRequest(Request.Method.POST, url, rListener, errorListener) {
                @Override
                public byte[] getBody() {
                    try {
                        JSONArray jsonRequest = new JSONArray();
                        JSONObject eventObject = new JSONObject();

                        eventObject.put("event_name", eventName);
                        // metaData is put as given. With org.json, putting a null value removes
                        // the key, so a null metaData leaves "meta" out.
                        eventObject.put("meta", metaData);
                        eventObject.put("timestamp", TimeUtil.getEventTimestamp());

                        jsonRequest.put(eventObject);

                        return jsonRequest.toString().getBytes("utf-8");
                    } catch (Exception e) {
                        Log.e(TAG, "postAnalyticEvent", e);
                    }

                    return null;
                }
            };

            volley.addToRequestQueue(request);
        } else {
            // A non-empty metaData makes recreateAnalyticsSession send the retried event back
            // through this method rather than postAnalyticEvent.
            recreateAnalyticsSession(authKey, eventName, metaData, bookId, listener, 0);
        }
    }

    public void postBatchAnalyticEvent(final String authKey, final JSONArray data, final OnCreateAnalyticEventsListener listener) {
        String sessionId = Session.getInstance().getAnalyticsSessionId();

        // Nothing is sent, and the listener is never called, when no session id is stored or data
        // is null or empty. Unlike the single-event methods, this path does not create a session.
        if(!TextUtils.isEmpty(sessionId) && data != null && data.length() > 0) {
            String baseUrl = String.format("%s/v4/sessions/%s/activities/", getEventServer(), sessionId);

            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("auth_key", authKey);

            String url = getUrlWithParams(baseUrl, parameters);

            // This is a plain StringRequest rather than SPStringRequest, so the User-agent header
            // and JSON content type are set in the overrides below.
            StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
                listener.onSuccess(parser.parseAnalyticsSessionIdFromHttpResponse(response));
            }, error -> {
                listener.onFailed(error);
            }) {
                @Override
                public byte[] getBody() {
                    try {
                        // The caller's array is sent as-is, so each element must already be a
                        // complete event object.
                        return data.toString().getBytes("utf-8");
                    } catch (Exception e) {
                        Log.e(TAG, "postAnalyticEvent", e);
                    }

                    return null;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("User-agent", ApplicationUtil.getUserAgent());
                    return headers;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            // The retry policy uses a 3000 ms timeout and a max retry count of 0, so the batch is
            // tried once. The 0.7 backoff multiplier has no effect without retries.
            request.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 0.7f));
            volley.addToRequestQueue(request);
        }
    }

    /**
     * Creates a new session and, once it exists, resends the event. retryCount counts failed
     * create attempts: 0 and 1 each trigger a retry and 2 stops. So at most three create calls are
     * made, and after the third failure the event listener is not called.
     */
    private void recreateAnalyticsSession(final String authKey, final String eventName,
                                          final String metaData, final Long bookId,
                                          final OnCreateAnalyticEventsListener listener,
                                          final int retryCount) {
        createAnalyticsSession(authKey, new OnCreateAnalyticsSessionListener() {
            @Override
            public void onSuccess(String sessionId) {
                // The id is stored before the event is resent, so the repeat call finds a session
                // and posts the event, provided the parsed id is non-empty.
                Session.getInstance().setAnalyticsSessionId(sessionId);

                // An empty metaData routes to postAnalyticEvent, which rebuilds meta from bookId.
                // Otherwise the given metaData is sent unchanged.
                if(TextUtils.isEmpty(metaData)) {
                    postAnalyticEvent(authKey, eventName, bookId, listener);
                } else {
                    postAnalyticEventWithMetaData(authKey, eventName, bookId, metaData, listener);
                }
            }

            @Override
            public void onFailed(Throwable error) {
                Log.e(TAG, "recreateAnalyticsSession", error);

                if(retryCount < 2) {
                    recreateAnalyticsSession(authKey, eventName, metaData, bookId, listener, retryCount + 1);
                }
            }
        });
    }

    /**
     * Returns "" for a null bookId, which postAnalyticEvent treats as no metadata; otherwise
     * AnalyticsParser builds the string from the book id.
     */
    private String getMetaData(Long bookId) {
        String metaData = "";
        if(bookId != null) {
            metaData = parser.createAnalyticsMetadataFromBookId(bookId);
        }

        return metaData;
    }
}
