// Stand-in for Firebase Remote Config (outside service, not available here). A fetch always
// succeeds and activates the values set with setConfigValues by the start program or a test.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig sInstance = new FirebaseRemoteConfig();
    private static final Map<String, String> sConfigValues = new HashMap<>();

    private final Map<String, String> mActiveValues = new HashMap<>();

    /** Sets the values the stand-in server holds; they take effect on the next fetchAndActivate. */
    public static void setConfigValues(Map<String, String> values) {
        sConfigValues.clear();
        sConfigValues.putAll(values);
    }

    public static FirebaseRemoteConfig getInstance() {
        return sInstance;
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        mActiveValues.clear();
        mActiveValues.putAll(sConfigValues);
        source.setResult(true);
        return source.getTask();
    }

    /** Returns the activated value, or "" when the key has none. */
    public String getString(String key) {
        String value = mActiveValues.get(key);
        return value == null ? "" : value;
    }
}
