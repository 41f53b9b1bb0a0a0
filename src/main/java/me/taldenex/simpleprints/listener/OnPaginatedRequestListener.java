/*
 * Callback for a paged book request: success gives a Book list and page total.
 */
package me.taldenex.simpleprints.listener;

import java.util.List;

import me.taldenex.simpleprints.database.table.Book;

public interface OnPaginatedRequestListener {
    void onSuccess(List<Book> list, int totalAvailablePages);

    void onFailed(Throwable throwable);
}
