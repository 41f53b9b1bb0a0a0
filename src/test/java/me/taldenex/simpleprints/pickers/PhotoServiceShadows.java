package me.taldenex.simpleprints.pickers;

import android.accounts.Account;
import android.accounts.AccountManager;


import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import me.taldenex.simpleprints.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The phone's Google account for the photo services, for every test (robolectric.properties, so
 * that all tests share one sandbox).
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
}
