// Stand-in for the Stripe Android SDK's EphemeralKeyUpdateListener (billing service, not available here).
package com.stripe.android;

public interface EphemeralKeyUpdateListener {

    void onKeyUpdate(String rawKey);
}
