/*
 * Book storage that forwards to the database book source, which is fetched once from the service
 * registry in the constructor and kept for the life of this shared instance. The two interface
 * methods that take an auth key and a listener do nothing here, so callers get no callback from
 * this class. The others read or write books by id or primary key. Marking a book deleted sets the
 * flag on the given object and then saves it.
 */
package me.taldenex.simpleprints.data.local;

import android.content.Context;

import java.util.List;

import me.taldenex.simpleprints.data.model.PaperType;
import me.taldenex.simpleprints.data.source.AccountDataSource;
import me.taldenex.simpleprints.data.source.BooksDataSource;
import me.taldenex.simpleprints.database.datasource.BookDataSource;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.listener.OnBookInformationChangeListener;
import me.taldenex.simpleprints.listener.OnGetBookFromServerListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class BooksLocalDataSource implements BooksDataSource {
    private static final String TAG = AccountDataSource.class.getSimpleName();

    private static BooksLocalDataSource INSTANCE = null;

    /**
     * Resolved once when the instance is built, so the book service must already be registered at
     * that point; a later registration is only seen after destroyInstance and a new getInstance.
     */
    private BookDataSource bookDataSource;

    public static BooksLocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BooksLocalDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private Context context;

    private BooksLocalDataSource(Context context) {
        super();
        this.context = context;

        bookDataSource = (BookDataSource) ServiceRegistry.getService(BookDataSource.TAG);
    }

    @Override
    public void changeInformation(String authKey, Book book, String newName, String newSpineText, OnBookInformationChangeListener listener) {
        // nothing
    }

    @Override
    public void saveInformation(Book book, String newName, String newSpineText) {
        // Keys the update on the book's id, not its pk; the new name and spine text are passed
        // through unchanged.
        bookDataSource.updateInformationOfBook(book.getId(), newName, newSpineText);
    }

    @Override
    public Book getBook(long bookPk) {
        // Goes to the same pk lookup as getBookByPk, so both return the same book for the same
        // key.
        return bookDataSource.getBookByPk(bookPk);
    }

    @Override
    public void getBookFromServer(String authKey, long bookPk, OnGetBookFromServerListener listener) {
        // nothing
    }

    @Override
    public void updatePaperType(long bookId, PaperType paperType) {
        // Stores the paper type as its type string, so paperType must not be null.
        bookDataSource.updatePaperType(bookId, paperType.getTypeString());
    }

    public boolean updateInformationOfBook(long bookID, String name, String spineText) {
        return bookDataSource.updateInformationOfBook(bookID, name, spineText);
    }

    public void updateBook(Book book) {
        bookDataSource.updateBook(book);
    }

    public void createBook(Book book) {
        bookDataSource.createBook(book);
    }

    public Book getBookByPk(long pk) {
        return bookDataSource.getBookByPk(pk);
    }

    public void deleteBook(Book book) {
        bookDataSource.deleteBook(book);
    }

    public List<Book> getAllExistBooks() {
        return bookDataSource.getAllExistBooks();
    }

    public void setDeletedStatusOfBook(Book book, boolean mark) {
        // The flag is set on the caller's object before the write, so that object shows the new
        // value; the whole object is then passed to updateBook.
        book.setDeleted(mark);
        bookDataSource.updateBook(book);
    }
}
