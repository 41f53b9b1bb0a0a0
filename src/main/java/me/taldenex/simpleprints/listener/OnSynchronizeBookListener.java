/*
 * Callback type whose result payload is a Book, built on GenericListener.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Book;

public interface OnSynchronizeBookListener extends GenericListener<Book> {
}
