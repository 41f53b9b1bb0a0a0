package me.taldenex.simpleprints.network;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Session;
import me.taldenex.simpleprints.listener.OnGetInstagramTokenListener;
import me.taldenex.simpleprints.listener.OnGetInternetImagesListener;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.parser.InstagramParser;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ServerUtil;

/**
 * Instagram calls: the OAuth code-for-token exchange and the member's media list. The host comes
 * from ServerUtil; the token used for media is the one kept in Session.
 */
public class InstagramNetwork {
    public static final String TAG = InstagramNetwork.class.getSimpleName();

    /**
     * Both services are looked up when the instance is created, so they must be registered first.
     */
    private SimplePrintsVolley volley = (SimplePrintsVolley) ServiceRegistry.getService(SimplePrintsVolley.TAG);
    private InstagramParser parser = (InstagramParser) ServiceRegistry.getService(InstagramParser.TAG);

    /**
     * Exchanges the code from the authorize redirect for an access token (form POST). The
     * redirect_uri must equal the one used in the authorize URL.
     */
    public void getToken(final String code, final OnGetInstagramTokenListener listener) {
        String url = ServerUtil.getInstance().getInstagramLink() + "/oauth/access_token";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> listener.onSuccess(parser.getToken(response)),
                error -> listener.onFailed(error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("client_id", "YOUR_INSTAGRAM_CLIENT_ID");
                params.put("client_secret", "YOUR_INSTAGRAM_CLIENT_SECRET");
                params.put("grant_type", "authorization_code");
                params.put("redirect_uri", "https://photobook-app.example/ig/authorize");
                params.put("code", code);
                return params;
            }
        };
        volley.addToRequestQueue(request);
    }

    /**
     * Follows paging.next until the last page and delivers all IMAGE items at once.
     */
    public void getImagesOfInstagram(final OnGetInternetImagesListener listener) {
        String url = ServerUtil.getInstance().getInstagramLink()
                + "/me/media?fields=id,media_type,media_url&access_token="
                + Uri.encode(Session.getInstance().getInstagramToken());
        getImagesOfPage(url, new ArrayList<>(), listener);
    }

    private void getImagesOfPage(String url, final List<LocalImage> images, final OnGetInternetImagesListener listener) {
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            List<LocalImage> pageImages = parser.getImages(response);
            if (pageImages == null) {
                listener.onFailed(new Exception("Unreadable Instagram media list"));
                return;
            }
            images.addAll(pageImages);
            String nextUrl = parser.getNextUrl(response);
            if (TextUtils.isEmpty(nextUrl)) {
                listener.onSuccess(images);
            } else {
                getImagesOfPage(nextUrl, images, listener);
            }
        }, error -> listener.onFailed(error));
        volley.addToRequestQueue(request);
    }
}
