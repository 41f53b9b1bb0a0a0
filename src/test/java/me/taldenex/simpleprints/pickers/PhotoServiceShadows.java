package me.taldenex.simpleprints.pickers;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.facebook.FacebookSdk;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import me.taldenex.simpleprints.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The photo services' sign-in and hosts on this machine, for every test (robolectric.properties, so
 * that all tests share one sandbox and the one local server).
 */
public final class PhotoServiceShadows {

    /**
     * The phone's Google account authenticator: when no token is cached for the account, it gets one
     * from the Google replacement, as the user's earlier consent lets it.
     */
    @Implements(AccountManager.class)
    public static class GoogleAccounts extends ShadowAccountManager {
        @Implementation
        @Override
        protected String blockingGetAuthToken(Account account, String type, boolean notify) {
            String token = super.blockingGetAuthToken(account, type, notify);
            if (token == null) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                            .getString(R.string.google_photos_link) + "/oauth2/token").openConnection();
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(("account=" + URLEncoder.encode(account.name, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                    }
                    token = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("access_token");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                setAuthToken(account, type, token);
            }
            return token;
        }
    }

    /**
     * The Facebook SDK's Graph connections go to the local replacement (the SDK builds its host as
     * https://graph.<domain>, which can't name it), and without the chunked streaming the SDK asks
     * for: the JDK's HttpURLConnection, the host's here, refuses it on a GET, which Android's takes.
     */
    @Implements(className = "com.facebook.GraphRequest")
    public static class GraphConnection {
        @Implementation
        protected static HttpURLConnection createConnection(URL url) throws IOException {
            URL local = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_link) + "/graph" + url.getFile());
            HttpURLConnection connection = (HttpURLConnection) local.openConnection();
            connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
            connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            return connection;
        }
    }
}
