// Stand-in for Firebase Crashlytics (outside service, not available here): reports are only logged.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
    }

    public void setUserId(String id) {
        Log.d(TAG, "setUserId: " + id);
    }

    /**
     * The setting is neither applied nor stored, unlike Crashlytics, which keeps it across app
     * launches.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.d(TAG, "setCrashlyticsCollectionEnabled: " + enabled);
    }
}
