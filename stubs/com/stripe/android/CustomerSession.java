// Stand-in for the Stripe Android SDK's CustomerSession (billing service, not available here).
// It answers unpaid: the customer has no payment source unless a test calls setDefaultSourceForTest.
// As the SDK does, it asks the app's key provider for an ephemeral key before it answers.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Customer;
import com.stripe.android.model.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSession {

    private static CustomerSession sInstance;
    private static Source sDefaultSource;

    private static final String API_VERSION = "2017-06-05";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final EphemeralKeyProvider mKeyProvider;

    private CustomerSession(EphemeralKeyProvider keyProvider) {
        mKeyProvider = keyProvider;
    }

    public interface CustomerRetrievalListener {
        void onCustomerRetrieved(Customer customer);

        void onError(int errorCode, String errorMessage);
    }

    public interface SourceRetrievalListener {
        void onSourceRetrieved(Source source);

        void onError(int errorCode, String errorMessage);
    }

    /** Test hook: gives the customer this source (JSON text) as its default; null makes it unpaid. */
    public static void setDefaultSourceForTest(String sourceJson) {
        sDefaultSource = sourceJson == null ? null : Source.fromString(sourceJson);
    }

    public static void initCustomerSession(EphemeralKeyProvider keyProvider) {
        sInstance = new CustomerSession(keyProvider);
    }

    public static CustomerSession getInstance() {
        return sInstance;
    }

    public static void endCustomerSession() {
        sInstance = null;
    }

    /** Answers once the key provider gives a key: an error when the key has no secret. */
    public void retrieveCurrentCustomer(final CustomerRetrievalListener listener) {
        mKeyProvider.createEphemeralKey(API_VERSION, new EphemeralKeyUpdateListener() {
            @Override
            public void onKeyUpdate(final String rawKey) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String secret;
                        try {
                            secret = new JSONObject(rawKey).optString("secret");
                        } catch (JSONException e) {
                            secret = "";
                        }
                        if (secret.isEmpty()) {
                            listener.onError(401, "Invalid ephemeral key.");
                        } else {
                            listener.onCustomerRetrieved(new Customer(sDefaultSource));
                        }
                    }
                });
            }
        });
    }

    public void deleteCustomerSource(Context context, final String sourceId, final SourceRetrievalListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Source source = sDefaultSource;
                if (source != null && source.getId().equals(sourceId)) {
                    sDefaultSource = null;
                    listener.onSourceRetrieved(source);
                } else {
                    listener.onError(404, "No such source: " + sourceId);
                }
            }
        });
    }
}
