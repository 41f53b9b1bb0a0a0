// Stand-in for the Stripe Android SDK's EphemeralKeyProvider (billing service, not available here).
package com.stripe.android;

public interface EphemeralKeyProvider {

    void createEphemeralKey(String apiVersion, EphemeralKeyUpdateListener keyUpdateListener);
}
