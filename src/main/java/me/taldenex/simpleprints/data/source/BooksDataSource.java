/*
 * Reads and updates books; calls taking an auth key report through a listener, while getBook,
 * saveInformation and updatePaperType return directly.
 */
package me.taldenex.simpleprints.data.source;

import me.taldenex.simpleprints.data.model.PaperType;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.listener.OnBookInformationChangeListener;
import me.taldenex.simpleprints.listener.OnGetBookFromServerListener;

public interface BooksDataSource {
    Book getBook(final long bookId);

    /**
     * Takes the same name and spine text as changeInformation, but no auth key or listener.
     */
    void saveInformation(final Book book, String newName, String newSpineText);

    void changeInformation(String authKey, Book book, String newName, String newSpineText,
            final OnBookInformationChangeListener listener);

    void getBookFromServer(String authKey, final long bookPk, final OnGetBookFromServerListener listener);

    void updatePaperType(final long bookId, final PaperType paperType);
}
