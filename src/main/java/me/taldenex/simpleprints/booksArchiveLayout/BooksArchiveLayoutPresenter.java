/*
 * Presents the books archive screen and keeps a local book database in line with the server. On
 * start it records an analytics event, reads the persisted completed-order flag and loads books.
 * Loading draws cached books from the database on a background task while the server pages are
 * fetched. Once every page has responded, a second task writes the collected books to the database
 * and redraws from it. The remaining methods turn view actions into repository calls, analytics
 * events and view updates, and handle a deep-link coupon held in shared preferences.
 */
package me.taldenex.simpleprints.booksArchiveLayout;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.data.repository.AccountRepository;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.data.repository.BooksRepository;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.listener.OnBookDeleteListener;
import me.taldenex.simpleprints.listener.OnCreateBookListener;
import me.taldenex.simpleprints.listener.OnGetBooksFromServerListener;
import me.taldenex.simpleprints.listener.OnPaginatedRequestListener;
import me.taldenex.simpleprints.util.ResourceUtil;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;

/**
 * Listens to user actions from the view,
 * retrieves the data and updates the view as required.
 */
public class BooksArchiveLayoutPresenter implements BooksArchiveLayoutContract.Presenter {

    private static final String TAG = BooksArchiveLayoutPresenter.class.getSimpleName();

    private BooksArchiveLayoutContract.View view;
    private AccountRepository accountRepository;
    private AnalyticsRepository analyticsRepository;
    private BooksRepository booksRepository;
    private Context context;
    /**
     * Whether a completed-order notice is showing; read at start, cleared when the user enquires
     * about or dismisses that notice, and handed to every drawing task.
     */
    private boolean isCompleted = false;
    /**
     * Stays true while a create request is in flight, so further taps are ignored until a callback
     * clears it.
     */
    private boolean isCreatingBook = false;
    /**
     * Page count reported by the first-page response; getNextPages uses it to fetch pages 2
     * through this value.
     */
    private int totalPage = 0;
    /**
     * Collects server books across all pages; it is replaced with a new list on each load, so a
     * retry starts empty.
     */
    private List<Book> bookListOnServer;

    public BooksArchiveLayoutPresenter(Context context,
                                       BooksArchiveLayoutContract.View view,
                                       AccountRepository accountRepository,
                                       AnalyticsRepository analyticsRepository,
                                       BooksRepository booksRepository) {

        this.context = Preconditions.checkNotNull(context, "context cannot be null!");
        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        this.accountRepository = Preconditions.checkNotNull(accountRepository, "accountRepository cannot be null!");
        this.analyticsRepository = Preconditions.checkNotNull(analyticsRepository, "analyticsRepository cannot be null!");
        this.booksRepository = Preconditions.checkNotNull(booksRepository, "booksRepository cannot be null!");

        // Links the view back to this presenter so it can send user actions here.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        analyticsRepository.addEventToBatch(R.string.book_archive_arrived_event, 0L);
        isCompleted = ResourceUtil.isCompletedPlacingOrder();
        // The load is started before the rating dialog, so the dialog appears over the loading
        // state when an order was just completed.
        getFirstPageOfBookList();
        if (isCompleted) {
            view.show5StarsDialog();
        }
        checkValidCouponCodeFromDeepLink();
    }

    @Override
    public void getFirstPageOfBookList() {
        bookListOnServer = new ArrayList<>();
        view.showLoadingDialog();
        // Runs alongside the server request, so cached books can appear before the network
        // replies; the loading dialog stays up if the database has no books.
        new GetBookListFromDatabaseToDrawTask(view, booksRepository, isCompleted).execute();
        booksRepository.getFirstPageOfBookList(new OnPaginatedRequestListener() {
            @Override
            public void onSuccess(List<Book> list, int totalPage) {
                BooksArchiveLayoutPresenter.this.totalPage = totalPage;
                bookListOnServer.addAll(list);

                // With more than one page, the database write waits until the remaining pages
                // respond; with one page it happens here, tagged as page 1.
                if (BooksArchiveLayoutPresenter.this.totalPage >= 2) {
                    getNextPages();
                } else {
                    new UpdateBookListTask(view, booksRepository, bookListOnServer, 1, isCompleted).execute();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                Log.e(TAG, "getFirstPageOfBookList", e);
                analyticsRepository.sendCrashToFirebase(e);
                view.displayErrorLayout();
            }
        });
    }

    @Override
    public void openBookLayout(Book book) {
        // Stops any paged fetch still running before leaving the screen; the two navigation
        // methods below do the same.
        booksRepository.cancelFetchingBooks();
        view.openBookLayout(book);
    }

    @Override
    public void purchaseBook(Book book) {
        view.purchaseBook(book);
        analyticsRepository.addEventToBatch(R.string.book_purchase_event, book.getPk());
    }

    @Override
    public void openStatusOfOrdersLayout(Book book) {
        booksRepository.cancelFetchingBooks();
        view.openStatusOfOrderScreen(book);
    }

    @Override
    public void openShareBookLayout(Book book) {
        booksRepository.cancelFetchingBooks();
        view.openShareBookScreen(book);
    }

    @Override
    public void deleteBook(Book book, int deletedPosition) {
        // Books with one or more orders cannot be deleted, so this does nothing for them.
        if (book.getOrderCount() <= 0) {
            analyticsRepository.addEventToBatch(R.string.book_delete_event, book.getPk());
            // The book is flagged deleted locally and the list redrawn right away, before the
            // server replies; a server failure is passed to the view with the book so it can be
            // restored.
            booksRepository.setDeletedStatusOfBook(book, true);
            sendDeleteBookRequestToServer(book, deletedPosition);
            List<Book> listOfBooks = booksRepository.getAllBooks();
            view.deleteBook(listOfBooks, deletedPosition);
        }
    }

    @Override
    public void enquireAboutHolidayDelivery() {
        view.enquireAboutHolidayDelivery();
    }

    @Override
    public void enquireAboutCompletedOrder() {
        // Only the in-memory flag is cleared here, so a later holiday-notice dismissal persists
        // false.
        isCompleted = false;
        view.enquireAboutCompletedOrder();
    }

    @Override
    public void dismissHolidayDeliveryNotificationItem() {
        // Persists whatever isCompleted currently holds, which is false after
        // enquireAboutCompletedOrder.
        ResourceUtil.setOrderCompleted(isCompleted);
        List<Book> listOfBooks = booksRepository.getAllBooks();
        view.dismissHolidayDeliveryNotificationItem(listOfBooks);
    }

    @Override
    public void dismissOrderCompletedNotificationItem() {
        ResourceUtil.setOrderCompleted(false);
        isCompleted = false;
        List<Book> listOfBooks = booksRepository.getAllBooks();
        view.dismissOrderCompletedNotificationItem(listOfBooks);
    }

    @Override
    public void retryToLoadListOfBooks() {
        getFirstPageOfBookList();
    }

    @Override
    public void sendDeleteBookRequestToServer(final Book book, int deletedPosition) {
        booksRepository.deleteBookOnServer(book, new OnBookDeleteListener() {
            @Override
            public void onSuccess(Boolean response) {
                analyticsRepository.addEventToBatch(R.string.book_deleted_successfully_event, book.getPk());
            }

            @Override
            public void onFailed(Throwable t) {
                analyticsRepository.addEventToBatch(R.string.book_deleted_fail_event, book.getPk());
                analyticsRepository.sendCrashToFirebase(t);
                // The view receives the book and the error message, so it can offer the user a way
                // to restore it.
                view.recoverBookWhenDeletingFail(book, t.getMessage());
            }
        });
    }

    @Override
    public void recoverBooksListAfterDeleting(Book book) {
        // Clears the local deleted flag and redraws from the database, so the book shows in the
        // list again.
        booksRepository.setDeletedStatusOfBook(book, false);
        List<Book> listOfBooks = booksRepository.getAllBooks();
        view.changeBookList(listOfBooks);
    }

    @Override
    public void createNewBook() {
        if (!isCreatingBook) {
            isCreatingBook = true;
            view.showLoadingDialog();
            // The book name is built from the book_name string resource, formatted with the
            // current account name.
            String bookName = String.format(context.getString(R.string.book_name),
                    accountRepository.getAccount().getName());
            booksRepository.createBook(bookName, new OnCreateBookListener() {
                @Override
                public void onSuccess(Book book) {
                    view.hideLoadingDialog();
                    view.openBookLayout(book);
                    isCreatingBook = false;
                    analyticsRepository.addEventToBatch(R.string.book_created_event, book.getPk());
                }

                @Override
                public void onFailed(Throwable t) {
                    analyticsRepository.sendCrashToFirebase(t);
                    view.hideLoadingDialog();
                    view.showErrorDialog(t);
                    isCreatingBook = false;
                }
            });
            // Sent as soon as the create request is issued, whether or not it later succeeds.
            analyticsRepository.sendCreateNewProjectEvent();
        }
    }

    @Override
    public List<Page> getPreviewPages(Book book) {
        // Returns an empty list for a null book or one with no pages.
        List<Page> previewPageList = new ArrayList<>();
        if (book != null && book.getPageCount() > 0) {
            int maxLocalOrder = book.getMaxLocalOrder();
            int count = 0;
            // Scans orders 0 to maxLocalOrder inclusive, skipping missing, deleted and deleting
            // pages; with order 1 deleted and orders 0 to 5 present, it returns orders 0, 2, 3 and
            // 4.
            for (int i = 0; i <= maxLocalOrder; i++) {
                Page page = book.getAvailablePageByOrder(i);
                if (page != null && page.getState() != Page.State.IS_DELETED && page.getState() != Page.State.IS_DELETING) {
                    count++;
                    previewPageList.add(page);
                }
                // The count check runs after each order, so the scan stops as soon as four pages
                // are found.
                if (count >= 4) {
                    break;
                }
            }
        }

        return previewPageList;
    }

    @Override
    public void checkValidCouponCodeFromDeepLink() {
        // With the default empty code or a non-positive expiry, neither message is shown.
        String couponCode = SharedPreferencesUtil.getString(context, "COUPON_CODE", "");
        long expiryTimestamp = SharedPreferencesUtil.getLong(context, "EXPIRY_TIMESTAMP", -1L);
        if (!TextUtils.isEmpty(couponCode) && expiryTimestamp > 0) {
            // The expiry is stored in seconds, so the current time in milliseconds is divided by
            // 1000; for example 1,700,000,000 stays valid until the clock passes 1,700,000,000,999
            // ms.
            if (expiryTimestamp >= (System.currentTimeMillis() / 1000)) { // Valid coupon
                // Display dialog if never shows before.
                boolean isShownCouponCodeDialog = SharedPreferencesUtil.getBoolean(context, "IS_SHOWN_COUPON_CODE_DIALOG", false);
                if (!isShownCouponCodeDialog) {
                    view.displayMessageForValidPromoCode(couponCode, expiryTimestamp);
                    SharedPreferencesUtil.putBoolean(context, "IS_SHOWN_COUPON_CODE_DIALOG", true);
                }
            } else { // Invalid coupon
                // The expired-coupon message has no shown-once flag, so it is displayed on every
                // start until the coupon is reset.
                view.displayMessageForInvalidPromoCode(couponCode);
            }
        }
    }

    @Override
    public void resetCouponCodeOfDeepLink() {
        // Writes back the defaults that checkValidCouponCodeFromDeepLink tests for, so it shows
        // nothing until a new coupon is stored.
        SharedPreferencesUtil.putString(context, "COUPON_CODE", "");
        SharedPreferencesUtil.putLong(context, "EXPIRY_TIMESTAMP", -1L);
        SharedPreferencesUtil.putBoolean(context, "IS_SHOWN_COUPON_CODE_DIALOG", false);
    }

    private void getNextPages() {
        // A one-element array lets the anonymous callbacks decrement a shared counter. With
        // totalPage 3, it starts at 2 and pages 2 and 3 are requested.
        final int[] pendingPages = {totalPage - 1};
        // All remaining pages are requested at once, and each response adds its books in the order
        // the callbacks run, not in page order.
        for (int i = 2; i <= totalPage; i++) {
            Log.e(TAG, "currentPage: " + i);
            final int currentPage = i;

            booksRepository.getCurrentPageOfBookList(i, new OnGetBooksFromServerListener() {
                @Override
                public void onSuccess(List<Book> list) {
                    bookListOnServer.addAll(list);
                    // Earlier responses only append. The database write and redraw run once, when
                    // the last outstanding response arrives.
                    if (--pendingPages[0] == 0) {
                        // A copy of the list is handed to the background task, so that task works
                        // on its own list; currentPage is the page of whichever response arrived
                        // last and is only logged.
                        new UpdateBookListTask(view, booksRepository, new ArrayList<>(bookListOnServer), currentPage, isCompleted).execute();
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    Log.e(TAG, "getNextPages", e);
                    analyticsRepository.sendCrashToFirebase(e);
                    // A failed page still counts as a response, so whatever has been collected is
                    // written and redrawn once all pages have responded, and the loading dialog is hidden.
                    if (--pendingPages[0] == 0) {
                        new UpdateBookListTask(view, booksRepository, new ArrayList<>(bookListOnServer), currentPage, isCompleted).execute();
                    }
                }
            });
        }
    }

    /**
     * Writes server books into the database, then reads preview books back and draws them. Weak
     * references keep a pending task from holding the view or repository in memory.
     */
    private static class UpdateBookListTask extends AsyncTask<Void, Void, Void> {
        private final int currentPage;
        private final boolean isCompleted;
        private final WeakReference<BooksRepository> booksRepositoryWeakReference;
        private final WeakReference<BooksArchiveLayoutContract.View> viewWeakReference;
        private List<Book> booksOnServer;
        private List<Book> bookList;

        public UpdateBookListTask(BooksArchiveLayoutContract.View view,
                                  BooksRepository booksRepository,
                                  List<Book> booksOnServer,
                                  int currentPage,
                                  boolean isCompleted) {
            this.viewWeakReference = new WeakReference<>(view);
            this.booksRepositoryWeakReference = new WeakReference<>(booksRepository);
            this.booksOnServer = booksOnServer;
            this.currentPage = currentPage;
            this.isCompleted = isCompleted;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.e(TAG, "UpdateBookListTask: " + currentPage);
            // If the repository has already been collected, nothing is written or read.
            BooksRepository booksRepository = booksRepositoryWeakReference.get();
            if (booksRepository != null) {
                booksRepository.updateMyBooks(booksOnServer);
                bookList = booksRepository.getAllPreviewBooks();
            }
            Log.e(TAG, "UpdateBookListTask: Done: " + currentPage);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread; if the view has been collected, the result is dropped.
            BooksArchiveLayoutContract.View view = viewWeakReference.get();
            if (view != null) {
                view.hideLoadingDialog();
                view.displayBooksList();
                // Redraws from the database rather than from the server list, so local rows such
                // as books flagged deleted are handled by getAllPreviewBooks.
                view.drawBooksList(bookList, isCompleted);
            }
        }
    }

    /**
     * Draws books already in the database while the server request is still running, using the
     * same weak-reference pattern as the update task.
     */
    private static class GetBookListFromDatabaseToDrawTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<BooksRepository> booksRepositoryWeakReference;
        private final WeakReference<BooksArchiveLayoutContract.View> viewWeakReference;
        private final boolean isCompleted;
        private List<Book> bookList;

        public GetBookListFromDatabaseToDrawTask(BooksArchiveLayoutContract.View view,
                                                 BooksRepository booksRepository,
                                                 boolean isCompleted) {
            this.viewWeakReference = new WeakReference<>(view);
            this.booksRepositoryWeakReference = new WeakReference<>(booksRepository);
            this.isCompleted = isCompleted;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.e(TAG, "GetBookListFromDatabaseToDrawTask: Start");

            BooksRepository booksRepository = booksRepositoryWeakReference.get();
            if (booksRepository != null) {
                bookList = booksRepository.getAllPreviewBooks();
            }
            Log.e(TAG, "GetBookListFromDatabaseToDrawTask: Done ");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            BooksArchiveLayoutContract.View view = viewWeakReference.get();
            // An empty or missing cached list leaves the loading dialog up, so the server-driven
            // update task hides it later.
            if (bookList != null
                    && bookList.size() > 0
                    && view != null) {
                view.hideLoadingDialog();
                view.displayBooksList();
                view.drawBooksList(bookList, isCompleted);
            }
        }
    }
}
