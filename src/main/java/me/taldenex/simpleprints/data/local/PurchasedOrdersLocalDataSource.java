/*
 * Stores purchased orders through the database purchased-order service, which is fetched from the
 * service registry on each call; the class is kept as one lazily created shared instance. Orders
 * can be saved, fetched by primary key, or all removed for one book id. The registry service must
 * be registered before any call.
 */
package me.taldenex.simpleprints.data.local;

import android.content.Context;

import me.taldenex.simpleprints.database.datasource.PurchasedOrderDataSource;
import me.taldenex.simpleprints.database.table.PurchasedOrder;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class PurchasedOrdersLocalDataSource {
    private static final String TAG = PurchasedOrdersLocalDataSource.class.getSimpleName();

    private static PurchasedOrdersLocalDataSource INSTANCE = null;

    public static PurchasedOrdersLocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PurchasedOrdersLocalDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private Context context;

    private PurchasedOrdersLocalDataSource(Context context) {
        super();
        this.context = context;
    }

    /**
     * Removes every purchased order for the given book id in a single call to the database
     * service.
     */
    public void deleteAllPurchasedOrdersOfBook(long bookId) {
        ((PurchasedOrderDataSource) ServiceRegistry.getService(PurchasedOrderDataSource.TAG)).deleteAllPurchasedOrdersOfBook(bookId);
    }

    public PurchasedOrder getOrderByPk(long pk) {
        return ((PurchasedOrderDataSource) ServiceRegistry.getService(PurchasedOrderDataSource.TAG)).getOrderByPk(pk);
    }

    /**
     * One entry point for both new and existing orders; the database service decides whether a row
     * is inserted or updated.
     */
    public void createOrUpdatePurchasedOrder(PurchasedOrder purchasedOrder) {
        ((PurchasedOrderDataSource) ServiceRegistry.getService(PurchasedOrderDataSource.TAG)).createOrUpdatePurchasedOrder(purchasedOrder);
    }
}
