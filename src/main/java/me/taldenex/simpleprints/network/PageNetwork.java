/*
 * Fetches one page of a book from the server and hands the parsed Page, or the Volley error, to
 * the caller's listener. The request goes onto the shared SimplePrintsVolley queue. The response
 * body is turned into a Page by the registered PageParser inside the success callback, so both
 * outcomes reach the listener asynchronously.
 */
package me.taldenex.simpleprints.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.listener.OnGetPageListener;
import me.taldenex.simpleprints.network.volley.SPStringRequest;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.parser.PageParser;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class PageNetwork extends BaseNetwork {
    public static final String TAG = PageNetwork.class.getSimpleName();

    /**
     * Send server request to get page detail
     * @param authKey   The member's auth key
     * @param pagePk    The page's primary key
     * @param bookPk    The book's primary key
     * @param listener  Receives the parsed page or the error
     */
    public void fetchPageDetailFromServer(String authKey, String pagePk, long bookPk,
                                           final OnGetPageListener listener) {
        SimplePrintsVolley simplePrintsVolley = (SimplePrintsVolley) ServiceRegistry.getService(SimplePrintsVolley.TAG);

        // For bookPk 12 and pagePk "34" this gives host + "/v4/books/12/posts/34".
        String url = getHostName() + "/v4/books/" + bookPk + "/posts/" + pagePk;

        HashMap<String, String> params = new HashMap<>();
        params.put("auth_key", authKey);
        // The auth key goes out as the auth_key parameter, merged into the URL by getUrlWithParams
        // before the request is built.
        url = getUrlWithParams(url, params);

        SPStringRequest request = new SPStringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                PageParser pageParser = (PageParser) ServiceRegistry.getService(PageParser.TAG);
                // The parser's result is passed on unchecked, so the listener gets whatever the
                // parser returns.
                Page page = pageParser.parse(response);

                listener.onSuccess(page);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailed(error);
            }
        }) {
            // leave blank intentionally
        };

        simplePrintsVolley.addToRequestQueue(request);
    }
}
