/*
 * doInBackground loads the device copy of the book with its pages off the main thread.
 * onPostExecute then asks the server for the same book, and hasConflict compares the two inside
 * the callback. On a conflict, uploadLocalOrders reads the pages again from the repository, sends
 * their orders, and writes the orders the server returns back to matching local pages by pk. A
 * missing local book ends the task early, and both network failures are only logged.
 */
package me.taldenex.simpleprints.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.data.repository.BooksRepository;
import me.taldenex.simpleprints.data.repository.PagesRepository;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnGetBookFromServerListener;
import me.taldenex.simpleprints.listener.OnModifyListOfPagesListener;

/**
 * Before the book goes to print, compares the order of its pages on the server with the device.
 * When a page both sides know stands at another order on the server, the device's orders are sent
 * again, and the orders the server answers with are stored.
 */
public class FixConflictTask extends AsyncTask<Void, Void, Book> {
    private static final String TAG = FixConflictTask.class.getSimpleName();

    private final long bookPk;
    private final BooksRepository booksRepository;
    private final PagesRepository pagesRepository;

    public FixConflictTask(Context context, long bookPk) {
        this.bookPk = bookPk;
        this.booksRepository = Injection.provideBooksRepository(context);
        this.pagesRepository = Injection.providePagesRepository(context);
    }

    @Override
    protected Book doInBackground(Void... params) {
        // Database read, so it runs on the background thread. A null result stops onPostExecute.
        return booksRepository.getBookWithPages(bookPk);
    }

    @Override
    protected void onPostExecute(final Book localBook) {
        if (localBook == null) {
            return;
        }
        booksRepository.getBookFromServer(bookPk, new OnGetBookFromServerListener() {
            @Override
            public void onSuccess(Book serverBook) {
                // A missing server book or page list counts as no conflict, so nothing is sent.
                if (serverBook != null && serverBook.getPages() != null && hasConflict(localBook, serverBook)) {
                    uploadLocalOrders(localBook);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.e(TAG, "getBookFromServer", throwable);
            }
        });
    }

    private boolean hasConflict(Book localBook, Book serverBook) {
        for (Page localPage : localBook.getPages()) {
            // Pages only on the device have nothing on the server to compare with.
            if (localPage.isLocalPage()) {
                continue;
            }
            for (Page serverPage : serverBook.getPages()) {
                // Returns on the first mismatch. For example, local pk 7 at order 2 and server pk
                // 7 at order 3 give true. A pk missing on the server never matches and is ignored.
                if (localPage.getPk().equals(serverPage.getPk()) && localPage.getOrder() != serverPage.getOrder()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void uploadLocalOrders(Book localBook) {
        List<Page> pages = new ArrayList<>();
        // The list is read fresh by the book's local id, not taken from localBook, and device-only
        // pages are left out of the upload.
        for (Page page : pagesRepository.getAvailablePageList(localBook.getId())) {
            if (!page.isLocalPage()) {
                pages.add(page);
            }
        }
        booksRepository.uploadOrdersOfPages(bookPk, pages, new OnModifyListOfPagesListener() {
            @Override
            public void onSuccess(List<Page> result) {
                if (result == null) {
                    return;
                }
                // Each returned page is matched to its local row by pk. A pk with no local row is
                // skipped.
                for (Page page : result) {
                    Page localPage = pagesRepository.getPageByPk(page.getPk());
                    if (localPage != null) {
                        pagesRepository.updateOrderOfPage(localPage.getId(), page.getOrder());
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.e(TAG, "uploadOrdersOfPages", throwable);
            }
        });
    }
}
