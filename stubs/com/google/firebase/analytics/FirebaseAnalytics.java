// Stand-in for Firebase Analytics (outside service, not available here): events are only logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

    public static class Event {
        public static final String LOGIN = "login";
        public static final String PURCHASE = "purchase";
        public static final String SIGN_UP = "sign_up";
    }

    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String METHOD = "method";
        public static final String SHIPPING = "shipping";
        public static final String TAX = "tax";
        public static final String VALUE = "value";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return sInstance;
    }

    /**
     * Nothing is queued or uploaded and the event name is not checked, unlike Firebase Analytics,
     * which validates and sends events.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent: " + name + " " + params);
    }

    public void setUserId(String id) {
        Log.d(TAG, "setUserId: " + id);
    }
}
