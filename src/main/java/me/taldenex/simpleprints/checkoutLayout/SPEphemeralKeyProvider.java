/*
 * Supplies Stripe ephemeral keys: each request goes through the registered OrderNetwork with the
 * auth key given at construction, and the network call reports back through Stripe's update
 * listener.
 */
package me.taldenex.simpleprints.checkoutLayout;

import com.stripe.android.EphemeralKeyProvider;
import com.stripe.android.EphemeralKeyUpdateListener;

import me.taldenex.simpleprints.network.OrderNetwork;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class SPEphemeralKeyProvider implements EphemeralKeyProvider {
    
    private String authKey;

    public SPEphemeralKeyProvider(String authKey) {
        this.authKey = authKey;
    }

    @Override
    public void createEphemeralKey(String apiVersion, final EphemeralKeyUpdateListener keyUpdateListener) {
        OrderNetwork network = (OrderNetwork) ServiceRegistry.getService(OrderNetwork.TAG);

        // A fixed API version string is sent; the apiVersion passed in is not forwarded.
        network.createEphemeralKey(authKey, "2015-10-12", keyUpdateListener);
    }
}
