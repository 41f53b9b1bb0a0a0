// Stand-in for the Stripe Android SDK's PaymentConfiguration (billing service, not available here).
package com.stripe.android;

public class PaymentConfiguration {

    private static String sPublishableKey;

    public static void init(String publishableKey) {
        sPublishableKey = publishableKey;
    }
}
