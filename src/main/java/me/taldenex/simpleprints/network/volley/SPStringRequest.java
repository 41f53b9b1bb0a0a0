package me.taldenex.simpleprints.network.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import me.taldenex.simpleprints.util.ApplicationUtil;

/**
 * StringRequest for the app's own API: sends the app's User-agent header and a JSON body.
 * Subclasses that need other headers override getHeaders.
 */
public class SPStringRequest extends StringRequest {

    public SPStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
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
}
