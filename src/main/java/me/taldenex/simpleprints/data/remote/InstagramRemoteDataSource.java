/*
 * A singleton that exchanges a code for an access token. It delegates to the InstagramNetwork
 * service from ServiceRegistry and relays the token or the failure to the caller's listener
 * unchanged.
 */
package me.taldenex.simpleprints.data.remote;

import me.taldenex.simpleprints.listener.OnGetInstagramTokenListener;
import me.taldenex.simpleprints.network.InstagramNetwork;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class InstagramRemoteDataSource {
    private static final String TAG = InstagramRemoteDataSource.class.getSimpleName();

    private InstagramNetwork network;
    private static InstagramRemoteDataSource INSTANCE;

    public static InstagramRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new InstagramRemoteDataSource();
        }

        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private InstagramRemoteDataSource() {
        // Looked up once. A different registered network is used only after destroyInstance and a
        // new getInstance.
        network = (InstagramNetwork) ServiceRegistry.getService(InstagramNetwork.TAG);
    }

    public void getToken(String code, final OnGetInstagramTokenListener listener) {
        // The wrapper passes the token or the throwable through as it arrives.
        network.getToken(code, new OnGetInstagramTokenListener() {
            @Override
            public void onSuccess(String accessToken) {
                listener.onSuccess(accessToken);
            }

            @Override
            public void onFailed(Throwable throwable) {
                listener.onFailed(throwable);
            }
        });
    }
}
