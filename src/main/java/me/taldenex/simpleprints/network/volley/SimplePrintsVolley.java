package me.taldenex.simpleprints.network.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.lang.ref.WeakReference;

/**
 * Holds one Volley RequestQueue behind a weakly held shared instance.
 */
public class SimplePrintsVolley {

    public static final String TAG = SimplePrintsVolley.class.getSimpleName();

    /**
     * A weak reference, so the shared instance lasts only while some caller keeps a strong
     * reference to it.
     */
    private static WeakReference<SimplePrintsVolley> INSTANCE;

    private RequestQueue requestQueue;

    /**
     * Once the previous instance has been collected, this builds a new one with a fresh
     * RequestQueue.
     */
    public static SimplePrintsVolley getInstance(Context context) {
        if(INSTANCE == null || INSTANCE.get() == null) {
            INSTANCE = new WeakReference<>(new SimplePrintsVolley(context));
        }

        return INSTANCE.get();
    }

    /**
     * Each instance owns its own queue, so an instance built directly does not share the
     * getInstance queue.
     */
    public SimplePrintsVolley(Context context) {
        this.requestQueue = Volley.newRequestQueue(context);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        this.requestQueue.add(request);
    }
}
