/*
 * Pairs the books archive view with its presenter. The View side receives book lists, loading and
 * error states, and navigation requests. The Presenter side is what the adapter calls for each row
 * action and for preview pages. The activity creates the presenter with its fragment, and the
 * adapter reaches the presenter through the reference given to its constructor.
 */
package me.taldenex.simpleprints.booksArchiveLayout;

import java.util.List;

import me.taldenex.simpleprints.BasePresenter;
import me.taldenex.simpleprints.BaseView;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;

public interface BooksArchiveLayoutContract {

    interface View extends BaseView<Presenter> {
        void changeBookList(List<Book> books);
        void drawBooksList(List<Book> books, boolean isCompleted);
        void displayBooksList();
        void displayErrorLayout();
        void showLoadingDialog();
        void hideLoadingDialog();
        void showErrorDialog(final Throwable throwable);
        void deleteBook(final List<Book> books, int position);
        void openBookLayout(final Book book);
        void openStatusOfOrderScreen(final Book book);
        void purchaseBook(final Book book);
        void openShareBookScreen(final Book book);
        void recoverBookWhenDeletingFail(final Book book, final String errorMessage);
        void dismissHolidayDeliveryNotificationItem(final List<Book> books);
        void dismissOrderCompletedNotificationItem(final List<Book> books);
        void enquireAboutCompletedOrder();
        void enquireAboutHolidayDelivery();
        void displayMessageForInvalidPromoCode(final String couponCode);
        void displayMessageForValidPromoCode(final String promoCode, long expiryTimestamp);
        void show5StarsDialog();
    }

    /**
     * The adapter uses openBookLayout, openShareBookLayout, openStatusOfOrdersLayout,
     * purchaseBook, deleteBook, the enquire and dismiss methods, and getPreviewPages.
     * getPreviewPages may return null or an empty list, which the adapter draws as a placeholder.
     */
    interface Presenter extends BasePresenter {
        void getFirstPageOfBookList();
        void retryToLoadListOfBooks();
        void sendDeleteBookRequestToServer(final Book book, final int position);
        void recoverBooksListAfterDeleting(final Book book);
        void createNewBook();
        void openBookLayout(final Book book);
        void openShareBookLayout(final Book book);
        void openStatusOfOrdersLayout(final Book book);
        void purchaseBook(final Book book);
        /**
         * The adapter passes its adapter position here, which counts the notification rows above
         * the books.
         */
        void deleteBook(final Book book, int position);
        void dismissHolidayDeliveryNotificationItem();
        void enquireAboutHolidayDelivery();
        void enquireAboutCompletedOrder();
        void dismissOrderCompletedNotificationItem();
        void checkValidCouponCodeFromDeepLink();
        void resetCouponCodeOfDeepLink();

        // Get preview pages of book
        List<Page> getPreviewPages(final Book book);
    }
}
