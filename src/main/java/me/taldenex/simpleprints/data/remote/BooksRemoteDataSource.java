/*
 * A lazily created singleton that forwards book operations to the BookNetwork service, fetched
 * from ServiceRegistry at construction. Each network method wraps the caller's listener in a new
 * listener that relays success and failure. There are two exceptions: page-order failures are
 * logged first, and the first-page request turns the total book count into a page count. Paging
 * uses a fixed size of ten books. destroyInstance drops the singleton, so the next getInstance
 * builds a new instance and looks up BookNetwork again.
 */
package me.taldenex.simpleprints.data.remote;

import android.util.Log;

import java.util.List;

import me.taldenex.simpleprints.data.model.PaperType;
import me.taldenex.simpleprints.data.source.BooksDataSource;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.listener.OnBookDeleteListener;
import me.taldenex.simpleprints.listener.OnBookInformationChangeListener;
import me.taldenex.simpleprints.listener.OnCreateBookListener;
import me.taldenex.simpleprints.listener.OnGetBookFromServerListener;
import me.taldenex.simpleprints.listener.OnGetBooksFromServerListener;
import me.taldenex.simpleprints.listener.OnModifyListOfPagesListener;
import me.taldenex.simpleprints.listener.OnPaginatedRequestListener;
import me.taldenex.simpleprints.network.BookNetwork;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class BooksRemoteDataSource implements BooksDataSource {
    private static final String TAG = BooksRemoteDataSource.class.getSimpleName();

    private static BooksRemoteDataSource INSTANCE;

    /**
     * Looked up once in the constructor. A service registered later is only picked up after
     * destroyInstance and a fresh getInstance.
     */
    private BookNetwork bookNetwork;

    /**
     * Books per page for both paginated requests, and the divisor in the page-count calculation.
     */
    private static final int PAGE_SIZE = 10;

    public static BooksRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BooksRemoteDataSource();
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private BooksRemoteDataSource() {
        // The cast requires the registry to hold a BookNetwork under BookNetwork.TAG. Any other
        // object there throws ClassCastException during getInstance.
        bookNetwork = (BookNetwork) ServiceRegistry.getService(BookNetwork.TAG);
    }

    @Override
    public void changeInformation(String authKey, Book book, String newName, String newSpineText,
                                  final OnBookInformationChangeListener listener) {
        // Both outcomes pass straight through to the caller's listener, so the network layer never
        // holds the caller's listener directly.
        bookNetwork.changeBookInformation(authKey, book, newName, newSpineText, new OnBookInformationChangeListener() {
            @Override
            public void onSuccess(Boolean result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailed(Throwable throwable) {
                listener.onFailed(throwable);
            }
        });
    }

    @Override
    public void updatePaperType(long bookId, PaperType paperType) {
    }

    @Override
    public void saveInformation(Book book, String bookName, String spineText) {

    }

    @Override
    public void getBookFromServer(String authKey, long bookPk, final OnGetBookFromServerListener listener) {
        bookNetwork.getBookFromServer(authKey, bookPk, new OnGetBookFromServerListener() {
            @Override
            public void onSuccess(Book book) {
                listener.onSuccess(book);
            }

            @Override
            public void onFailed(Throwable throwable) {
                listener.onFailed(throwable);
            }
        });
    }

    public void uploadOrdersOfPages(String authKey, long bookPk, List<Page> orderedPageList, final OnModifyListOfPagesListener listener) {
        bookNetwork.uploadOrdersOfPages(authKey, bookPk, orderedPageList, new OnModifyListOfPagesListener() {
            @Override
            public void onSuccess(List<Page> list) {
                listener.onSuccess(list);
            }

            @Override
            public void onFailed(Throwable throwable) {
                // The failure is logged under this class's tag before it is relayed. This is the
                // only relay here that logs.
                Log.e(TAG, "uploadOrdersOfPages", throwable);
                listener.onFailed(throwable);
            }
        });
    }

    public void getFirstPageOfBookListFromServer(final String authKey, final OnPaginatedRequestListener listener) {
        // Always requests page 1, so page numbering starts at one.
        bookNetwork.getPaginatedBooksFromServer(authKey, PAGE_SIZE, 1, new OnPaginatedRequestListener() {
            @Override
            public void onSuccess(List<Book> bookList, int totalCount) {
                // Rounds up so that a partial last page counts. For example, 25 books give
                // ceil(2.5) = 3 pages, 20 give 2, and 0 give 0. The caller's listener receives
                // this page count in place of the raw total.
                int numberOfPages = (int) Math.ceil(totalCount / (double) PAGE_SIZE);
                listener.onSuccess(bookList, numberOfPages);
            }

            @Override
            public void onFailed(Throwable throwable) {
                listener.onFailed(throwable);
            }
        });
    }

    public void getCurrentPageOfBookList(final String authKey, final int pageNumber, final OnGetBooksFromServerListener listener) {
        // Reuses the paginated listener internally but drops totalCount, so the caller receives
        // only the book list for the requested page.
        bookNetwork.getPaginatedBooksFromServer(authKey, PAGE_SIZE, pageNumber, new OnPaginatedRequestListener() {
            @Override
            public void onSuccess(List<Book> bookList, int totalCount) {
                listener.onSuccess(bookList);
            }

            @Override
            public void onFailed(Throwable throwable) {
                listener.onFailed(throwable);
            }
        });
    }

    public void deleteBookOnServer(String authKey, Book bookToDelete, final OnBookDeleteListener onBookDeleteListener) {
        bookNetwork.deleteBook(authKey, bookToDelete, new OnBookDeleteListener() {
            @Override
            public void onSuccess(Boolean result) {
                onBookDeleteListener.onSuccess(result);
            }

            @Override
            public void onFailed(Throwable throwable) {
                onBookDeleteListener.onFailed(throwable);
            }
        });
    }

    public void createBook(String authKey, String name, final OnCreateBookListener onCreateBookListener) {
        bookNetwork.createBook(authKey, name, new OnCreateBookListener() {
            @Override
            public void onSuccess(Book book) {
                onCreateBookListener.onSuccess(book);
            }

            @Override
            public void onFailed(Throwable throwable) {
                onCreateBookListener.onFailed(throwable);
            }
        });
    }

    @Override
    public Book getBook(long bookPk) {
        return null;
    }
}
