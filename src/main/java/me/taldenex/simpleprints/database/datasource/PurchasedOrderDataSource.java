/*
 * Persists purchased orders, linked to a book through the book_pk column, using the
 * purchased-order DAO. The context is held in a static field, so it is shared by every instance,
 * and each construction replaces it for all of them. Methods log failures under TAG and return
 * null, or nothing for the void ones.
 */
package me.taldenex.simpleprints.database.datasource;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.List;

import me.taldenex.simpleprints.database.DatabaseHelper;
import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.PurchasedOrder;

public class PurchasedOrderDataSource extends BaseDataSource {
    public static final String TAG = PurchasedOrderDataSource.class.getSimpleName();
    private static Context context;

    public PurchasedOrderDataSource(Context context) {
        PurchasedOrderDataSource.context = context;
    }

    /**
     * createOrUpdate inserts when no row has the object's id and otherwise updates that row, so
     * saving the same order twice does not duplicate it. Errors are logged and swallowed, and the
     * caller gets no signal.
     */
    public void createOrUpdatePurchasedOrder(PurchasedOrder purchasedOrder) {
        try {
            DatabaseManager.getInstance(context).getHelper().getPurchasedOrderDao().createOrUpdate(purchasedOrder);
        } catch (Exception e) {
            Log.e(TAG, "createPurchasedOrder", e);
        }
    }

    /**
     * Targets every order whose book_pk equals bookPk; the key is the book's pk, not its local id.
     * No result reaches the caller.
     */
    public void deleteAllPurchasedOrdersOfBook(long bookPk) {
        try {
            DeleteBuilder<PurchasedOrder, Integer> deleteBuilder = DatabaseManager.getInstance(context).getHelper().
                    getPurchasedOrderDao().deleteBuilder();
            deleteBuilder.where().eq("book_pk", bookPk);

            DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .delete((PreparedDelete<Page>) (PreparedDelete) deleteBuilder.prepare());

        } catch (Exception e) {
            Log.e(TAG, "deleteAllPurchasedOrdersOfBook", e);
        }
    }

    /**
     * Builds the where clause inline and returns the first match on pk, or null when none exists
     * or the query throws.
     */
    public PurchasedOrder getOrderByPk(long pk) {
        try {
            DatabaseHelper helper = DatabaseManager.getInstance(context).getHelper();
            PreparedQuery<PurchasedOrder> preparedQuery = helper.getPurchasedOrderDao()
                    .queryBuilder()
                    .where()
                    .eq("pk", pk)
                    .prepare();
            return helper.getPurchasedOrderDao().queryForFirst(preparedQuery);
        } catch (Exception e) {
            Log.e(TAG, "getOrderByPk", e);
        }
        return null;
    }

    /**
     * queryForEq returns all orders for the book, or an empty list when there are none; null comes
     * back only after an exception.
     */
    public List<PurchasedOrder> getOrdersOfBook(long bookPk) {
        try {
            return DatabaseManager.getInstance(context).getHelper().getPurchasedOrderDao().queryForEq
                    ("book_pk", bookPk);
        } catch (Exception e) {
            Log.e(TAG, "getOrdersOfBook", e);
        }
        return null;
    }
}
