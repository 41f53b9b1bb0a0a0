/*
 * Sends the account requests (password reset, email sign-in, Facebook sign-in, Google sign-in and
 * sign-up) to the v4 members endpoints and reports each outcome through a listener. Each public
 * method follows the same path. It builds a signature from the request fields, puts api_key and
 * api_sig into the query string, and sends the fields as a UTF-8 JSON POST body through the shared
 * Volley queue. A successful reply is parsed by AccountParser into a message or an Account. An
 * error reply that has a body is first rewritten into a VolleyError carrying the server's message.
 * Every method returns at once, and the result arrives later through the listener.
 */
package me.taldenex.simpleprints.network;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.listener.OnResetPasswordListener;
import me.taldenex.simpleprints.listener.OnSignInListener;
import me.taldenex.simpleprints.listener.OnSignUpListener;
import me.taldenex.simpleprints.network.volley.SPStringRequest;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.parser.AccountParser;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.FileUtil;
import me.taldenex.simpleprints.util.ServerUtil;

import org.json.JSONObject;

public class AccountNetwork extends BaseNetwork {
    public static final String TAG = "AccountNetwork";

    /**
     * Both services are looked up once, in the field initializers, when this object is built, so a
     * service registered after construction is not seen here.
     */
    private SimplePrintsVolley volley = (SimplePrintsVolley) ServiceRegistry.getService(SimplePrintsVolley.TAG);
    private AccountParser parser = (AccountParser) ServiceRegistry.getService(AccountParser.TAG);

    public void resetPassword(final String email, final OnResetPasswordListener listener) {
        // The signature covers the same values the JSON body carries (see
        // generateSignatureOfResetPassword). The email is not sent in the query string, only
        // folded into api_sig.
        String signature = generateSignatureOfResetPassword(email);
        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("api_key", ServerUtil.getInstance().getApiKey());
        parameters.put("api_sig", signature);

        // getV4Url and getUrlWithParams come from BaseNetwork; the second appends the api_key and
        // api_sig pairs as query parameters.
        String baseUrl = getV4Url( "/members/reset_password/" );
        String url = getUrlWithParams(baseUrl, parameters);

        Response.Listener<String> rListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Any exception from parsing is sent to onFailed in place of onSuccess, so
                    // this callback reports exactly one of the two.
                    String message = parser.getMessageOfResetPassword(response);
                    listener.onSuccess(message);
                } catch (Exception e) {
                    listener.onFailed(e);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and error statuses arrive here after parseNetworkError below
                // has had the chance to replace the error.
                listener.onFailed(error);
            }
        };

        // An anonymous subclass lets getBody and parseNetworkError read the method's final
        // parameters, such as email, when Volley asks for them.
        SPStringRequest request = new SPStringRequest(Request.Method.POST, url, rListener, errorListener) {
            @Override
            public byte[] getBody() {
                try {
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put("email", email);

                    // getBytes with a charset name declares UnsupportedEncodingException, which is
                    // one reason the body is built inside try.
                    return jsonRequest.toString().getBytes("utf-8");
                } catch (Exception e) {
                    Log.e(TAG, "resetPassword", e);
                }

                // Reached only when building or encoding the JSON threw; the request then goes out
                // with a null body.
                return null;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // The error is replaced only when the server sent a response body. Timeouts and
                // connection failures have no networkResponse and pass through unchanged. The new
                // VolleyError has no networkResponse, so the listener gets the server message but
                // not the status code.
                if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    // new String(byte[]) decodes with the platform default charset, not the UTF-8
                    // used for the request body.
                    String jsonError = new String(volleyError.networkResponse.data);
                    // Reset errors are read with the same parser method as the success reply; the
                    // other requests in this class use getErrorMessage.
                    String message = parser.getMessageOfResetPassword(jsonError);
                    volleyError = new VolleyError(message);
                }

                return volleyError;
            }
        };

        volley.addToRequestQueue(request);
    }

    public void signIn(final String email, final String password, final OnSignInListener listener) {
        String signature = generateSignatureOfSignIn(email, password);
        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("api_key", ServerUtil.getInstance().getApiKey());
        parameters.put("api_sig", signature);

        String baseUrl = getV4Url( "/members/login/" );
        String url = getUrlWithParams(baseUrl, parameters);

        Response.Listener<String> rListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply is parsed into a full Account. A malformed reply throws and is
                    // turned into onFailed.
                    Account account = parser.parse(response);
                    listener.onSuccess(account);
                } catch (Exception e) {
                    // This is the only success listener here that logs a parse failure before
                    // reporting it.
                    Log.e(TAG, "signIn", e);
                    listener.onFailed(e);
                }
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
                    jsonRequest.put("email", email);
                    jsonRequest.put("password", password);

                    return jsonRequest.toString().getBytes("utf-8");
                } catch (Exception e) {
                    Log.e(TAG, "signIn", e);
                }

                return null;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    String jsonError = new String(volleyError.networkResponse.data);
                    String message = parser.getErrorMessage(jsonError);
                    volleyError = new VolleyError(message);
                }

                return volleyError;
            }
        };

        volley.addToRequestQueue(request);
    }

    public void signInWithFacebook(final String name, final String email, final String facebookId, final String accessToken, final OnSignInListener listener) {
        String signature;

        // An empty or null email selects the signature variant without the email segment. This
        // matches getBody below, which omits the "email" key under the same TextUtils.isEmpty
        // test, so the signed fields and the sent fields agree.
        if(TextUtils.isEmpty(email)) {
            signature = generateSignatureOfSignInWithFacebookNoEmail(name, facebookId, accessToken);
        } else {
            signature = generateSignatureOfSignInWithFacebook(name, email, facebookId, accessToken);
        }

        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("api_key", ServerUtil.getInstance().getApiKey());
        parameters.put("api_sig", signature);

        // Facebook, Google and email sign-in all post to the same login path and differ only in
        // the body fields and signature.
        String baseUrl = getV4Url( "/members/login/" );
        String url = getUrlWithParams(baseUrl, parameters);

        Response.Listener<String> rListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Account account = parser.parse(response);
                    listener.onSuccess(account);
                } catch (Exception e) {
                    listener.onFailed(e);
                }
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
                    if(!TextUtils.isEmpty(email)) {
                        jsonRequest.put("email", email);
                    }

                    jsonRequest.put("name", name);
                    jsonRequest.put("facebook_id", facebookId);
                    jsonRequest.put("access_token", accessToken);

                    return jsonRequest.toString().getBytes("utf-8");
                } catch (Exception e) {
                    Log.e(TAG, "signInWithFacebook", e);
                }

                return null;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    String jsonError = new String(volleyError.networkResponse.data);
                    String message = parser.getErrorMessage(jsonError);
                    volleyError = new VolleyError(message);
                }

                return volleyError;
            }
        };

        volley.addToRequestQueue(request);

    }

    public void signInWithGoogle(final String name, final String email, final String googleIdToken, final OnSignInListener listener) {
        // Unlike the Facebook path, the Google signature always contains the "email=" segment. An
        // empty email gives "email=" followed directly by the next key, while getBody below leaves
        // the email key out.
        String signature = generateSignatureOfSignInWithGoogle(name, email, googleIdToken);

        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("api_key", ServerUtil.getInstance().getApiKey());
        parameters.put("api_sig", signature);

        String baseUrl = getV4Url( "/members/login/" );
        String url = getUrlWithParams(baseUrl, parameters);

        Response.Listener<String> rListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Account account = parser.parse(response);
                    listener.onSuccess(account);
                } catch (Exception e) {
                    listener.onFailed(e);
                }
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
                    if(!TextUtils.isEmpty(email)) {
                        jsonRequest.put("email", email);
                    }

                    jsonRequest.put("name", name);
                    jsonRequest.put("google_id_token", googleIdToken);

                    return jsonRequest.toString().getBytes("utf-8");
                } catch (Exception e) {
                    Log.e(TAG, "signInWithGoogle", e);
                }

                return null;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    String jsonError = new String(volleyError.networkResponse.data);
                    String message = parser.getErrorMessage(jsonError);
                    volleyError = new VolleyError(message);
                }

                return volleyError;
            }
        };

        volley.addToRequestQueue(request);
    }

    public void signUp(final String name, final String email, final String password, final OnSignUpListener listener) {
        // Arguments are passed as (email, password, name), which is the parameter order of
        // generateSignatureOfSignUp, not of this method.
        String signature = generateSignatureOfSignUp(email, password, name);

        HashMap<String,String> parameters = new HashMap<>();
        parameters.put("api_key", ServerUtil.getInstance().getApiKey());
        parameters.put("api_sig", signature);

        String baseUrl = getV4Url( "/members/signup/" );
        String url = getUrlWithParams(baseUrl, parameters);

        Response.Listener<String> rListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Account account = parser.parse(response);
                    listener.onSuccess(account);
                } catch (Exception e) {
                    listener.onFailed(e);
                }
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
                    // All three fields are sent only when email is non-empty. With an empty email
                    // the body is "{}", which matches the short signature that
                    // generateSignatureOfSignUp builds for that case.
                    if(!TextUtils.isEmpty(email)) {
                        jsonRequest.put("email", email);
                        jsonRequest.put("name", name);
                        jsonRequest.put("password", password);
                    }

                    return jsonRequest.toString().getBytes("utf-8");
                } catch (Exception e) {
                    Log.e(TAG, "signUp", e);
                }

                return null;
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                if(volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    String jsonError = new String(volleyError.networkResponse.data);
                    String message = parser.getErrorMessage(jsonError);
                    volleyError = new VolleyError(message);
                }

                return volleyError;
            }
        };

        volley.addToRequestQueue(request);
    }

    private String generateSignatureOfResetPassword(String email) {
        String serverUrlAddSignature = String.format("/v4/members/reset_password/api_key=%semail=%s%s",
                ServerUtil.getInstance().getApiKey(), email, ServerUtil.getInstance().getApiSecret());

        return FileUtil.digest(serverUrlAddSignature);
    }

    private String generateSignatureOfSignIn(String email, String password) {
        String serverUrlAddSignature = String.format("/v4/members/login/api_key=%semail=%spassword=%s%s",
                ServerUtil.getInstance().getApiKey(), email, password, ServerUtil.getInstance().getApiSecret());

        return FileUtil.digest(serverUrlAddSignature);
    }

    private String generateSignatureOfSignInWithFacebook(String name, String email, String facebookId, String accessToken) {
        // access_token sorts before api_key, so the token is the first format argument here, ahead
        // of the API key.
        String serverUrlAddSignature = String.format("/v4/members/login/access_token=%sapi_key=%semail=%sfacebook_id=%sname=%s%s",
                accessToken, ServerUtil.getInstance().getApiKey(), email, facebookId, name, ServerUtil.getInstance().getApiSecret());

        return FileUtil.digest(serverUrlAddSignature);
    }

    private String generateSignatureOfSignInWithGoogle(String name, String email, String googleIdToken) {
        String serverUrlAddSignature = String.format("/v4/members/login/api_key=%semail=%sgoogle_id_token=%sname=%s%s",
                ServerUtil.getInstance().getApiKey(), email, googleIdToken, name, ServerUtil.getInstance().getApiSecret());

        return FileUtil.digest(serverUrlAddSignature);
    }

    private String generateSignatureOfSignInWithFacebookNoEmail(String name, String facebookId, String accessToken) {
        // This is the same order as the email variant with the email segment removed; it is chosen
        // when the caller passes an empty or null email.
        String serverUrlAddSignature = String.format("/v4/members/login/access_token=%sapi_key=%sfacebook_id=%sname=%s%s",
                accessToken, ServerUtil.getInstance().getApiKey(), facebookId, name, ServerUtil.getInstance().getApiSecret());

        return FileUtil.digest(serverUrlAddSignature);
    }

    private String generateSignatureOfSignUp(String email, String password, String name) {
        String serverUrlAddSignature;

        // With an empty email only the api key and secret are signed, matching the empty JSON body
        // that signUp sends in that case.
        if(TextUtils.isEmpty(email)) {
            serverUrlAddSignature = String.format("/v4/members/signup/api_key=%s%s",
                    ServerUtil.getInstance().getApiKey(), ServerUtil.getInstance().getApiSecret());
        } else {
            // The keys are in alphabetical order here (email, name, password), which differs from
            // the order of this method's arguments.
            serverUrlAddSignature = String.format("/v4/members/signup/api_key=%semail=%sname=%spassword=%s%s",
                    ServerUtil.getInstance().getApiKey(),
                    email,
                    name,
                    password,
                    ServerUtil.getInstance().getApiSecret());
        }

        return FileUtil.digest(serverUrlAddSignature);
    }
}
