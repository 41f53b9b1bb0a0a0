/*
 * Hands out a wrapper whose addToRequestQueue adds requests to a Volley RequestQueue. getInstance
 * returns the weakly cached wrapper while it is still reachable. Otherwise it builds a new wrapper
 * around the static SHARED_QUEUE, which is created from the first caller's context and then kept.
 */
package me.taldenex.simpleprints.network.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;

public class SimplePrintsVolley {

    public static final String TAG = SimplePrintsVolley.class.getSimpleName();

    private static WeakReference<SimplePrintsVolley> INSTANCE;

    private static RequestQueue SHARED_QUEUE;

    private RequestQueue requestQueue;

    /**
     * Once the previous instance has been collected, this builds a new one that reuses the
     * shared RequestQueue.
     */
    public static SimplePrintsVolley getInstance(Context context) {
        SimplePrintsVolley instance = INSTANCE == null ? null : INSTANCE.get();
        if(instance == null) {
            if(SHARED_QUEUE == null) {
                SHARED_QUEUE = Volley.newRequestQueue(context);
            }
            instance = new SimplePrintsVolley(SHARED_QUEUE);
            INSTANCE = new WeakReference<>(instance);
        }

        return instance;
    }

    private SimplePrintsVolley(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Unlike getInstance, this constructor builds its own separate queue instead of sharing
     * SHARED_QUEUE.
     */
    public SimplePrintsVolley(Context context) {
        this.requestQueue = Volley.newRequestQueue(context);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        this.requestQueue.add(request);
    }
}
