package me.taldenex.simpleprints.network;

import android.net.Uri;

import java.util.Map;

import me.taldenex.simpleprints.util.ServerUtil;

/**
 * URL building shared by the network classes. Hosts come from ServerUtil, without a trailing
 * slash, so paths are appended as "/v4/...".
 */
public class BaseNetwork {

    protected String getHostName() {
        return ServerUtil.getInstance().getServerLink();
    }

    /**
     * path must start with "/". For example, "/books/" gives host + "/v4/books/".
     */
    protected String getV4Url(String path) {
        return getHostName() + "/v4" + path;
    }

    protected String getEventServer() {
        return ServerUtil.getInstance().getEventServerLink();
    }

    /**
     * Appends the params as a URL-encoded query string in the map's iteration order. A null or
     * empty map returns url unchanged; a null value is sent as "null".
     */
    protected String getUrlWithParams(String url, Map<String, String> params) {
        if (params != null) {
            String separator = "?";
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url += separator + Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue());
                separator = "&";
            }
        }
        return url;
    }
}
