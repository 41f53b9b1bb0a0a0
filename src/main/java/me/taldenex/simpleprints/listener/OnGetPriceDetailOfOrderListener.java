/*
 * Delivers one BookPriceList.BookPrice as an order's price detail, or a failure.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.BookPriceList;

public interface OnGetPriceDetailOfOrderListener extends GenericListener<BookPriceList.BookPrice> {
}
