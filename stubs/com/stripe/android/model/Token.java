// Stand-in for the old Stripe Android SDK's Token model (billing service, not available here).
package com.stripe.android.model;

import java.io.Serializable;

public class Token implements Serializable {

    private String mId;

    public String getId() {
        return mId;
    }
}
