package me.taldenex.simpleprints.task;

import android.content.Context;

import com.stripe.android.compat.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.BookEditorBusiness;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.listener.OnDeletePageListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;

/**
 * An async task that removes duplicated pages of a book and uploads
 * the order of its pages to the server.
 */
public class UploadOrdersOfBookTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = UploadOrdersOfBookTask.class.getSimpleName();
    private Context context;
    private Book book;
    private Account account;

    private BookEditorBusiness bookEditorBusiness;
    private PageBusiness pageBusiness;

    /**
     * Constructor
     * @param context   Calling activity
     * @param book  The book whose page order is uploaded
     */
    public UploadOrdersOfBookTask(Context context, Book book) {
        this.context = context;
        // Reloads the book by pk so later steps use the stored copy. If it is not found, book is
        // null and doInBackground does nothing.
        this.book = BookBusiness.getBookByPk(context, book.getPk());

        AccountBusiness accountBusiness = (AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG);
        // This account's auth key is used both for the order upload and for server deletes.
        this.account = accountBusiness.getAccount();

        initServices();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Duplicates must be removed before the order is uploaded, so the server gets one page per
        // local order.
        if (book != null) {

            // Init all pages of book
            ArrayList<Page> pages = PageBusiness.getPagesOfBook(context, book);

            // remove all possible duplicated pages
            // note - the removeDuplicatedPages must be called before re-order page on server
            removeDuplicatedPages(pages);

            // do the upload now
            bookEditorBusiness.uploadOrderOfPages(context, account.getAuthKey(), pages, book.getPk());
        }

        return null;
    }

    /**
     * Initialize all service
     */
    private void initServices() {
        bookEditorBusiness = (BookEditorBusiness) ServiceRegistry.getService(BookEditorBusiness.TAG);
        pageBusiness = (PageBusiness) ServiceRegistry.getService(PageBusiness.TAG);
    }

    /**
     * Remove all duplicated pages from the list of pages which each page has the same local order
     */
    private void removeDuplicatedPages(List<Page> pages) {
        // Orders run from 1 to getMaxLocalOrder() inclusive. Pages with order 0, a negative order
        // or an order above the max are never checked.
        for (int i=1; i<=book.getMaxLocalOrder(); i++) {
            List<Page> pagesAtOrder = getListOfPagesAtOrder(pages, i);
            // Overwritten before use whenever an order has duplicates.
            long keepPageId = Long.MAX_VALUE;
            // Example: pages with ids 7, 3 and 9 at order 2 keep id 3; pages 7 and 9 are removed
            // and dropped from the list.
            if (pagesAtOrder.size() > 1) {
                // at each local order, find the lowest ID
                keepPageId = pagesAtOrder.get(0).getId();
                for (Page priPage: pagesAtOrder) {
                    if (priPage.getId() < keepPageId)
                        keepPageId = priPage.getId();
                }

                // remove all pages other than the one with the lowest id
                for (Page priPage: pagesAtOrder) {
                    if (priPage.getId() != keepPageId) {
                        removePage(priPage);
                        // Dropped from the list whether or not the server delete succeeds, so the
                        // uploaded order never includes it.
                        pages.remove(priPage);
                    }
                }
            }
        }
    }

    /**
     * Retrieve all pages at the given local order
     */
    private List<Page> getListOfPagesAtOrder(List<Page> pages, int order) {
        List<Page> resultPages = new ArrayList<>();
        for (Page page: pages) {
            // Matches the local order exactly.
            if (page.getOrderLocal() == order)
                resultPages.add(page);
        }

        return resultPages;
    }

    /**
     * Remove page locally or on the server depending on whether it is a local page
     */
    private void removePage(Page page) {
        // Local pages are deleted on the device only; other pages need a server call first.
        if (PageBusiness.isLocalPage(page)) {
            pageBusiness.deletePage(page);
        }
        else {
            removePageOnServer(page);
        }
    }

    /**
     * The logic for delete page on server
     */
    private void removePageOnServer(final Page page) {
        // Asynchronous. The page is marked IS_DELETED locally only after the server confirms; on
        // failure its local state is left unchanged.
        bookEditorBusiness.deletePage(account.getAuthKey(), page, new OnDeletePageListener() {
            @Override
            public void onSuccess(Boolean result) {
                PageBusiness.updatePageWithState(context, book, page, Page.State.IS_DELETED);
            }

            @Override
            public void onFailed(Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
