/*
 * Keeps one process-wide repository that moves book data between a server-facing source and
 * several on-device stores for books, pages, page styles, component images and purchased orders.
 * Remote calls carry the auth key of the account read at construction, and some of them write the
 * server's answer locally before passing it to the caller's listener. Synchronization fetches one
 * server book, loads the local copy with its pages, overwrites book fields and purchased orders,
 * then walks page orders to create, delete or update local pages. Local reads attach pages and
 * sort books newest first and their pages by order. cancelFetchingBooks and getFirstPageOfBookList
 * share one cancel flag.
 */
package me.taldenex.simpleprints.data.repository;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.taldenex.simpleprints.data.local.BooksLocalDataSource;
import me.taldenex.simpleprints.data.local.ComponentImagesLocalDataSource;
import me.taldenex.simpleprints.data.local.PageStylesLocalDataSource;
import me.taldenex.simpleprints.data.local.PagesLocalDataSource;
import me.taldenex.simpleprints.data.local.PurchasedOrdersLocalDataSource;
import me.taldenex.simpleprints.data.model.PaperType;
import me.taldenex.simpleprints.data.remote.BooksRemoteDataSource;
import me.taldenex.simpleprints.data.source.AccountDataSource;
import me.taldenex.simpleprints.data.source.PagesDataSource;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.PageStyle;
import me.taldenex.simpleprints.database.table.PurchasedOrder;
import me.taldenex.simpleprints.listener.OnBookDeleteListener;
import me.taldenex.simpleprints.listener.OnBookInformationChangeListener;
import me.taldenex.simpleprints.listener.OnCreateBookListener;
import me.taldenex.simpleprints.listener.OnGetBookFromServerListener;
import me.taldenex.simpleprints.listener.OnGetBooksFromServerListener;
import me.taldenex.simpleprints.listener.OnModifyListOfPagesListener;
import me.taldenex.simpleprints.listener.OnPaginatedRequestListener;
import me.taldenex.simpleprints.listener.OnSynchronizeBookListener;

import static com.google.common.base.Preconditions.checkNotNull;

public class BooksRepository {

    /**
     * Set by the first getInstance call and cleared by destroyInstance; until it is cleared, later
     * getInstance calls return it and ignore their arguments.
     */
    private static BooksRepository INSTANCE = null;
    private static final String TAG = "BooksRepository";
    private final BooksLocalDataSource booksLocalDataSource;
    private final BooksRemoteDataSource booksRemoteDataSource;
    private final PagesLocalDataSource pagesLocalDataSource;
    private final PagesDataSource pagesRemoteDataSource;
    private final PurchasedOrdersLocalDataSource purchasedOrdersLocalDataSource;
    private final PageStylesLocalDataSource pageStylesLocalDataSource;
    private final ComponentImagesLocalDataSource componentImagesLocalDataSource;
    private final AccountDataSource accountLocalDataSource;
    /**
     * Read once in the constructor; every auth key sent to the server comes from this object, so a
     * different account is only picked up after destroyInstance and a new getInstance.
     */
    private final Account account;
    /**
     * Set by cancelFetchingBooks and reset to false at the start of every getFirstPageOfBookList
     * call.
     */
    private boolean isCancelingFetchingBooks = false;

    private BooksRepository(AccountDataSource accountLocalDataSource,
                            BooksLocalDataSource booksLocalDataSource,
                            BooksRemoteDataSource booksRemoteDataSource,
                            PagesLocalDataSource pagesLocalDataSource,
                            PagesDataSource pagesRemoteDataSource,
                            PurchasedOrdersLocalDataSource purchasedOrdersLocalDataSource,
                            PageStylesLocalDataSource pageStylesLocalDataSource,
                            ComponentImagesLocalDataSource componentImagesLocalDataSource) {
        // checkNotNull throws NullPointerException on a null source, so a missing dependency fails
        // here rather than at its first use.
        this.accountLocalDataSource = checkNotNull(accountLocalDataSource);
        this.booksLocalDataSource = checkNotNull(booksLocalDataSource);
        this.booksRemoteDataSource = checkNotNull(booksRemoteDataSource);
        this.pagesLocalDataSource = checkNotNull(pagesLocalDataSource);
        this.pagesRemoteDataSource = checkNotNull(pagesRemoteDataSource);
        this.purchasedOrdersLocalDataSource = checkNotNull(purchasedOrdersLocalDataSource);
        this.pageStylesLocalDataSource = checkNotNull(pageStylesLocalDataSource);
        this.componentImagesLocalDataSource = checkNotNull(componentImagesLocalDataSource);
        // getFirstPageOfBookList is the one method here that tests this for null before reading
        // its auth key.
        account = accountLocalDataSource.getAccount();
    }

    public static BooksRepository getInstance(AccountDataSource accountLocalDataSource,
                                              BooksLocalDataSource booksLocalDataSource,
                                              BooksRemoteDataSource booksRemoteDataSource,
                                              PagesLocalDataSource pagesLocalDataSource,
                                              PagesDataSource pagesRemoteDataSource,
                                              PurchasedOrdersLocalDataSource purchasedOrdersLocalDataSource,
                                              PageStylesLocalDataSource pageStylesLocalDataSource,
                                              ComponentImagesLocalDataSource componentImagesLocalDataSource) {
        // The arguments are only used when no instance exists yet.
        if (INSTANCE == null) {
            INSTANCE = new BooksRepository(accountLocalDataSource, booksLocalDataSource, booksRemoteDataSource,
                    pagesLocalDataSource, pagesRemoteDataSource, purchasedOrdersLocalDataSource,
                    pageStylesLocalDataSource, componentImagesLocalDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        // The next getInstance call builds a fresh repository and reads the account again.
        INSTANCE = null;
    }

    public void changeInformation(final Book book, final String name, final String spineText, final OnBookInformationChangeListener listener) {
        // The local name and spine text change only after the server reports success; on failure
        // the local book is left as it was.
        booksRemoteDataSource.changeInformation(account.getAuthKey(), book, name, spineText, new OnBookInformationChangeListener() {
            @Override
            public void onSuccess(Boolean success) {
                booksLocalDataSource.saveInformation(book, name, spineText);
                listener.onSuccess(success);
            }

            @Override
            public void onFailed(Throwable e) {
                listener.onFailed(e);
            }
        });
    }

    public Book getBook(long bookId) {
        return booksLocalDataSource.getBook(bookId);
    }

    public Book getBookWithPages(long bookId) {
        Book book = booksLocalDataSource.getBook(bookId);
        // A book id with no local row yields null instead of a book without pages.
        if (book == null) return null;
        // The cast requires getPagesOfBook to return an ArrayList; any other List type would throw
        // ClassCastException here.
        book.setPages((ArrayList<Page>) pagesLocalDataSource.getPagesOfBook(book));
        return book;
    }

    public List<Page> getEmptyPagesOfBook(long book_id) {
        return pagesLocalDataSource.getEmptyPagesOfBook(book_id);
    }

    public void updatePaperType(long bookId, PaperType paperType) {
        booksLocalDataSource.updatePaperType(bookId, paperType);
    }

    public void uploadOrdersOfPages(long bookId, List<Page> reorderedPages, final OnModifyListOfPagesListener listener) {
        // Nothing is stored locally; the critical pages handed on come only from the server's
        // reply, and failures are logged before being forwarded.
        booksRemoteDataSource.uploadOrdersOfPages(account.getAuthKey(), bookId, reorderedPages, new OnModifyListOfPagesListener() {
            @Override
            public void onSuccess(List<Page> criticalPages) {
                listener.onSuccess(criticalPages);
            }

            @Override
            public void onFailed(Throwable e) {
                Log.e(TAG, "uploadOrderOfPages", e);
                listener.onFailed(e);
            }
        });
    }

    public void synchronizeBookWithServer(long bookId, final OnSynchronizeBookListener listener) {
        // The server's book, not the updated local copy, is what the listener finally receives.
        booksRemoteDataSource.getBookFromServer(account.getAuthKey(), bookId, new OnGetBookFromServerListener() {
            @Override
            public void onSuccess(Book book) {
                // A null book from the server is reported as a failure with a null throwable, so
                // listeners must tolerate onFailed(null).
                if (book != null) mergeLocalBookWithServerBook(book, listener);
                else listener.onFailed(null);
            }

            @Override
            public void onFailed(Throwable e) {
                listener.onFailed(e);
            }
        });
    }

    public void getBookFromServer(long bookId, final OnGetBookFromServerListener listener) {
        // Passes the server's book through without writing anything to the local stores.
        booksRemoteDataSource.getBookFromServer(account.getAuthKey(), bookId, new OnGetBookFromServerListener() {
            @Override
            public void onSuccess(Book book) {
                listener.onSuccess(book);
            }

            @Override
            public void onFailed(Throwable e) {
                listener.onFailed(e);
            }
        });
    }

    private void mergeLocalBookWithServerBook(Book serverBook, OnSynchronizeBookListener listener) {
        // With its pages: the merge matches them to the server's by order.
        Book localBook = getBookWithPages(serverBook.getPk());
        // When no local copy exists, the copy step returns at once, yet the listener still gets
        // onSuccess.
        copyServerBookToLocalBook(serverBook, localBook);
        listener.onSuccess(serverBook);
    }

    private void copyServerBookToLocalBook(Book serverBook, Book localBook) {
        // Either side missing makes the whole copy a no-op, including orders and pages.
        if (serverBook == null || localBook == null) return;

        localBook.setSharedKey(serverBook.getSharedKey());
        localBook.setOrderCount(serverBook.getOrderCount());
        localBook.setOrders(serverBook.getOrders());
        localBook.setName(serverBook.getName());
        localBook.setSpineText(serverBook.getSpineText());
        localBook.setPostsCount(serverBook.getPostsCount());
        // Orders are replaced from the list just copied from the server before the book row itself
        // is updated.
        updatePurchasedOrdersOfBook(localBook);
        booksLocalDataSource.updateBook(localBook);
        // Local pages are only touched when the server sent a page list; a null list leaves them
        // all as they are.
        if (serverBook.getPages() != null) copyServerPagesToLocalPages(serverBook, localBook);
    }

    private void copyServerPagesToLocalPages(Book serverBook, Book localBook) {
        // Walking up to the larger of the two maximum orders visits pages that exist on only one
        // side. Example: local max 5 and server max 7 give orders 1 to 7, and orders 6 and 7 have
        // no local page, so they take the creation branch.
        int maxOrder = Math.max(localBook.getMaxLocalOrder(), serverBook.getMaxLocalOrder());
        for (int i = 1; i <= maxOrder; i++) {
            Page localPage = localBook.getPageByOrder(i);
            Page serverPage = serverBook.getPageByOrder(i);
            // copy new pages to the device.
            if (localPage == null) {
                // A server page whose id is positive is not created here, even when no local page
                // holds its order.
                if (serverPage != null && serverPage.getId() <= 0) {
                    serverPage.setBook(localBook);
                    pagesLocalDataSource.createPage(serverPage);
                }
            } else {
                // delete current pages because of pages deleted on the server.
                if (serverPage == null) {
                    // Pages marked as local-only are kept even though the server has no page at
                    // that order.
                    if (!localPage.isLocalPage()) deletePage(localPage);
                } else {
                    // update current pages because of pages modified on the server.
                    if (isDifferentPages(localPage, serverPage)) {
                        // Reusing the local page's id makes updatePage overwrite that existing row
                        // rather than add another.
                        serverPage.setId(localPage.getId());
                        serverPage.setBook(localBook);
                        pagesLocalDataSource.updatePage(serverPage, true);
                        // The style is replaced after the page row so it is keyed to the local
                        // page id kept above.
                        updatePageStyleOfServerPage(localPage, serverPage);
                    }
                }
            }
        }
    }

    /**
     * Pages count as different only by preview thumbnail URL. Example: "a" vs "a" gives false and
     * no update; "a" vs "b" gives true; a null first URL always gives true, so a local page
     * without a thumbnail is always overwritten. Other fields differing under the same URL cause
     * no update.
     */
    private boolean isDifferentPages(Page page1, Page page2) {
        String page1Url = page1.getPreviewThumbnailUrl();
        String page2Url = page2.getPreviewThumbnailUrl();
        return (page1Url == null || !page1Url.equals(page2Url));
    }

    private void updatePurchasedOrdersOfBook(Book book) {
        // All stored orders of the book are deleted first, so the result mirrors the book's
        // current list; an order dropped from that list disappears locally.
        purchasedOrdersLocalDataSource.deleteAllPurchasedOrdersOfBook(book.getPk());
        List<PurchasedOrder> purchasedOrderList = book.getOrders();
        if (purchasedOrderList != null && purchasedOrderList.size() > 0) {
            for (PurchasedOrder order : purchasedOrderList) {
                PurchasedOrder item = purchasedOrdersLocalDataSource.getOrderByPk(order.getId());
                // When a stored order is found for this id, its local id is copied onto the
                // incoming order before it is saved.
                if (item != null) order.setId(item.getId());
                purchasedOrdersLocalDataSource.createOrUpdatePurchasedOrder(order);
            }
        }
    }

    private void updatePageStyleOfServerPage(Page localPage, Page serverPage) {
        // Deleting before creating leaves at most the server's one custom style for this page, or
        // none when the server page has no custom style.
        pageStylesLocalDataSource.deletePageStyleByPageId(localPage.getId());
        PageStyle pageStyle = serverPage.getCustomPageStyle();
        if (pageStyle != null) {
            pageStyle.setPageId(localPage.getId());
            pageStylesLocalDataSource.createPageStyle(pageStyle);
        }
    }

    private void deletePage(Page page) {
        // The page's style is removed before the page itself so the style does not outlive it.
        if (page != null) pageStylesLocalDataSource.deletePageStyleByPageId(page.getId());
        pagesLocalDataSource.removePage(account.getAuthKey(), page);
    }

    public void updateAllFieldsOfBook(Book book) {
        booksLocalDataSource.updateBook(book);
    }

    public void getCurrentPageOfBookList(int page, final OnGetBooksFromServerListener listener) {
        // Fetches the requested page number of the server's book list and forwards it unchanged,
        // with no local write and no check of the cancel flag.
        booksRemoteDataSource.getCurrentPageOfBookList(account.getAuthKey(), page, new OnGetBooksFromServerListener() {
            @Override
            public void onSuccess(List<Book> books) {
                listener.onSuccess(books);
            }

            @Override
            public void onFailed(Throwable e) {
                listener.onFailed(e);
            }
        });
    }

    public void getFirstPageOfBookList(final OnPaginatedRequestListener listener) {
        isCancelingFetchingBooks = false;
        // With no account, nothing is requested and the listener is never called.
        if (account != null) {
            booksRemoteDataSource.getFirstPageOfBookListFromServer(account.getAuthKey(), new OnPaginatedRequestListener() {
                @Override
                public void onSuccess(List<Book> books, int pageCount) {
                    // The flag is cleared when a new first-page fetch starts. After
                    // cancelFetchingBooks(), first-page successes are dropped until then.
                    if (!isCancelingFetchingBooks) listener.onSuccess(books, pageCount);
                }

                @Override
                public void onFailed(Throwable e) {
                    // Failures are forwarded even after cancelFetchingBooks, unlike successes.
                    listener.onFailed(e);
                }
            });
        }
    }

    public void cancelFetchingBooks() {
        isCancelingFetchingBooks = true;
    }

    public void updateMyBooks(List<Book> myBooks) {
        // Only books missing locally are fully created; books already stored just get their
        // purchased orders refreshed, and local books absent from the list are kept.
        createAllBookNotInDatabase(myBooks);
    }

    public List<Book> sortListOfBooks(List<Book> books) {
        // Sorts newest created first; a missing date sorts after every present one. Example:
        // created values t2 > t1 and one null sort as t2, t1, null.
        Collections.sort(books, new Comparator<Book>() {
            @Override
            public int compare(Book book1, Book book2) {
                try {
                    Date date1 = book1.getCreated();
                    Date date2 = book2.getCreated();
                    if (date1 == null) return date2 == null ? 0 : 1;
                    if (date2 == null) return -1;
                    return -1 * date1.compareTo(date2);
                } catch (Exception ex) {
                    Log.e(TAG, "sortListOfBooks", ex);
                }
                return 0;
            }
        });
        // Each book's pages are sorted in place as well, so callers get both levels ordered.
        for (int i = 0; i < books.size(); i++) {
            sortListOfPages(books.get(i));
        }
        return books;
    }

    private Book sortListOfPages(Book book) {
        // A null book or one whose page count is zero or less is returned untouched.
        if (!isEmptyBook(book)) {
            ArrayList<Page> pages = book.getPages();
            Collections.sort(pages, new Comparator<Page>() {
                @Override
                public int compare(Page page1, Page page2) {
                    try {
                        // Ascending by order; Collections.sort is stable, so pages sharing an
                        // order keep their relative positions.
                        if (page1.getOrder() < page2.getOrder()) return -1;
                        if (page1.getOrder() == page2.getOrder()) return 0;
                        else return 1;
                    } catch (Exception ex) {
                        Log.e(TAG, "sortListOfPages", ex);
                    }
                    return 0;
                }
            });
            book.setPages(pages);
        }
        return book;
    }

    private void createAllBookNotInDatabase(List<Book> books) {
        // Loaded once before the loop; isOnList matches incoming books against it by pk only.
        List<Book> previous = getAllBooks();
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                final Book book = books.get(i);
                // A newly seen book gets a full local copy with orders and pages; for a known book
                // only its purchased orders are rewritten, not its name or pages.
                if (!isOnList(book, previous)) createLocalBook(book);
                else updatePurchasedOrdersOfBook(book);
            }
        }
    }

    @SuppressWarnings("unused")
    private void updateAllBooksInList(List<Book> books) {
        // Loads each book's local copy with its pages by pk and applies the same field, order and
        // page copy used by synchronization.
        for (Book book : books) {
            Book localBook = booksLocalDataSource.getBookByPk(book.getPk());
            localBook.setPages((ArrayList<Page>) pagesLocalDataSource.getPagesOfBook(localBook));
            copyServerBookToLocalBook(book, localBook);
        }
    }

    public boolean isEmptyBook(Book book) {
        // A null book or a page count of zero or less both count as empty.
        return (book == null || book.getPageCount() <= 0);
    }

    @SuppressWarnings("unused")
    private List<Book> removeDeletedBooksOfDatabase(List<Book> books) {
        List<Book> outputBooks = new ArrayList<>();
        if (books != null && books.size() > 0) {
            for (Book book : books) {
                Book localBook = getBookByPk(book.getPk());
                if (localBook != null && localBook.isDeleted()) {
                    pagesLocalDataSource.deleteAllPagesOfBook(localBook);
                    booksLocalDataSource.deleteBook(localBook);
                    purchasedOrdersLocalDataSource.deleteAllPurchasedOrdersOfBook(localBook.getPk());
                } else outputBooks.add(book);
            }
        }
        return outputBooks;
    }

    public List<Book> getAllBooks() {
        List<Book> books = booksLocalDataSource.getAllExistBooks();
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                // Full page lists are attached before sorting, which then orders both books and
                // pages.
                ArrayList<Page> pages = (ArrayList<Page>) pagesLocalDataSource.getPagesOfBook(books.get(i));
                books.get(i).setPages(pages);
            }
            books = sortListOfBooks(books);
        }
        return books;
    }

    public List<Book> getAllPreviewBooks() {
        List<Book> books = booksLocalDataSource.getAllExistBooks();
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                // Same as getAllBooks except each book carries only its preview pages.
                ArrayList<Page> pages = (ArrayList<Page>) pagesLocalDataSource.getPreviewPagesOfBook(books.get(i));
                books.get(i).setPages(pages);
            }
            books = sortListOfBooks(books);
        }
        return books;
    }

    private boolean isOnList(Book book, List<Book> previous) {
        // Linear scan by pk, so the whole check costs about books times previous comparisons.
        for (Book item : previous) if (book.getPk() == item.getPk()) return true;
        return false;
    }

    public void createLocalBook(Book book) {
        booksLocalDataSource.createBook(book);
        // Orders are cleared and then re-created from the book, so the stored orders match its
        // list exactly.
        purchasedOrdersLocalDataSource.deleteAllPurchasedOrdersOfBook(book.getPk());
        List<PurchasedOrder> orders = book.getOrders();
        if (orders != null && orders.size() > 0) for (PurchasedOrder order : orders)
            purchasedOrdersLocalDataSource.createOrUpdatePurchasedOrder(order);
        deleteAndCreateAllPagesOfBook(book);
    }

    private boolean deleteAndCreateAllPagesOfBook(Book book) {
        // Existing local pages of the book are removed via deletePagesOfBook before the book's
        // pages are written again.
        pagesLocalDataSource.deletePagesOfBook(book);
        // copy all pages of the server book to the device.
        if (!isEmptyBook(book)) {
            for (int i = 0; i < book.getPageCount(); i++) {
                Page page = book.getPages().get(i);
                page.setBook(book);
                pagesLocalDataSource.createPage(page);
                List<ComponentImage> images = page.getComponentImages();
                // The page is read back by pk to learn the local id createPage assigned, which the
                // component images are then linked to.
                Page currentPage = pagesLocalDataSource.getPageByPk(page.getPk());
                if (currentPage != null && images != null && images.size() > 0) {
                    for (ComponentImage image : images) {
                        image.setPageId(currentPage.getId());
                        componentImagesLocalDataSource.updateComponentImage(image);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike getBook, this looks the book up by pk and also attaches each page's custom style from
     * the style store.
     */
    public Book getBookByPk(long bookPk) {
        Book book = booksLocalDataSource.getBookByPk(bookPk);
        if (book != null) {
            book.setPages((ArrayList<Page>) pagesLocalDataSource.getPagesOfBook(book));
            for (Page page : book.getPages())
                page.setCustomPageStyle(pageStylesLocalDataSource.getPageStyleByPageId(page.getId()));
        }
        return book;
    }

    public void setDeletedStatusOfBook(Book book, boolean isDeleted) {
        // Only the local flag changes; deleting on the server is done separately by
        // deleteBookOnServer.
        booksLocalDataSource.setDeletedStatusOfBook(book, isDeleted);
    }

    public void deleteBookOnServer(final Book book, final OnBookDeleteListener listener) {
        // A successful server deletion is forwarded without any local change.
        booksRemoteDataSource.deleteBookOnServer(account.getAuthKey(), book, new OnBookDeleteListener() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                listener.onSuccess(isSuccess);
            }

            @Override
            public void onFailed(Throwable e) {
                listener.onFailed(e);
            }
        });
    }

    public void createBook(String name, final OnCreateBookListener listener) {
        // The book is stored locally only after the server creates it, and the listener receives
        // that server book.
        booksRemoteDataSource.createBook(account.getAuthKey(), name, new OnCreateBookListener() {
            @Override
            public void onSuccess(Book book) {
                booksLocalDataSource.createBook(book);
                listener.onSuccess(book);
            }

            @Override
            public void onFailed(Throwable e) {
                listener.onFailed(e);
            }
        });
    }

    public int getMaxLocalOrderOfBook(long bookId) {
        return pagesLocalDataSource.getMaxLocalOrderOfBook(bookId);
    }
}
