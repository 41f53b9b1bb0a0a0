// Stand-in for the old Stripe Android SDK's TokenCallback (billing service, not available here).
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {

    void onError(Exception error);

    void onSuccess(Token token);
}
