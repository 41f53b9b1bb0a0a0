package me.taldenex.simpleprints;

import com.facebook.GraphRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JDK's HttpURLConnection, which the app uses off-device, can't send a GET in the chunked
 * streaming mode the Facebook SDK sets on each Graph connection (Android's can): Graph connections
 * are made as the SDK makes them, less that mode. Set for all tests in robolectric.properties.
 */
@Implements(GraphRequest.class)
public class ShadowGraphRequest {
    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", "FBAndroidSDK");
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
