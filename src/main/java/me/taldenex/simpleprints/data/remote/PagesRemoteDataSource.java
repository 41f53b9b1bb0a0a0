/*
 * A singleton page source whose one network action, removePage, asks the BookNetwork service from
 * ServiceRegistry to delete a page on the server. The Context given to the first getInstance call
 * is kept for the singleton's lifetime, and later calls ignore their argument.
 */
package me.taldenex.simpleprints.data.remote;

import android.content.Context;

import me.taldenex.simpleprints.data.source.PagesDataSource;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.listener.OnDeletePageListener;
import me.taldenex.simpleprints.network.BookNetwork;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class PagesRemoteDataSource implements PagesDataSource {
    private static final String TAG = PagesRemoteDataSource.class.getSimpleName();

    private static PagesRemoteDataSource INSTANCE;

    private Context context;

    public static PagesRemoteDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PagesRemoteDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private PagesRemoteDataSource(Context context) {
        this.context = context;
    }

    @Override
    public void removePage(String authKey, Page pageToRemove) {
        // BookNetwork is looked up on each call rather than at construction, so whichever service
        // is registered at call time is used.
        BookNetwork bookNetwork = (BookNetwork) ServiceRegistry.getService(BookNetwork.TAG);
        // The request is handed to the network layer and removePage returns at once. The callbacks
        // below do nothing, so the caller receives no success or failure signal.
        bookNetwork.deletePage(authKey, pageToRemove, new OnDeletePageListener() {
            @Override
            public void onSuccess(Boolean result) {

            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }
}
