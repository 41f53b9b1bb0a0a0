/*
 * Delivers the list of Books fetched from the server, or the failure.
 */
package me.taldenex.simpleprints.listener;

import java.util.List;

import me.taldenex.simpleprints.database.table.Book;

public interface OnGetBooksFromServerListener extends GenericListener<List<Book>> {
}
