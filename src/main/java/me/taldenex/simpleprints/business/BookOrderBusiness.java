/*
 * Opens the book order screen for a book, passing only its primary key and whether the call came
 * from the editor.
 */
package me.taldenex.simpleprints.business;

import android.content.Context;
import android.content.Intent;

import me.taldenex.simpleprints.activity.BookOrderActivity;
import me.taldenex.simpleprints.database.table.Book;

public class BookOrderBusiness {
    private final static String TAG = BookOrderBusiness.class.getSimpleName();

    public static void launchOrder(final Context context, final Book book, boolean isEditor) {
        Intent intent = new Intent(context, BookOrderActivity.class);
        intent.putExtra("book_pk", book.getPk());
        intent.putExtra("is_from_editor", isEditor);
        // Starts the screen with the given context as is; no result is awaited.
        context.startActivity(intent);
    }
}
