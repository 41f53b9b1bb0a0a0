// Stand-in for the Stripe Android SDK's CustomerSession (billing service, not available here).
// It answers unpaid: the customer has no payment source unless a test calls setDefaultSourceForTest.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Customer;
import com.stripe.android.model.Source;

public class CustomerSession {

    private static CustomerSession sInstance;
    private static Source sDefaultSource;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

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
        sInstance = new CustomerSession();
    }

    public static CustomerSession getInstance() {
        return sInstance;
    }

    public static void endCustomerSession() {
        sInstance = null;
    }

    public void retrieveCurrentCustomer(final CustomerRetrievalListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCustomerRetrieved(new Customer(sDefaultSource));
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
