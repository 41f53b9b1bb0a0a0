// Stand-in for the Stripe Android SDK's CustomerSource model (billing service, not available here).
package com.stripe.android.model;

public class CustomerSource {

    private final Source mSource;

    CustomerSource(Source source) {
        mSource = source;
    }

    public String getId() {
        return mSource.getId();
    }

    /** The source's JSON text. */
    @Override
    public String toString() {
        return mSource.toString();
    }
}
