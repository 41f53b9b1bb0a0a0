/*
 * Delivers the created Book or the failure; the drawer's new-book action implements it.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Book;

public interface OnCreateBookListener extends GenericListener<Book> {
}
