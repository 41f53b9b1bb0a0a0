/*
 * Connects BookNetwork with the local book, page, page-style, component-image and purchased-order
 * stores. A book created remotely is saved locally on success. A book from elsewhere is stored by
 * replacing its orders and then its pages, with each page's component images re-linked to the
 * stored page. Reading a book back assembles its pages and each page's custom style. The other
 * methods count pages by state, update book fields or sort pages by their order value.
 */
package me.taldenex.simpleprints.business;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.taldenex.simpleprints.database.datasource.BookDataSource;
import me.taldenex.simpleprints.database.datasource.ComponentImageDataSource;
import me.taldenex.simpleprints.database.datasource.PageDataSource;
import me.taldenex.simpleprints.database.datasource.PageStyleDataSource;
import me.taldenex.simpleprints.database.datasource.PurchasedOrderDataSource;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.PurchasedOrder;
import me.taldenex.simpleprints.listener.OnCreateBookListener;
import me.taldenex.simpleprints.network.BookNetwork;
import me.taldenex.simpleprints.registry.ServiceRegistry;

/**
 * The data sources and BookNetwork are fetched from ServiceRegistry when the object is built, so
 * they must be registered first.
 */
public class BookBusiness extends BaseBusiness {

    public static final String TAG = BookBusiness.class.getSimpleName();

    private BookDataSource bookDataSource = (BookDataSource) ServiceRegistry.getService(BookDataSource.TAG);
    private PageDataSource pageDataSource = (PageDataSource) ServiceRegistry.getService(PageDataSource.TAG);
    private PageStyleDataSource pageStyleDataSource = (PageStyleDataSource) ServiceRegistry.getService(PageStyleDataSource.TAG);
    private ComponentImageDataSource componentImageDataSource = (ComponentImageDataSource) ServiceRegistry.getService(ComponentImageDataSource.TAG);
    private PurchasedOrderDataSource purchasedOrderDataSource = (PurchasedOrderDataSource) ServiceRegistry.getService(PurchasedOrderDataSource.TAG);

    private BookNetwork bookNetwork = (BookNetwork) ServiceRegistry.getService(BookNetwork.TAG);

    public void createBook(String title, final OnCreateBookListener listener){
        // The auth key may be null when no account is stored, and it is passed to the network as
        // it is.
        bookNetwork.createBook(super.getAuthKey(), title, new OnCreateBookListener() {
            @Override
            public void onSuccess(Book book) {
                bookDataSource.createBook(book);
                listener.onSuccess(book);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Returns false only when the book itself fails to save, and then leaves orders and pages
     * untouched. Otherwise it returns the page step's result, which is always true, so the return
     * value matches bookDataSource.createBook.
     */
    public boolean createLocalBook(Book book){
        boolean isSuccess = false;
        boolean result = bookDataSource.createBook(book);
        if (result){
            // remove old purchased order with this id of book
            purchasedOrderDataSource.deleteAllPurchasedOrdersOfBook(book.getPk());

            // insert new orders of this book
            List<PurchasedOrder> purchasedOrderList = book.getOrders();
            // Old orders are deleted before this check, so a null or empty order list leaves the
            // book with no stored orders.
            if (purchasedOrderList != null && purchasedOrderList.size() > 0){
                for (PurchasedOrder purchasedOrder : purchasedOrderList){
                    purchasedOrderDataSource.createOrUpdatePurchasedOrder(purchasedOrder);
                }
            }
            isSuccess = deleteAndCreateAllPagesOfBook(book);
        }

        return isSuccess;
    }

    /**
     * Old pages are deleted even when the book has no pages, so storing an empty book clears the
     * pages it had before.
     */
    private boolean deleteAndCreateAllPagesOfBook(Book book){
        // remove old page and components of book
        pageDataSource.deletePagesOfBook(book);

        boolean isEmptyBook = isEmptyBook(book);

        if (!isEmptyBook){
            // insert new page of book
            for (int i = 0; i < book.getPageCount(); i++) {
                Page page = book.getPages().get(i);
                // The page is linked to this book before it is stored, so it is saved against the
                // right book.
                page.setBook(book);
                pageDataSource.createPage(page);

                // insert new component images of page
                List<ComponentImage> componentImages = page.getComponentImages();

                // Reads the stored page back by its pk to get its id, then writes that id into
                // each component image so the images point at the stored page. If the lookup
                // fails, the images are left without that link.
                Page pageByPk = pageDataSource.getPageByPk(page.getPk());
                if (pageByPk != null && componentImages != null && componentImages.size() > 0){
                    for (ComponentImage componentImage : componentImages){
                        componentImage.setPageId(pageByPk.getId());
                        componentImageDataSource.updateComponentImage(componentImage);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Get full information about book.
     */
    public Book getBookByPk(long bookId){
        // Returns null when no book has this pk; otherwise the pages come in the order the page
        // store returns them.
        Book book = bookDataSource.getBookByPk(bookId);
        if (book != null){
            book.setPages(pageDataSource.getPagesOfBook(book));
            for (Page page : book.getPages()) {
                // Each page's custom style is looked up by the page's id, not its pk.
                page.setCustomPageStyle(pageStyleDataSource.getPageStyleByPageId(page.getId()));
            }
        }
        return book;
    }

    /**
     * Count number of local pages
     */
    public int getNumberOfLocalPages(Book book){
        int count = 0;
        if (book != null && book.getPageCount() > 0){
            for (Page page : book.getPages()){
                if (page.isLocalPage()){
                    count++;
                }
            }

        }
        return count;
    }

    /**
     * For example, page states of uploading, failed and uploading give 2 here and 1 from
     * getNumberOfFailedUploadingPage.
     */
    public int getNumberOfUploadingPage(final Book book){
        int count = 0;
        if (book != null && book.getPageCount() > 0){
            for (Page page : book.getPages()){
                if (page.getState() == Page.State.IS_UPLOADING_TO_S3){
                    count++;
                }
            }
        }
        return count;
    }

    public int getNumberOfFailedUploadingPage(Book book){
        int count = 0;
        if (book != null && book.getPageCount() > 0){
            for (Page page : book.getPages()){
                if (page.getState() == Page.State.UPLOADED_TO_S3_FAILED){
                    count++;
                }
            }

        }
        return count;
    }

    public boolean isEmptyBook(Book book){
        // A null book counts as empty, as does a page count of zero or a negative count.
        return book == null || book.getPageCount() <= 0;
    }

    public boolean updateAllFieldsOfBook(Book book){
        return bookDataSource.updateBook(book);
    }

    public boolean updatePaperType(long bookID, String paperType){
        return bookDataSource.updatePaperType(bookID, paperType);
    }

    /**
     * With a null book nothing is written and the method returns false.
     */
    public boolean updateBookWithHasSeenCustomText(Book book, boolean hasSeenCustomText){
        boolean result = false;
        if (book != null){
            book.setHasSeenCustomText(hasSeenCustomText);
            result = updateAllFieldsOfBook(book);
        }
        return result;
    }

    /**
     * Sorts the given list in place and returns the same list, in ascending order of getOrder().
     * For example, orders 3, 1, 2 become 1, 2, 3.
     */
    public List<Page> sortPageList(List<Page> pageList){
        Collections.sort(pageList, new Comparator<Page>() {
            @Override
            public int compare(Page page1, Page page2) {
                return page1.getOrder() - page2.getOrder();
            }
        });
        return pageList;
    }
}
