// Stand-in for the old Stripe Android SDK's Stripe client (billing service, not available here).
// Card tokens cannot be created: createToken always reports an error.
package com.stripe.android;

import com.stripe.android.model.Card;

public class Stripe {

    public void createToken(Card card, String publishableKey, TokenCallback callback) {
        callback.onError(new Exception("Card payments are not available."));
    }
}
