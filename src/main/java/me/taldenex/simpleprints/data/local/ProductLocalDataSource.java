/*
 * Saves and lists Product rows through the ORMLite DAO of the shared DatabaseManager helper, as
 * one lazily created shared instance. Saving inserts or updates by id, and listing returns the
 * whole table. Errors in either method are caught and logged instead of being thrown.
 */
package me.taldenex.simpleprints.data.local;

import android.content.Context;
import android.util.Log;

import java.util.List;

import me.taldenex.simpleprints.data.source.AccountDataSource;
import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.Product;

public class ProductLocalDataSource {
    private static final String TAG = AccountDataSource.class.getSimpleName();

    private static ProductLocalDataSource INSTANCE = null;

    public static ProductLocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ProductLocalDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private Context context;

    private ProductLocalDataSource(Context context) {
        super();
        this.context = context;
    }


    public void saveProduct(Product product) {
        try {
            // createOrUpdate updates the existing row with the same id instead of adding a second
            // one.
            DatabaseManager.getInstance(context).getHelper().getProductDao().createOrUpdate(product);
        } catch (Exception e) {
            Log.e(TAG, "saveProduct", e);
        }
    }

    public List<Product> getProducts() {
        try {
            return DatabaseManager.getInstance(context).getHelper().getProductDao().queryForAll();
        } catch (Exception e) {
            Log.e(TAG, "getProducts", e);
        }
        // Reached only after an exception, so null means the query failed, while an empty list
        // means no products are stored.
        return null;
    }
}
