package me.taldenex.simpleprints.data.source;

import me.taldenex.simpleprints.listener.OnCreateOrderListener;
import me.taldenex.simpleprints.listener.OnGetCartRevisionListener;
import me.taldenex.simpleprints.listener.OnGetPriceDetailOfOrderListener;
import me.taldenex.simpleprints.listener.OnGetTaskListener;
import me.taldenex.simpleprints.listener.OnSaveCartListener;

import org.json.JSONObject;

/**
 * Every call reports through its listener and returns nothing. Every call takes the member's
 * auth key; clearCart and saveItemsToCart also take the cart revision.
 */
public interface OrdersDataSource {
    /**
     * Takes a revision, as saveItemsToCart does; retrieveTheLatestCartRevision does not.
     */
    void clearCart(String authKey, String revision, OnGetCartRevisionListener listener);

    void retrieveTheLatestCartRevision(String authKey, OnGetCartRevisionListener listener);

    void saveItemsToCart(String authKey, final String revision, JSONObject orderObject,
            final OnSaveCartListener listener);

    void getPrice(String authKey, JSONObject orderObject, OnGetPriceDetailOfOrderListener listener);

    void createOrder(String authKey, JSONObject orderObject, OnCreateOrderListener listener);

    void getTaskResult(String authKey, String taskId, OnGetTaskListener listener);
}
