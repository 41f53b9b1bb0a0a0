package me.taldenex.simpleprints.data.source;

import me.taldenex.simpleprints.listener.OnCreateOrderListener;
import me.taldenex.simpleprints.listener.OnGetCartRevisionListener;
import me.taldenex.simpleprints.listener.OnGetPriceDetailOfOrderListener;
import me.taldenex.simpleprints.listener.OnGetTaskListener;
import me.taldenex.simpleprints.listener.OnSaveCartListener;

import org.json.JSONObject;

/**
 * Every call reports through its listener and returns nothing. Cart calls take a cart id, order
 * calls a job id.
 */
public interface OrdersDataSource {
    /**
     * Takes a host, as saveItemsToCart does; retrieveTheLatestCartRevision does not.
     */
    void clearCart(String host, String cartId, OnGetCartRevisionListener listener);

    void retrieveTheLatestCartRevision(String cartId, OnGetCartRevisionListener listener);

    void saveItemsToCart(String host, final String cartId, JSONObject items,
            final OnSaveCartListener listener);

    void getPrice(String jobId, JSONObject order, OnGetPriceDetailOfOrderListener listener);

    void createOrder(String jobId, JSONObject order, OnCreateOrderListener listener);

    void getTaskResult(String jobId, String taskId, OnGetTaskListener listener);
}
