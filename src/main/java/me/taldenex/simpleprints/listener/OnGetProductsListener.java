/*
 * Delivers the list of Product records, or a failure through onFailed.
 */
package me.taldenex.simpleprints.listener;

import java.util.List;

import me.taldenex.simpleprints.database.table.Product;

public interface OnGetProductsListener extends GenericListener<List<Product>> {
}
