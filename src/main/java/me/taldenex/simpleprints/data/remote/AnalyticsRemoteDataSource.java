/*
 * Each of the three calls is passed straight to the network object, which reports results to the
 * given listener. Nothing is cached or checked here. destroyInstance lets the next getInstance
 * build a new instance with a fresh registry lookup.
 */
package me.taldenex.simpleprints.data.remote;

import org.json.JSONArray;

import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.listener.OnCloseAnalyticsSessionListener;
import me.taldenex.simpleprints.listener.OnCreateAnalyticEventsListener;
import me.taldenex.simpleprints.listener.OnCreateAnalyticsSessionListener;
import me.taldenex.simpleprints.network.AnalyticNetwork;
import me.taldenex.simpleprints.registry.ServiceRegistry;

/**
 * Singleton that relays analytics sessions and event batches to AnalyticNetwork. The network is
 * looked up once, when the instance is built, so it must already be registered by then.
 */
public class AnalyticsRemoteDataSource {
    private static AnalyticsRemoteDataSource INSTANCE;

    private AnalyticNetwork network;

    public static AnalyticsRemoteDataSource getInstance() {
        // Only the first call, or the first call after destroyInstance, constructs the instance
        // and performs the registry lookup.
        if (INSTANCE == null) {
            INSTANCE = new AnalyticsRemoteDataSource();
        }

        return INSTANCE;
    }

    public static void destroyInstance() {
        // References already handed out keep their old network. Only later getInstance calls see
        // the new instance.
        INSTANCE = null;
    }

    private AnalyticsRemoteDataSource() {
        // The cast requires the object registered under AnalyticNetwork.TAG to be an
        // AnalyticNetwork; anything else throws ClassCastException.
        network = (AnalyticNetwork) ServiceRegistry.getService(AnalyticNetwork.TAG);
    }

    public void createAnalyticsSession(String authKey, OnCreateAnalyticsSessionListener listener) {
        network.createAnalyticsSession(authKey, listener);
    }

    public void closeAnalyticsSession(Account account, OnCloseAnalyticsSessionListener listener) {
        network.closeAnalyticsSession(account, listener);
    }

    /**
     * The event array is forwarded unchanged, so its contents and format are up to the caller.
     */
    public void postBatchAnalyticEvent(String authKey, JSONArray data, OnCreateAnalyticEventsListener listener) {
        network.postBatchAnalyticEvent(authKey, data, listener);
    }
}
