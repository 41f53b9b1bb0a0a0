/*
 * Wraps the analytics network service so callers can open and close an analytics session and post
 * named events, with or without extra properties. The network object is fetched once from
 * ServiceRegistry in the constructor and shared by all four methods. Each call passes an anonymous
 * listener. Only a successful session creation changes app state, by storing the returned id in
 * the Session singleton; other results and every failure are just logged and not passed back to
 * the caller.
 */
package me.taldenex.simpleprints.business;

import android.util.Log;

import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Session;
import me.taldenex.simpleprints.listener.OnCloseAnalyticsSessionListener;
import me.taldenex.simpleprints.listener.OnCreateAnalyticEventsListener;
import me.taldenex.simpleprints.listener.OnCreateAnalyticsSessionListener;
import me.taldenex.simpleprints.network.AnalyticNetwork;
import me.taldenex.simpleprints.registry.ServiceRegistry;

/**
 * This class sends analytic sessions and events through the analytics network
 */
public class AnalyticsBusiness {
    public static final String TAG = AnalyticsBusiness.class.getSimpleName();


    // network analytics class
    private AnalyticNetwork network;

    public AnalyticsBusiness() {
        // get network service class
        network = (AnalyticNetwork) ServiceRegistry.getService(AnalyticNetwork.TAG);
    }

    /**
     * Creates an analytics session and stores its id in the session.
     */
    public void createAnalyticsSession(Account account, String appVersion) {
        // The account must be non-null, since its auth key is read before the request is made.
        network.createAnalyticsSession(account.getAuthKey(), new OnCreateAnalyticsSessionListener() {
            @Override
            public void onSuccess(String s) {
                Session.getInstance().setAnalyticsSessionId(s);
            }

            @Override
            public void onFailed(Throwable error) {
                Log.e(TAG, "createAnalyticsSession", error);
            }
        });
    }

    /**
     * Closes the analytics session
     */
    public void closeAnalyticsSession(Account account) {
        // Unlike the other calls, this hands the whole account object to the network rather than
        // just its auth key.
        network.closeAnalyticsSession(account, new OnCloseAnalyticsSessionListener() {
            @Override
            public void onSuccess(Boolean success) {
                Log.i(TAG, "closeAnalyticsSession: " + success);
            }

            @Override
            public void onFailed(Throwable error) {
                Log.e(TAG, "closeAnalyticsSession", error);
            }
        });
    }

    /**
     * Simple analytic event to create with no meta data
     */
    public void createAnalyticEvent(Account account, final String analyticEventName, Long bookPk) {
        // Sent off to network endpoint
        network.postAnalyticEvent(account.getAuthKey(), analyticEventName, bookPk, new OnCreateAnalyticEventsListener() {
            @Override
            public void onSuccess(String s) {
                // The listener captures the event name for its log lines, which is why the
                // parameter is final.
                Log.i(TAG, "Created " + analyticEventName + " analytic event.");
            }

            @Override
            public void onFailed(Throwable error) {
                error.printStackTrace();
                // A failure prints the stack trace and is also logged; nothing is retried or
                // reported to the caller.
                Log.e(TAG, "Error creating " + analyticEventName + " analytic event.", error);
            }
        });
    }

    /**
     * Advanced analytic event creation when we have meta data to send as well
     */
    public void createAnalyticEventWithMetaData(Account account, final String analyticEventName, String extraProperties, Long bookPk) {
        // Sent off to network endpoint
        network.postAnalyticEventWithMetaData(account.getAuthKey(), analyticEventName, bookPk, extraProperties, new OnCreateAnalyticEventsListener() {
            @Override
            public void onSuccess(String status) {
                Log.i(TAG, "Created " + analyticEventName + " analytic event.");
            }

            @Override
            public void onFailed(Throwable error) {
                error.printStackTrace();
                Log.e(TAG, "Error creating " + analyticEventName + " analytic event.", error);
            }
        });
    }
}
