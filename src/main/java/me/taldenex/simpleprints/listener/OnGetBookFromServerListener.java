/*
 * Delivers one Book fetched from the server, or the failure.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Book;

public interface OnGetBookFromServerListener extends GenericListener<Book> {
}
