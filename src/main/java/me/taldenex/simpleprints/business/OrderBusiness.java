/*
 * Fetches the last order with the auth key from BaseBusiness and relays the result or error to the
 * caller's listener.
 */
package me.taldenex.simpleprints.business;

import me.taldenex.simpleprints.database.table.LastOrder;
import me.taldenex.simpleprints.listener.OnGetLastOrderListener;
import me.taldenex.simpleprints.network.OrderNetwork;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class OrderBusiness extends BaseBusiness {
    public static final String TAG = OrderBusiness.class.getSimpleName();

    private OrderNetwork network;

    /**
     * The network is resolved once here, so OrderNetwork must already be registered before this is
     * constructed.
     */
    public OrderBusiness() {
        this.network = (OrderNetwork) ServiceRegistry.
                getService(OrderNetwork.TAG);
    }

    public void getLastOrder(final OnGetLastOrderListener listener) {
        // The auth key is read on each call, not stored.
        network.getLastOrder(super.getAuthKey(), new OnGetLastOrderListener() {

            @Override
            public void onSuccess(LastOrder result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

}
