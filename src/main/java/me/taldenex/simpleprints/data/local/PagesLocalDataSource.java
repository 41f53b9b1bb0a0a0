/*
 * Page storage for books and the PagesDataSource implementation, held as one lazily created shared
 * instance. Every method fetches the database page service from the service registry by TAG when
 * called and passes its arguments on, so that service must be registered first. Pages are found by
 * numeric id or string pk, and per book as all, empty, preview or available lists; a per-book
 * local order number orders them, and its current maximum can be read. Removal looks the page up
 * again by pk before deleting and ignores the auth key.
 */
package me.taldenex.simpleprints.data.local;

import android.content.Context;

import java.util.List;

import me.taldenex.simpleprints.data.source.PagesDataSource;
import me.taldenex.simpleprints.database.datasource.PageDataSource;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class PagesLocalDataSource implements PagesDataSource {
    private static final String TAG = PagesLocalDataSource.class.getSimpleName();

    private static PagesLocalDataSource INSTANCE = null;

    public static PagesLocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PagesLocalDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private Context context;

    private PagesLocalDataSource(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void removePage(String authKey, Page page) {
        // Fetched once and used for both the lookup and the delete below.
        PageDataSource pageDataSource = (PageDataSource) ServiceRegistry.getService(PageDataSource.TAG);
        // Re-reads the page by pk so the stored row is deleted instead of the caller's object; a
        // page with no stored row is skipped without error.
        Page realPage = pageDataSource.getPageByPk(page.getPk());
        if (realPage != null) {
            pageDataSource.deletePage(realPage);
        }
    }

    public void createPage(Page page) {
        ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).createPage(page);
    }

    /**
     * Writes the given order number for one page, found by its numeric id; nothing in this class
     * shifts the order of other pages.
     */
    public void updateOrderOfPage(long pageId, int localOrder) {
        ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).updateOrderOfPage(pageId, localOrder);
    }

    /**
     * Keyed by the page's string pk, unlike updateOrderOfPage, which takes the numeric id.
     */
    public void updateMetadataOfPage(String pagePk, String metadata) {
        ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).updateMetadataOfPage(pagePk, metadata);
    }

    /**
     * hasOrder is passed through unchanged; the database service decides what it controls.
     */
    public void updatePage(Page page, boolean hasOrder) {
        ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).updatePage(page, hasOrder);
    }

    public void updateStateOfPage(Page page) {
        ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).updateStateOfPage(page);
    }

    public void updateTypeOfPage(Page page) {
        ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).updateTypeOfPage(page);
    }

    public Page getPageById(long pageId) {
        return ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).getPageById(pageId);
    }

    public Page getPageByPk(String pagePk) {
        return ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).getPageByPk(pagePk);
    }

    public List<Page> getPagesOfBook(Book book) {
        return ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).getPagesOfBook(book);
    }

    public List<Page> getEmptyPagesOfBook(long bookId) {
        return ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).getEmptyPagesOfBook(bookId);
    }

    public List<Page> getPreviewPagesOfBook(Book book) {
        return ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).getPreviewPagesOfBook(book);
    }

    public List<Page> getAvailablePageList(long bookId) {
        return ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).getAvailablePageList(bookId);
    }

    /**
     * This and deleteAllPagesOfBook each remove pages of a book; which pages each one removes is
     * decided by the database service.
     */
    public void deletePagesOfBook(Book book) {
        ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).deletePagesOfBook(book);
    }

    public void deleteAllPagesOfBook(Book book) {
        ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).deleteAllPagesOfBook(book);
    }

    /**
     * Returns the database service's value as is, with no adjustment here.
     */
    public int getMaxLocalOrderOfBook(long bookId) {
        return ((PageDataSource) ServiceRegistry.getService(PageDataSource.TAG)).getMaxLocalOrderOfBook(bookId);
    }
}
