/*
 * Thin wrapper that looks up the PurchasedOrderDataSource in ServiceRegistry at construction and
 * forwards book-id queries for purchased orders to it, returning the data source's list unchanged.
 */
package me.taldenex.simpleprints.business;

import java.util.List;

import me.taldenex.simpleprints.database.datasource.PurchasedOrderDataSource;
import me.taldenex.simpleprints.database.table.PurchasedOrder;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class PurchasedOrderBusiness {

    public static final String TAG = "PurchasedOrderBusiness";

    private PurchasedOrderDataSource dataSource;

    public PurchasedOrderBusiness() {
        this.dataSource = (PurchasedOrderDataSource) ServiceRegistry.getService(PurchasedOrderDataSource.TAG);
    }

    public List<PurchasedOrder> getPurchasedOrdersOfBook(long bookId) {
        return dataSource.getOrdersOfBook(bookId);
    }

}
