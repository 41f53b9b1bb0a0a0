// Stand-in for the Stripe Android SDK's Customer model (billing service, not available here).
// Holds at most one source, its default; a customer without one is unpaid.
package com.stripe.android.model;

public class Customer {

    private final CustomerSource mDefaultSource;

    public Customer(Source defaultSource) {
        mDefaultSource = defaultSource == null ? null : new CustomerSource(defaultSource);
    }

    public String getDefaultSource() {
        return mDefaultSource == null ? null : mDefaultSource.getId();
    }

    public CustomerSource getSourceById(String sourceId) {
        if (mDefaultSource != null && mDefaultSource.getId().equals(sourceId)) {
            return mDefaultSource;
        }
        return null;
    }
}
