/*
 * Shared URL helpers for the remote data sources. Host addresses are read from the ServerUtil
 * singleton on every call, and query strings are built by appending to a base URL.
 */
package me.taldenex.simpleprints.data.remote;

import java.util.Iterator;
import java.util.Map;

import me.taldenex.simpleprints.util.ServerUtil;

public class BaseRemoteDataSource {
    protected String getUrlWithParams(String url, Map<String, String> paramsMap) {
        // method 'get' - URL with parameters.
        if (paramsMap != null && !paramsMap.isEmpty()) {
            // Keys and values are inserted as they are, in the map's iteration order. For example,
            // {a=1, b=2} on "/x" gives "/x?a=1&b=2", and a null or empty map returns the URL
            // unchanged.
            url += "?";
            Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                url += entry.getKey() + "=" + entry.getValue();
                if (iterator.hasNext()) {
                    url += "&";
                }
            }
        }
        return url;
    }

    protected String getHostName() {
        return ServerUtil.getInstance().getServerLink();
    }

    protected String getNextApiVersionUrl(String path) {
        // For "/checkout" this gives host + "/next/checkout/". The path needs its own leading
        // slash.
        return getHostName() + "/next" + path + "/";
    }

    protected String getEventServer() {
        return ServerUtil.getInstance().getEventServerLink();
    }
}
