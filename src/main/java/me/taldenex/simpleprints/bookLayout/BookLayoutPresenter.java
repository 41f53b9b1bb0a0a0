/*
 * Runs the book layout screen. It loads a book and its pages from the repositories and keeps
 * `pagesOnBookLayout`, the adapter list in which null entries are empty slots, in step with the
 * view. It also drives each page through its states: an image upload on a shared executor, then
 * creating the page on the server, then FINISH, plus the modify and delete paths. Each step writes
 * the new state to `pagesRepository`, then reloads the layout from the database. Most methods
 * dereference `book` and `pagesOnBookLayout`, so `setBook` must run first. A timer retries failed
 * pages every 30 s on the main thread until `stopTimer`, and a background `ScrollThread`,
 * coordinated through volatile flags, auto-scrolls while a page is dragged near an edge.
 */
package me.taldenex.simpleprints.bookLayout;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.UploadedPageData;
import me.taldenex.simpleprints.business.ComponentImageBusiness;
import me.taldenex.simpleprints.data.repository.AccountRepository;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.data.repository.BooksRepository;
import me.taldenex.simpleprints.data.repository.PageStylesRepository;
import me.taldenex.simpleprints.data.repository.PagesRepository;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.Session;
import me.taldenex.simpleprints.listener.OnBookInformationChangeListener;
import me.taldenex.simpleprints.listener.OnCreateNewPageListener;
import me.taldenex.simpleprints.listener.OnDeletePageListener;
import me.taldenex.simpleprints.listener.OnGetBookFromServerListener;
import me.taldenex.simpleprints.listener.OnModifyListOfPagesListener;
import me.taldenex.simpleprints.listener.OnModifyPageListener;
import me.taldenex.simpleprints.listener.OnSynchronizeBookListener;
import me.taldenex.simpleprints.listener.OnUploadComponentImageToS3Listener;
import me.taldenex.simpleprints.listener.OnUploadImageToS3Listener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.task.FixConflictTask;
import me.taldenex.simpleprints.task.UploadComponentImageTask;
import me.taldenex.simpleprints.task.UploadImageTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the contract's presenter. `book`, `pagesOnBookLayout` and `addedPages` are shared by
 * the view callbacks, the repository listeners and the retry timer, and these listeners re-read
 * pages from the database before acting, because only the database holds their latest state.
 */
public class BookLayoutPresenter implements BookLayoutContract.Presenter {

    private static final String TAG = "BookLayoutPresenter";

    /**
     * Milliseconds between two runs of the retry timer, so 30000 means every 30 seconds.
     */
    private static final int RETRY_PERIOD = 30000;

    /**
     * Margin in pixels from the top or bottom edge below which `moveDragView` starts
     * auto-scrolling the layout.
     */
    private static final int DRAG_THRESHOLD_PX = 180;

    /**
     * Created anew by each `startTimer` call and cancelled by `stopTimer`. A cancelled `Timer`
     * cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask timerTask;

    private Context context;
    private BookLayoutContract.View view;

    // Repositories
    private AccountRepository accountRepository;
    private BooksRepository booksRepository;
    private PagesRepository pagesRepository;
    private PageStylesRepository pageStylesRepository;
    private AnalyticsRepository analyticsRepository;

    // Data
    private Book book;

    /**
     * Page order that marks the cover. It is used by `clickPage`, `changeCaptionOfCoverPage` and
     * `isBookMissingCoverPage`, and `saveOrderOfPagesAfterMoving` maps list index 0 to it.
     */
    private final int COVER_POST_ORDER = 1;

    /**
     * Adapter list for the recycler view. A null entry is an empty slot, and the last entry is
     * treated as the back item. `saveOrderOfPagesAfterMoving` never assigns an order to indices 1
     * and 2. It is rebuilt by `updateBookContentLayout` and merged by `reloadBookLayout`.
     */
    private List<Page> pagesOnBookLayout;

    /**
     * Index of the item being dragged, or -1 when there is none. It is set by
     * `setCurrentPositionOfDragView`, reset by `dropPage`, and used as the source index by
     * `movePage(int)`.
     */
    private int currentPosition = -1;

    /**
     * Net count of empty slots the user has added: +2 per row, +1 per wedge, −1 per removed empty
     * slot, −2 per removed row. Its parity decides whether the second-to-last item is a half-row
     * (view type 6) and whether `modifyLastRow` drops the last element.
     */
    private int addedPages;

    /**
     * Direction read by `ScrollThread` on each step: true scrolls by −200 (up), false by +200
     * (down). It is volatile because the scroll thread reads it.
     */
    private volatile boolean isUp;

    /**
     * Cleared by `stopScroll`. A running `ScrollThread` checks it before every step and exits once
     * it is false.
     */
    private volatile boolean isAvailableToScroll = true;

    /**
     * True while a scroll thread is running. It keeps `scrollBookLayout` from starting a second
     * thread in the same direction.
     */
    private volatile boolean isScrolling = false;

    /**
     * The thread currently allowed to scroll. A thread that finds a different value here knows it
     * has been replaced or stopped, and it exits.
     */
    private volatile Thread scrollThread;

    /**
     * Time in ms at which the "cannot remove" notification was last shown. It limits that
     * notification to once per 3 seconds.
     */
    private long lastToastShowed;

    /**
     * Debounce flag for `clickPage`. Every branch clears it except the one that opens the page
     * editor, and `start()` clears it when the screen starts again.
     */
    private boolean isClickingPage = false;


    // • Life cycle
    public BookLayoutPresenter(Context context,
                               BookLayoutContract.View view,
                               AccountRepository accountRepository,
                               BooksRepository booksRepository,
                               PagesRepository pagesRepository,
                               PageStylesRepository pageStylesRepository,
                               AnalyticsRepository analyticsRepository) {
        // `checkNotNull` returns its argument or throws `NullPointerException` with the given
        // message, so a missing dependency fails at construction instead of at first use.
        this.context = Preconditions.checkNotNull(context, "context cannot be null!");
        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        this.accountRepository = Preconditions.checkNotNull(accountRepository, "accountRepository cannot be null!");
        this.booksRepository = Preconditions.checkNotNull(booksRepository, "booksRepository cannot be null!");
        this.pagesRepository = Preconditions.checkNotNull(pagesRepository, "pagesRepository cannot be null!");
        this.pageStylesRepository = Preconditions.checkNotNull(pageStylesRepository, "pageStylesRepository cannot be null!");
        this.analyticsRepository = Preconditions.checkNotNull(analyticsRepository, "analyticsRepository cannot be null!");

        // Registers with the view only after every field has been assigned, so the view can call
        // back into a fully built presenter.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // Re-arms page clicks after returning from the page editor, because `clickPage` leaves the
        // flag set on that path.
        isClickingPage = false;
        // The tutorial and its analytics event appear only for a new account and only once
        // `setBook` has loaded a book.
        if (isNewAccount() && book != null) {
            analyticsRepository.addEventToBatch(R.string.event_book_layout_tutorial_displayed, book.getPk());
            view.displayTutorialLayout();
        }
    }

    @Override
    public boolean isNewAccount() {
        return accountRepository.isNewAccount();
    }

    /**
     * Passes the book's highest local order as the start position, so picked photos are placed
     * after the existing pages. It needs `book` to be loaded.
     */
    @Override
    public void addMorePhotos() {
        // Go to Image picker screen
        view.goToImagesPickerScreenToAddPhotos(book, book.getMaxLocalOrder());
    }


    // • BookLayout Contract Presenter methods
    @Override
    public void setBook(long bookPk) {
        // A non-positive pk means there is no book. The view is cleared and `book` keeps whatever
        // value it had before.
        if (bookPk <= 0) {
            view.clearView();
            return;
        }

        // Get book from database
        book = booksRepository.getBookWithPages(bookPk);

        // Logs the loaded book at error level.
        Log.e(TAG, "book: " + book);

        // Unknown pk: the repository returned nothing, so `book` is now null and the view is
        // emptied.
        if (book == null) {
            view.clearView();
            return;
        }

        // Always true at this point, because null returned above. The background task copies page
        // metadata from the server into the local rows.
        if (book != null) {
            // Update metadata of pages from server
            new UpdateMetadataOfPagesTask(booksRepository, pagesRepository, book.getPk()).execute();
        }

        // Save last viewed book
        accountRepository.saveLastViewedBook(bookPk);

        // Duplicate rows are removed before the layout list is built, so each pk shows up only
        // once in it.
        deleteDuplicatedPagesOnDatabase();

        // Builds `pagesOnBookLayout`. `removeDeletingPages` and `retryAllFailedPages` iterate over
        // that list, so this call has to come before them.
        updateBookContentLayout();

        // Starts an image upload for each page of the book that still needs one.
        uploadNewPagesToS3();

        // Resends deletes for pages left in IS_DELETING and deletes the book's empty pages on the
        // server.
        removeDeletingPages();

        // Retries pages in a failed state right away. `startTimer` then repeats this every
        // `RETRY_PERIOD`.
        retryAllFailedPages();

        // Pushes the current local page orders to the server before the retry timer is scheduled.
        uploadOrdersOfPages();

        // Schedule retrying failed pages
        startTimer();
    }

    @Override
    public void refresh() {
        // For a new account, refresh does nothing except stop the indicator. Every branch here,
        // and both sync callbacks, call `setRefreshing(false)`.
        if (!isNewAccount()) {
            analyticsRepository.addEventToBatch(R.string.event_book_layout_refresh, book.getPk());

            // Get new book from local database
            book = booksRepository.getBookWithPages(book.getPk());

            // The book is reloaded from the database first because the listeners store page states
            // there and not on this object. `canRefreshBook` refuses the sync while any page is
            // being edited or is in an unfinished upload, create or delete state.
            boolean canRefreshBook = canRefreshBook(book.getPages());

            if (canRefreshBook) {
                // Get book from server
                booksRepository.synchronizeBookWithServer(book.getPk(), new OnSynchronizeBookListener() {
                    @Override
                    public void onSuccess(Book result) {
                        // `reloadBookLayout` merges the synced database state into the list and
                        // keeps any extra trailing empty slots.
                        reloadBookLayout();
                        view.setRefreshing(false);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        view.setRefreshing(false);
                        Log.e(TAG, "onRefresh", e);
                        analyticsRepository.sendCrashToFirebase(e);
                    }
                });
            } else {
                view.setRefreshing(false);
            }
        } else {
            view.setRefreshing(false);
        }
    }

    @Override
    public void addNewPhotos(List<LocalImage> localImageList, int startPosition) {
        // Work is split across threads. `onPreExecute` shifts the orders of existing pages,
        // `doInBackground` creates the new page rows, and `onPostExecute` rebuilds the layout and
        // starts the uploads.
        new AddNewImagesToBookTask(localImageList, startPosition).execute();
    }

    @Override
    public void clickPage(final int order, final ImageView pageImageView) {
        // Prevent rapid clicking
        if (isClickingPage) {
            return;
        }
        // Set before any work. It is cleared again in each branch below except when the page
        // editor opens.
        isClickingPage = true;

        // Order + 1 because order started from top
        // Get new book from local database
        book = booksRepository.getBookWithPages(book.getPk());
        // Adapter positions start at 0 and page orders at 1. For example, tapping position 0 looks
        // up order 1, which is the cover.
        Page page = book.getAvailablePageByOrder(order + 1);

        // No available page at that order means the slot is empty, so the picker opens with this
        // order as the start position.
        if (page == null) { // Page is empty

            analyticsRepository.addEventToBatch(R.string.event_book_layout_empty_page_tapped, book.getPk());
            // Upload photos to empty pages
            view.goToImagesPickerScreenToAddPhotos(book, order);
            isClickingPage = false;

        } else if (page.getOrder() == COVER_POST_ORDER) { // Cover page

            analyticsRepository.addEventToBatch(R.string.event_book_layout_cover_photo_tapped, book.getPk());

            // The menu title defaults to "add cover text" and switches to "edit" when the cover
            // already has a text overlay or a non-empty caption.
            String title = context.getString(R.string.add_cover_text);
            // If book has text overlay or book has caption
            if (pageStylesRepository.isTextOverlayPresent(page) ||
                    !TextUtils.isEmpty(page.getCaption())) {
                title = context.getString(R.string.edit_cover_text);
            }
            // Display menu, this menu has two action Add/Edit cover text
            view.showCoverPageMenu(book, pageImageView, page, title);
            isClickingPage = false;

        } else { // Middle page

            // Re-reads the page by its local id to get its current state, since the object in the
            // book may be stale.
            Page newPage = pagesRepository.getPageById(page.getId());

            if (newPage != null) {
                // A page that is being deleted cannot be opened. The user gets a notice instead.
                if (newPage.getState() == Page.State.IS_DELETING) {
                    view.showNotificationWhenRemovingDeletingPage();
                    isClickingPage = false;
                } else {
                    // Going to page editor screen
                    analyticsRepository.addEventToBatch(R.string.event_book_layout_page_with_picture_tapped, book.getPk());
                    view.goToPageEditorScreen(book, newPage.getId());
                }
            } else {
                // The page is no longer in the database, so only the click guard is released.
                isClickingPage = false;
            }

        }
    }


    @Override
    public void clickRemovePageButton(Page page, int order) {
        // If page is empty then order of pageOnBookLayout not equal to order of page
        // So we have to check conditions carefully.
        if (page != null) {
            // Re-reads the page so the check uses its current state. The two `if`s below cannot
            // both apply: a local page is always offered for removal, and a server page is offered
            // only when it is not already being deleted.
            Page newPage = pagesRepository.getPageById(page.getId());

            if (newPage != null && newPage.isLocalPage()) {
                view.showDialogToRemovePage(newPage);
            }

            if (newPage != null && !newPage.isLocalPage()) {
                if (newPage.getState() == Page.State.IS_DELETING) {
                    view.showNotificationWhenRemovingDeletingPage();
                } else {
                    view.showDialogToRemovePage(newPage);
                }
            }
        } else {
            // Send user interactive with remove empty page buttons to analytics
            String metaData = String.format(context.getString(R.string.event_book_layout_empty_page_remove_button_tapped_meta_data),
                    String.valueOf(order), String.valueOf(book.getPk()));
            // Empty-slot case: the analytics metadata carries the slot index and the book pk.
            analyticsRepository.addEventToBatch(R.string.event_book_layout_empty_page_remove_button_tapped, metaData);

            // Allowed only when `canDeleteEmptyPage` agrees. Otherwise the throttled notice below
            // is shown.
            if (canDeleteEmptyPage(pagesOnBookLayout, order)) {
                // Remove empty page
                pagesOnBookLayout.remove(order);
                // One fewer user-added slot. `modifyLastRow` reads the new parity right after
                // this.
                addedPages--;

                // If we remove the first empty page, The row was removed too.
                // So we need to remove the one more empty page
                // This means that we have to change a the second empty page to cover position
                if (order == 0) {
                    // After the slot at index 0 is removed, the entry now at index 2 (formerly
                    // index 3) moves to the front, so the cover position holds an entry again.
                    Page page1 = pagesOnBookLayout.remove(2);
                    pagesOnBookLayout.add(0, page1);
                }

                // If we delete page and calculate addedPage % 2 == 0
                // This means that, we must to remove the last row of book layout
                boolean isChanged = modifyLastRow(pagesOnBookLayout, order, addedPages);

                // We changed order of pages so we need to upload the orders
                uploadOrdersOfPages();

                // `isChanged` tells the view whether `modifyLastRow` dropped the last element,
                // which means a row disappeared.
                view.removeEmptyPage(order, pagesOnBookLayout, isChanged, addedPages);
            } else {
                // Limits the notice to once every 3000 ms. For example, a second tap 1.2 s after
                // the first shows nothing.
                long currentTimestamp = System.currentTimeMillis();
                if (currentTimestamp - lastToastShowed > 3000) {
                    lastToastShowed = currentTimestamp;
                    view.showNotificationWhenRemovingPages();
                }
            }
        }
    }

    @Override
    public void removePage(Page page) {
        // A local page is marked deleting, removed from the local database at once, and the layout
        // reloads. A server page stays IS_DELETING until the server callback deletes the row or
        // marks it DELETED_FAILED.
        if (page != null) {
            if (page.isLocalPage()) {
                // Remove page on server
                removePageOnServer(page);
                // Remove page from local database
                removeLocalPage(page);
                // Reload book layout
                reloadBookLayout();
            } else {
                // Remove page on server
                removePageOnServer(page);
            }
        }
    }

    @Override
    public void uploadOrdersOfPages() {
        // Reads the available pages from the database and sends only the non-local ones.
        // `updateOrdersOfBookComplete` writes the orders the server returns back into the local
        // rows.
        List<Page> pages = pagesRepository.getAvailablePageList(book.getId());

        List<Page> pageList = new ArrayList<>();

        // No request is made when the book has no available pages, or when all of them are local.
        if (pages != null && pages.size() > 0) {

            for (Page page : pages) {
                if (page != null) {
                    // Only upload pages on server
                    if (!page.isLocalPage()) {
                        pageList.add(page);
                    }
                }
            }

            if (pageList.size() > 0) {
                booksRepository.uploadOrdersOfPages(book.getPk(), pageList, new OnModifyListOfPagesListener() {
                    @Override
                    public void onSuccess(List<Page> result) {
                        updateOrdersOfBookComplete(result);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        Log.e(TAG, "uploadOrderOfPages", e);
                        analyticsRepository.sendCrashToFirebase(e);
                    }
                });
            }
        }
    }

    @Override
    public void showDedicationDialog() {
        view.showDedicationDialog(book);
    }

    @Override
    public void changeDedicationText(final String text) {
        // The dedication is stored as the book's name: it is compared with `getName()` and, on
        // success, written with `setName`. A null text or an unchanged text sends nothing.
        if (text != null && !text.equals(book.getName())) {
            // Built before the request so that both callbacks log the same text. The loading
            // dialog shown next is hidden in both callbacks.
            final String metaData = String.format(context.getString(R.string.event_dedication_update_meta_data), text);
            view.showLoadingDialog();
            booksRepository.changeInformation(book, text, null, new OnBookInformationChangeListener() {
                @Override
                public void onSuccess(Boolean result) {
                    analyticsRepository.addEventToBatch(R.string.event_dedication_update_successfully, metaData);
                    book.setName(text);
                    view.hideLoadingDialog();
                    view.changeDedication(text);
                }

                @Override
                public void onFailed(Throwable e) {
                    view.hideLoadingDialog();
                    Log.e(TAG, "changeDedicationText: " + e);
                    analyticsRepository.addEventToBatch(R.string.event_dedication_update_fail, metaData);
                    analyticsRepository.sendCrashToFirebase(e);
                }
            });
        }
    }

    @Override
    public void addNewRow() {
        // Two nulls make one row of empty slots. They are inserted just before the last element,
        // so the back item stays last.
        List<Page> emptyPages = new ArrayList<>();
        emptyPages.add(null);
        emptyPages.add(null);

        // We no need to update order of books on local database and server because only the last two pages is changed.

        pagesOnBookLayout.addAll(pagesOnBookLayout.size() - 1, emptyPages);
        // The compound assignment updates the field first, and the view then receives the new
        // count.
        view.addNewRow(pagesOnBookLayout, addedPages += 2);
    }

    @Override
    public void removeRow() {
        // Needs at least 26 entries. For example, with 26 entries that are both empty slots,
        // indices 24 and 23 are removed, and the last entry is untouched. Any real page in those
        // two slots is deleted first through `removePage`.
        if (pagesOnBookLayout.size() >= 26) {
            // Remove the pages of the last row
            removePageAtPosition(pagesOnBookLayout.size() - 2);
            removePageAtPosition(pagesOnBookLayout.size() - 3);
            // We do no need to update order of books on local database and server because only the last two pages is changed.
            pagesOnBookLayout.remove(pagesOnBookLayout.size() - 2);
            // The second `remove` uses `size() - 2` again because the first call shrank the list.
            // For 26 entries it removes index 24 and then index 23.
            pagesOnBookLayout.remove(pagesOnBookLayout.size() - 2);
            view.removeRow(pagesOnBookLayout, addedPages -= 2);
        } else {
            view.showNotificationWhenRemovingPages();
        }
    }

    @Override
    public void addNewEmptyPage(int order) {
        // Send wedge clicked to analytics
        String metaData = String.format(context.getString(R.string.event_book_layout_wedge_clicked_meta_data),
                String.valueOf(order));
        analyticsRepository.addEventToBatch(R.string.event_book_layout_wedge_clicked, metaData);
        // The `++` prefix updates `addedPages` before `modifyLastRow` reads its parity.
        pagesOnBookLayout.add(order, null);
        // `modifyLastRow` either adds another empty slot before the last entry or, when the count
        // is even and the list has at least 24 entries, drops the last element. It also saves the
        // orders from `order` onward.
        boolean isChanged = modifyLastRow(pagesOnBookLayout, order, ++addedPages);
        // Sends the orders that `modifyLastRow` just wrote locally.
        uploadOrdersOfPages();
        view.addNewEmptyPage(order, pagesOnBookLayout, addedPages, isChanged);
    }

    @Override
    public void dropPage(int order) {
        // −1 means there is no drop target.
        if (order == -1) {
            return;
        }
        // Taking the entry out and putting it back at the same index leaves the list as it was.
        // The actual reordering happened in `movePage` during the drag, and this call only
        // refreshes the view with the final list.
        pagesOnBookLayout.add(order, pagesOnBookLayout.remove(order));
        currentPosition = -1;
        // The view gets the final list before the drag position is reset, and auto-scroll stops.
        view.movePage(pagesOnBookLayout, order, addedPages);
        view.setCurrentDragPositionToAdapter(currentPosition);
        stopScroll();
        // Renumbers every entry from index 0 to the end, then uploads the result. A drag can shift
        // any page between the two positions.
        saveOrderOfPagesAfterMoving(0, pagesOnBookLayout.size() - 1, pagesOnBookLayout);
        uploadOrdersOfPages();
    }

    @Override
    public void movePage(int oldPosition, int newPosition) {
        // `remove` shifts later items left and `add` shifts them back right. For example, moving
        // from 5 to 8 puts the item at index 8, and the old items 6–8 end up at 5–7.
        if (oldPosition != newPosition) {
            // Removes the element at the specified position in this list.
            // Shifts any subsequent elements to the left (subtracts one from their indices).
            pagesOnBookLayout.add(newPosition, pagesOnBookLayout.remove(oldPosition));

            // Send moved page to analytics
            String metaData = String.format(context.getString(R.string.event_book_layout_move_page_meta_data),
                    oldPosition, newPosition);
            analyticsRepository.addEventToBatch(R.string.event_book_layout_move_page, metaData);
        }
        // Called even when the positions are equal, so the view can redraw after a no-op move.
        view.moveImageToAnotherPage(pagesOnBookLayout, oldPosition, newPosition, addedPages);
    }

    @Override
    public void movePage(int order) {
        // Uses the stored drag position as the source index.
        movePage(this.currentPosition, order);
    }


    @Override
    public void moveDragView(float hoverViewY, int topMargin, int bottomMargin) {
        // Both margins at least 180 px means the dragged view is away from both edges, so
        // auto-scroll stops.
        if (topMargin >= DRAG_THRESHOLD_PX && bottomMargin >= DRAG_THRESHOLD_PX) {
            stopScroll();
            return;
        }

        if (topMargin < DRAG_THRESHOLD_PX) {
            // Scroll to top
            if (!isUp) {
                stopScroll();
            }
            isUp = true;
            scrollBookLayout();

        } else if (bottomMargin < DRAG_THRESHOLD_PX) {
            // Scroll to bottom
            if (isUp) {
                stopScroll();
            }
            isUp = false;
            scrollBookLayout();

        } else {
            stopScroll();
        }
    }

    @Override
    public boolean canDragAndDrop(int viewHolderPosition, int viewType) {
        // Both the dragged index and the target index must lie strictly between 2 and the last
        // index. For example, with 26 entries only 3–24 are allowed. A `currentPosition` of −1 is
        // always refused.
        int length = pagesOnBookLayout.size() - 1;

        if (currentPosition <= 2 || viewHolderPosition <= 2 ||
                currentPosition >= length || viewHolderPosition >= length) {
            // Cannot move cover page and back page
            return false;
        }
        // Index `length - 1` is refused for view type 6, the half-filled last-row slot from
        // `getItemViewTypeOfRecyclerView`.
        if ((currentPosition == length - 1 || viewHolderPosition == length - 1)
                && viewType == 6) {
            // Cannot move pages in the right-middle position
            return false;
        }
        // Drag and drop is available
        return true;
    }

    @Override
    public void setCurrentPositionOfDragView(int position) {
        currentPosition = position;
    }

    @Override
    public int getPageListSize() {
        // Throws if `setBook` has not built the list yet.
        return pagesOnBookLayout.size();
    }

    @Override
    public void editPages(Intent data) {
        // Reads the editor's result extras: two serialized page lists stored under fixed keys. An
        // intent without extras does nothing.
        Bundle bundle = data.getExtras();

        if (bundle != null) {

            List<Page> duplicatedPageList = (List<Page>) bundle.getSerializable("DUPLICATED_PAGE_LIST");
            List<Page> editedPageList = (List<Page>) bundle.getSerializable("EDITED_PAGE_LIST");

            // Duplicates are removed first, because doing so also lowers the orders of the edited
            // pages that come after them.
            removeDuplicatedPhotos(duplicatedPageList, editedPageList);

            if (editedPageList != null) {
                for (Page page : editedPageList) {
                    // A page whose component images changed goes through the full image upload
                    // again. Any other edited page is only modified on the server.
                    if (page.isChangedComponentImages()) {
                        uploadNewPageToS3(page);
                    } else {
                        modifyPage(page);
                    }
                }
            }
        }
    }


    @Override
    public void changeCaptionOfCoverPage() {
        // Get new book from local database
        book = booksRepository.getBookWithPages(book.getPk());
        // The cover is found by order 1 in the freshly reloaded book. It is sent to the server
        // only when it is marked as editing and is in IS_CREATING_NEW_PAGE or FINISH.
        Page coverPage = book.getPageByOrder(COVER_POST_ORDER);
        if (coverPage.isEditing() && (coverPage.getState() == Page.State.IS_CREATING_NEW_PAGE ||
                coverPage.getState() == Page.State.FINISH)) {
            modifyPage(coverPage);
        }
    }

    @Override
    public void checkBookToGoToSelectBookTypeScreen() {
        // Get new book with local database
        book = booksRepository.getBookWithPages(book.getPk());

        if (book != null) {
            // Checks run in this order: a missing cover, then missing cover text, and only when
            // both pass does the user move on to choosing the book type.
            if (isBookMissingCoverPage(book)) {
                view.scrollToFirstVisibleItem();
                view.showMissingCoverDialog();
            } else if (pageStylesRepository.isBookMissingCoverText(book)) {
                view.scrollToFirstVisibleItem();
                view.showCoverCustomizationDialog(book);
            } else {
                // Fix conflict
                FixConflictTask fixConflictTask = new FixConflictTask(context.getApplicationContext(), book.getPk());
                // The conflict task runs asynchronously. Navigation on the next line does not wait
                // for it.
                fixConflictTask.execute();

                // All pages are good! Go to next screen
                view.goToSelectBookTypeScreen(book);
            }
        }
    }

    @Override
    public void updateBookWithHasSeenCustomText(boolean isSeenCustomText) {
        // Saves the flag with a full update of the book row.
        book.setHasSeenCustomText(isSeenCustomText);
        booksRepository.updateAllFieldsOfBook(book);
    }

    @Override
    public void goToPreviewScreen() {
        String optionValue = context.getString(R.string.preview);
        // Metadata is a JSON object holding the option name and `book.pk`.
        String metaData = getMetaDataForAnalytics("option", optionValue);

        analyticsRepository.addEventToBatch(R.string.event_book_layout_more_option_selected, metaData);

        view.goToPreviewScreen(book);
    }

    @Override
    public void goToShareScreen() {
        String optionValue = context.getString(R.string.share);
        String metaData = getMetaDataForAnalytics("option", optionValue);
        analyticsRepository.addEventToBatch(R.string.event_book_layout_more_option_selected, metaData);

        view.goToShareScreen(book);
    }

    @Override
    public int getItemViewTypeOfRecyclerView(int position, int itemCount, int addedPage) {
        // Positions 0–2 get types 0–2, the last position type 5, the second-to-last type 6 when
        // `addedPage` is odd, and the rest alternate 3 (odd) and 4 (even). For example, with 26
        // items and `addedPage` −1, Java's `-1 % 2` is −1 and `abs` makes it 1, so position 24
        // gets type 6.
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else if (position == 2) {
            return 2;
        } else if (position == itemCount - 1) {
            return 5;
        } else if (position == itemCount - 2 && Math.abs(addedPage % 2) == 1) {
            return 6;
        } else if (position % 2 == 1) {
            return 3;
        } else {
            return 4;
        }
    }

    @Override
    public void removeDeletingPages() {
        // Remove deleting pages
        for (Page page : pagesOnBookLayout) {
            if (page == null) {
                continue;
            }
            if (page.getState() == Page.State.IS_DELETING) {
                removePageOnServer(page);
            }
        }

        List<Page> pages = booksRepository.getEmptyPagesOfBook(book.getId());

        for (Page page : pages) {
            if (page != null) {
                removePageOnServer(page);
            }
        }
    }

    @Override
    public void showTapToRetryMenu(ImageView pageImageView, Page page) {
        view.showTapToRetryMenu(pageImageView, page);
    }

    @Override
    public void retryPage(Page page) {
        // Only the three failed states lead to an action, and each one reruns the step that
        // failed. Every other state falls through, so callers may pass any page.
        switch (page.getState()) {
            case DELETED_FAILED: {
                removePage(page);
                break;
            }
            case UPLOADED_TO_S3_FAILED: {
                uploadNewPageToS3(page);
                break;
            }
            case CREATING_NEW_PAGE_FAILED: {
                createNewPage(page);
                break;
            }
        }
    }


    @Override
    public void stopTimer() {
        // `cancel` stops future runs and `purge` removes cancelled tasks from the queue. Nothing
        // happens if `startTimer` never ran.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    // • Private methods
    private void startTimer() {
        timer = new Timer();
        // `TimerTask.run` executes on the timer's own thread, so it posts to the main looper,
        // where the list and the view are touched. The first run comes 1 ms after scheduling, and
        // later runs every `RETRY_PERIOD`.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(() -> retryAllFailedPages());
            }
        };
        // Each run posts retryAllFailedPages to the main thread. stopTimer cancels it.
        timer.schedule(timerTask, 1, RETRY_PERIOD);
    }

    /**
     * True when the book has no page at order 1.
     */
    public boolean isBookMissingCoverPage(Book book) {
        return book.getPageByOrder(COVER_POST_ORDER) == null;
    }


    private void removeDuplicatedPhotos(List<Page> duplicatedPageList, List<Page> editedPageList) {
        // Duplicates are sorted by ascending order, each one is deleted through
        // `removePageOnServer`, and the remaining orders are then closed up from the highest
        // removed order down.
        if (duplicatedPageList != null && duplicatedPageList.size() > 0) {
            // Sort pages by post order of page
            List<Page> duplicatedPages = sortPageList(duplicatedPageList);

            // Remove duplicated pages and images
            for (int i = duplicatedPages.size() - 1; i >= 0; i--) {
                // Remove page
                removePageAndDoNotReloadBookLayout(duplicatedPages.get(i));
            }

            // Update all posts of pages after removing the last duplicated pages
            for (int i = duplicatedPages.size() - 1; i >= 0; i--) {

                // Working from the highest removed order down means each removed order is still
                // valid when its turn comes, because only orders above it have shifted. For
                // example, with duplicates at 4 and 7, pages 8, 9 and 10 first become 7, 8 and 9,
                // and then pages from 5 upward each drop by one.
                int increasePosition = duplicatedPages.get(i).getOrder();
                // Get a max order of current book
                int maxOrder = book.getMaxLocalOrder();

                // Update posts of old pages
                for (int j = increasePosition + 1; j <= maxOrder; j++) {
                    // Each available page above the removed order moves down by one, both in
                    // memory and in the database.
                    Page page = book.getAvailablePageByOrder(j);
                    if (page != null) {
                        page.setOrder(j - 1);
                        pagesRepository.updateOrderOfPage(page.getId(), page.getOrder());
                    }
                }

                // Shift edited pages after the removed page back by one position
                for (int j = increasePosition + 1; j <= maxOrder; j++) {
                    // Is edited page
                    for (Page page : editedPageList) {
                        // Matching edited pages are renumbered as well, so the following modify or
                        // upload uses the shifted order.
                        if (page.getOrder() == j) {
                            page.setOrder(j - 1);
                        }
                    }
                }
            }

            // Reload book layout
            reloadBookLayout();

            // Upload post order of pages to server
            uploadOrdersOfPages();
        }
    }

    private List<Page> sortPageList(List<Page> pageList) {
        // The comparator subtracts orders to sort ascending. The list is sorted in place and the
        // same list is returned.
        Collections.sort(pageList, (o1, o2) -> o1.getOrder() - o2.getOrder());
        return pageList;
    }

    private void removePageAtPosition(final int order) {
        // Null entries are empty slots, so nothing is removed for them.
        Page page = pagesOnBookLayout.get(order);
        if (page != null) {
            removePage(page);
        }
    }

    private void removeLocalPage(Page page) {
        // Deletes only the local row. No server request is made.
        pagesRepository.deletePage(page);
    }

    private void removePageOnServer(final Page page) {
        // The page is marked IS_DELETING and shown that way before the request, so `clickPage` and
        // `clickRemovePageButton` refuse it while the request is pending.
        pagesRepository.updatePageWithState(page, Page.State.IS_DELETING);
        reloadBookLayout();
        analyticsRepository.sendPageStateEvent(page);
        sendDeletePageRequestToServer(page);
    }

    private void sendDeletePageRequestToServer(final Page page) {
        // On success the state becomes IS_DELETED and the local row is deleted. On failure the
        // page becomes DELETED_FAILED, and the retry timer sends it through `removePage` again.
        pagesRepository.deletePageOnServer(page, new OnDeletePageListener() {
            @Override
            public void onSuccess(Boolean result) {
                pagesRepository.updatePageWithState(page, Page.State.IS_DELETED);
                analyticsRepository.sendPageStateEvent(page);
                // Remove page from local database
                pagesRepository.deletePage(page);
                reloadBookLayout();
            }

            @Override
            public void onFailed(Throwable e) {
                Log.e(TAG, "sendDeletePageRequestToServer: onFailed", e);
                pagesRepository.updatePageWithState(page, Page.State.DELETED_FAILED);
                analyticsRepository.sendCrashToFirebase(e);
                reloadBookLayout();
            }
        });
    }


    /**
     * Pages whose order is greater than `startPosition + 1` move up by `increaseSize`, in memory
     * and in the database. For example, with `startPosition` 3 and `increaseSize` 2, order 5
     * becomes 7 and order 4 stays.
     */
    private void increaseLocalOrdersOfOldPages(int increaseSize, int startPosition) {
        // Update posts of old pages after adding new photo
        if (pagesOnBookLayout != null && pagesOnBookLayout.size() > 0) {
            for (Page page : pagesOnBookLayout) {
                if (page != null && page.getOrder() > startPosition + 1) {
                    page.setOrder(page.getOrder() + increaseSize);
                    // Update new order of page on database
                    pagesRepository.updateOrderOfPage(page.getId(), page.getOrder());
                }
            }
        }
    }

    /**
     * Builds the cover page for the first picked image. The S3 link of its base image becomes the
     * base URL, the local image URL fills the original, local and preview thumbnail URLs, and the
     * page gets order 1, FULL_PAGE and WAITING_TO_UPLOAD_TO_S3.
     */
    private Page createFullBleedPageToUpload(LocalImage localImage) {
        Page page = new Page();

        Image baseImage = localImage.getImage();
        page.setBaseImage(baseImage);

        // Copy data from base image
        page.setUploadedSize(baseImage.getUploadedSize());
        page.setBaseURL(baseImage.getS3Link());

        // Copy data from local image
        page.setOriginalLocalUrl(localImage.getImageUrl());
        page.setLocalUrl(localImage.getImageUrl());
        page.setPreviewThumbnailUrl(localImage.getImageUrl());
        page.setOriginalSize(baseImage.getOriginalSize());
        page.setLocalOrientation(localImage.getOrientation());
        // First image is cover page
        page.setOrder(1f);

        // Cross relationship
        page.setBook(book);

        // Default parameters
        page.setType(Page.Type.FULL_PAGE);
        page.setState(Page.State.WAITING_TO_UPLOAD_TO_S3);
        // Tags the page with the id of the current `Session` singleton.
        page.setSessionId(Session.getInstance().getId());

        // Set source for page
        Page.Source source = localImage.getSource();
        page.setSource(source);

        return page;
    }


    private void updateBookContentLayout() {

        // Update book content layout
        book = booksRepository.getBookWithPages(book.getPk());

        // Replaces the list with a fresh one from the book. Unlike `reloadBookLayout`, no trailing
        // empty slots are kept from the old list.
        pagesOnBookLayout = book.getListOfPagesOnBookLayout();

        // Sizes the content layout before both drawing passes. The background pass also uses
        // `addedPages`.
        view.displayBookContentLayout(pagesOnBookLayout.size());

        // Draw layout background for book layout recycler view
        view.drawBackgroundLayoutRecyclerView(pagesOnBookLayout, addedPages);

        view.drawForegroundLayoutRecyclerView(book.getName(), pagesOnBookLayout);
    }


    /**
     * Upload image from list of pages that need uploading
     */
    public void uploadNewPagesToS3() {
        // Any exception is logged and stops the rest of the loop, but it does not reach the
        // caller.
        try {
            for (Page page : book.getPages()) {
                if (page != null && page.isNeededUploadingPage()) {
                    uploadNewPageToS3(page);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "uploadNewPagesToS3", e);
        }
    }

    private void uploadNewPageToS3(final Page page) {
        // `UploadImageTask` is a `Runnable` run on the `ExecutorService` looked up in
        // `ServiceRegistry`. Its two callbacks lead to the completion handler and the error
        // handler below.
        Runnable myTask = new UploadImageTask(context, pagesRepository, analyticsRepository, page, new OnUploadImageToS3Listener() {
            @Override
            public void onUploadPhotoToS3Complete(Image baseImage) {
                uploadNewPageToS3Complete(page, baseImage);
            }


            @Override
            public void onUploadPhotoToS3Error(Image baseImage) {
                uploadNewPageToS3Error(page);
            }
        });

        ExecutorService executorService = (ExecutorService) ServiceRegistry.getService(ExecutorService.class.getSimpleName());
        executorService.execute(myTask);
    }

    private void uploadNewPageToS3Complete(Page page, Image baseImage) {
        // Re-reads the page. If it was deleted or is being deleted while the upload ran, the
        // upload result is dropped and the page goes through `removePage`.
        Page newPage = pagesRepository.getPageById(page.getId());

        if (newPage != null &&
                newPage.getState() != Page.State.IS_DELETING &&
                newPage.getState() != Page.State.IS_DELETED &&
                newPage.getState() != Page.State.DELETED_FAILED) {
            // The page is first recorded as IS_UPLOADED_TO_S3, then the image data is copied onto
            // the fresh database copy, which is saved as WAITING_TO_CREATE_NEW_PAGE before the
            // server create call.
            pagesRepository.updatePageWithState(page, Page.State.IS_UPLOADED_TO_S3);
            analyticsRepository.sendPageStateEvent(page);
            // Copy data from base image
            Page waitingPage = copyDataFromBaseImage(newPage, baseImage);

            // A cover page takes its custom style from the in-memory page that was passed in, not
            // from the database copy.
            if (page != null && page.isCoverPage()) {
                waitingPage.setCustomPageStyle(page.getCustomPageStyle());
            }

            // Update new state
            waitingPage.setState(Page.State.WAITING_TO_CREATE_NEW_PAGE);

            // Update page on database
            pagesRepository.updatePage(waitingPage, false);
            analyticsRepository.sendPageStateEvent(waitingPage);
            // Create new page
            createNewPage(waitingPage);
        } else {
            // Routes the page through `removePage`: a local page is deleted right away, and a
            // server page waits for the server delete.
            removePage(page);
        }
    }

    private void uploadNewPageToS3Error(Page page) {
        if (page != null) {
            Page newPage = pagesRepository.getPageById(page.getId());
            // A page in a deletion state keeps that state. Any other page becomes
            // UPLOADED_TO_S3_FAILED, which `retryPage` uploads again on the next timer run.
            if (newPage != null &&
                    (newPage.getState() == Page.State.IS_DELETING ||
                            newPage.getState() == Page.State.IS_DELETED ||
                            newPage.getState() == Page.State.DELETED_FAILED ||
                            newPage.getState() == Page.State.NEED_TO_DELETE_IMAGE_AND_EMPTY_PAGE)) {
                pagesRepository.updatePageWithState(page, newPage.getState());
            } else {
                pagesRepository.updatePageWithState(page, Page.State.UPLOADED_TO_S3_FAILED);
            }
        }

        analyticsRepository.sendPageStateEvent(page);
        reloadBookLayout();
    }

    /**
     * Changes the given page and returns that same object.
     */
    private Page copyDataFromBaseImage(Page page, Image baseImage) {
        page.setBaseImage(baseImage);
        page.setUploadedSize(baseImage.getUploadedSize());
        page.setBaseURL(baseImage.getS3Link());
        page.setCropRect(baseImage.getCropRect());
        return page;
    }

    public void createNewPage(final Page newPage) {
        // Reads the page from the database by its local id. A page that is deleted or deleting is
        // skipped without a request.
        Page waitingPage = pagesRepository.getPageById(newPage.getId());

        if (waitingPage != null &&
                waitingPage.getState() != Page.State.IS_DELETED &&
                waitingPage.getState() != Page.State.DELETED_FAILED &&
                waitingPage.getState() != Page.State.IS_DELETING) {

            // Copy order to new page
            newPage.setOrder(waitingPage.getOrder());

            // Update new state
            pagesRepository.updatePageWithState(newPage, Page.State.IS_CREATING_NEW_PAGE);
            analyticsRepository.sendPageStateEvent(newPage);
            // Success merges the server's page into the local row by local id. Failure marks
            // CREATING_NEW_PAGE_FAILED so the timer retries.
            pagesRepository.createNewPage(newPage, new OnCreateNewPageListener() {
                @Override
                public void onSuccess(Page resultPage) {
                    processResultPage(newPage.getId(), resultPage);
                }

                @Override
                public void onFailed(Throwable e) {
                    createNewPageError(newPage);
                }
            });
        }
    }

    private void processResultPage(long oldId, Page resultPage) {
        // Re-reads the local row. If it has entered a deletion state, the server result is dropped
        // and the local row is deleted. If the row is gone, nothing happens.
        Page waitingPage = pagesRepository.getPageById(oldId);

        if (waitingPage != null &&
                waitingPage.getState() != Page.State.IS_DELETED &&
                waitingPage.getState() != Page.State.IS_DELETING &&
                waitingPage.getState() != Page.State.DELETED_FAILED &&
                waitingPage.getState() != Page.State.NEED_TO_DELETE_IMAGE_AND_EMPTY_PAGE) {

            // Copy data from local page to server page
            Page finalPage = copyDataFromLocalPageToServerPage(waitingPage, resultPage);

            // The merged page keeps the state from the server result, because
            // `copyDataFromLocalPageToServerPage` does not copy state. IS_EDITING sends the page
            // into `modifyPage` instead of finishing it.
            if (finalPage.getState() == Page.State.IS_EDITING) {
                // Modify page
                modifyPage(finalPage);
            } else {
                finalPage.setState(Page.State.FINISH);
                Log.e(TAG, "finalPage: " + finalPage);
                pagesRepository.updatePage(finalPage, false);
                analyticsRepository.sendPageStateEvent(finalPage);

                // Reloads only when the page belongs to the book shown now, since callbacks can
                // arrive after a different book was opened.
                if (finalPage.getBook() != null && book != null) {
                    if (finalPage.getBook().getPk() == book.getPk()) {
                        reloadBookLayout();
                    }
                }
                // Notify subscribers about the uploaded page
                SimplePrintsBus.getBus().post(new UploadedPageData(finalPage));

                // Upload component images to server (if page has component images)
                uploadComponentImages(finalPage);
            }
        } else if (waitingPage != null) {
            pagesRepository.deletePage(waitingPage);
        }
    }

    private void uploadComponentImages(final Page finalPage) {
        // Runs only for multi-image pages in FINISH. Each component image uploads in its own task
        // on `AsyncTask`'s default executor. A success updates the page metadata, and a failure is
        // only logged.
        if (finalPage != null && !finalPage.isSingleImage() &&
                finalPage.getState() == Page.State.FINISH) {
            // Get a list of component images
            ComponentImageBusiness componentImageBusiness = (ComponentImageBusiness)
                    ServiceRegistry.getService(ComponentImageBusiness.TAG);
            List<ComponentImage> componentImageList =
                    componentImageBusiness.getComponentImagesOfPage(finalPage);

            if (componentImageList != null && componentImageList.size() > 0) {
                for (ComponentImage componentImage : componentImageList) {
                    AsyncTask.execute(new UploadComponentImageTask(context, componentImage,
                            analyticsRepository, new OnUploadComponentImageToS3Listener() {
                        @Override
                        public void onUploadPhotoToS3Complete(ComponentImage componentImage) {
                            submitComponentImageMetadata(finalPage, componentImage);
                        }

                        @Override
                        public void onUploadPhotoToS3Error(ComponentImage componentImage) {
                            Log.e(TAG, "uploadComponentImages: fail: " + componentImage);
                        }
                    }
                    ));
                }
            }
        }
    }

    /**
     * Parses the page metadata, finds or creates the `photos` array, and writes this image's entry
     * at index `getPosition()`. Android's `JSONArray.put(index, value)` pads with nulls, so
     * position 2 in an empty array gives `[null, null, {…}]`. The metadata is then saved locally
     * by pk and sent to the server.
     */
    private void submitComponentImageMetadata(Page finalPage, ComponentImage componentImage) {
        try {
            String metadata = finalPage.getMetadata();
            JSONObject data = new JSONObject(metadata);

            JSONArray photos = null;
            if (data.has("photos")) {
                photos = data.getJSONArray("photos");
            }

            if (photos == null) {
                photos = new JSONArray();
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rotate", componentImage.getOrientation());
            jsonObject.put("target", componentImage.getPosition());
            jsonObject.put("origin_id", componentImage.getLocalUrl());
            jsonObject.put("url", componentImage.getServerUrl());
            jsonObject.put("crop", componentImage.getCropRect());
            // Padding is always written as "0,0,0,0".
            jsonObject.put("padding", "0,0,0,0");
            jsonObject.put("source", componentImage.getSource());
            jsonObject.put("originalSize", componentImage.getOriginalSize());
            jsonObject.put("zoom_factor", componentImage.getZoomFactor());
            jsonObject.put("pivotX", componentImage.getPivotX());
            jsonObject.put("pivotY", componentImage.getPivotY());

            photos.put(componentImage.getPosition(), jsonObject);

            data.put("photos", photos);

            finalPage.setMetadata(data.toString());
            pagesRepository.updateMetadataOfPage(finalPage.getPk(), finalPage.getMetadata());

            pagesRepository.modifyMetadataOfPage(finalPage, new OnModifyPageListener() {
                @Override
                public void onSuccess(Page resultPage) {

                }

                @Override
                public void onFailed(Throwable e) {

                }
            });
        } catch (Exception e) {
            // Metadata that does not parse, or a failed `put`, ends here. Nothing is saved or sent
            // in that case.
            Log.e(TAG, "submitComponentImageMetadata", e);
        }
    }

    /**
     * Copies the local-only fields onto the page the server returned, including the local id, so
     * that later database updates hit the existing row. The server's other fields, its state among
     * them, are kept. If either argument is null, `resultPage` comes back unchanged.
     */
    public Page copyDataFromLocalPageToServerPage(Page waitingPage, Page resultPage) {
        if (waitingPage != null && resultPage != null) {
            resultPage.setId(waitingPage.getId());
            resultPage.setCaption(waitingPage.getCaption());
            resultPage.setCropRect(waitingPage.getCropRect());
            resultPage.setLocalOrientation(waitingPage.getLocalOrientation());
            resultPage.setLocalUrl(waitingPage.getLocalUrl());
            resultPage.setOrder(waitingPage.getOrder());
            resultPage.setOriginalLocalUrl(waitingPage.getOriginalLocalUrl());
            resultPage.setType(waitingPage.getType());
            resultPage.setUploadedSize(waitingPage.getUploadedSize());
            resultPage.setFileExtension(waitingPage.getFileExtension());
            resultPage.setSessionId(waitingPage.getSessionId());
            resultPage.setBook(waitingPage.getBook());
            resultPage.setLocalTempCaption(waitingPage.getLocalTempCaption());
            resultPage.setLocalPreviewThumbnailUrl(waitingPage.getLocalPreviewThumbnailUrl());
            resultPage.setIsEditing(waitingPage.isEditing());
            resultPage.setMetadata(waitingPage.getMetadata());
        }

        return resultPage;
    }

    private void modifyPage(final Page page) {
        // Local pages are skipped. The state is set to IS_EDITING before the request, and a
        // failure sets FINISH, so the page does not stay in IS_EDITING.
        if (page != null && !page.isLocalPage()) {
            Log.e(TAG, "modifyPage: " + page);
            pagesRepository.updatePageWithState(page, Page.State.IS_EDITING);
            analyticsRepository.sendPageStateEvent(page);

            pagesRepository.modifyPage(page, new OnModifyPageListener() {
                @Override
                public void onSuccess(Page resultPage) {
                    // The server result is merged first. Then the metadata is recalculated from
                    // `page`, stored locally by pk, and sent in a second request whose success
                    // callback does nothing.
                    processResultPage(page.getId(), resultPage);

                    JSONObject metadata = pagesRepository.calculateMetadataOfPage(page);
                    if (metadata != null) {
                        Log.e(TAG, "metadata: " + metadata);
                        page.setMetadata(metadata.toString());
                        pagesRepository.updateMetadataOfPage(page.getPk(), metadata.toString());

                        pagesRepository.modifyMetadataOfPage(page, new OnModifyPageListener() {
                            @Override
                            public void onSuccess(Page resultPage) {

                            }

                            @Override
                            public void onFailed(Throwable e) {
                                Log.e(TAG, "modifyPage", e);
                            }
                        });
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    pagesRepository.updatePageWithState(page, Page.State.FINISH);
                    analyticsRepository.sendCrashToFirebase(e);
                }
            });
        }
    }


    private void createNewPageError(Page newPage) {
        // `retryPage` turns this state into another `createNewPage` call on the next timer run.
        pagesRepository.updatePageWithState(newPage, Page.State.CREATING_NEW_PAGE_FAILED);
        reloadBookLayout();
    }

    /**
     * Does nothing before a book is loaded. If the book's row has disappeared, the screen is
     * closed.
     */
    public void reloadBookLayout() {
        if (book != null) {
            book = booksRepository.getBookWithPages(book.getPk());

            if (book == null) {
                view.finish();
            } else {
                pagesOnBookLayout = mergePagesList(pagesOnBookLayout, book);
                view.reloadBookLayout(pagesOnBookLayout, book.getName());
            }
        }
    }


    public List<Page> mergePagesList(List<Page> pagesInRecyclerView, Book newBook) {

        // Takes the list from the reloaded book. When the old list is longer, nulls are appended
        // at the end so user-added empty slots survive. For example, an old size of 26 and a new
        // size of 24 gives nulls at indices 24 and 25.
        List<Page> newPagesOnBookLayout = newBook.getListOfPagesOnBookLayout();

        if (pagesInRecyclerView != null && newPagesOnBookLayout != null &&
                pagesInRecyclerView.size() > newPagesOnBookLayout.size()) {
            for (int i = newPagesOnBookLayout.size(); i < pagesInRecyclerView.size(); i++) {
                newPagesOnBookLayout.add(i, null);
            }
        }

        return newPagesOnBookLayout;
    }


    public boolean canDeleteEmptyPage(List<Page> pagesOnBookLayout, int order) {

        // An index past the end cannot be deleted.
        if (order >= pagesOnBookLayout.size()) {
            return false;
        }

        // With more than 24 entries any empty slot may go. Otherwise an entry at `order` or later
        // must hold a page. For example, with 20 entries, `order` 15 and indices 15–19 all null,
        // the answer is false.
        if (pagesOnBookLayout.size() > 24) {
            return true;
        }

        for (int i = order; i < pagesOnBookLayout.size(); i++) {
            if (pagesOnBookLayout.get(i) != null) {
                return true;
            }
        }

        return false;
    }


    public boolean modifyLastRow(List<Page> pagesOnBookLayout, int order, int pageCountInRecyclerView) {
        boolean isChanged;

        // Under 24 entries, an empty slot is always added before the last element. At 24 or more,
        // an even count drops the last element and reports the change, and an odd count adds a
        // slot. For example, 30 entries and a count of 4 leaves 29 entries and returns true.
        if (pagesOnBookLayout.size() < 24) { // Add new empty page to last row
            pagesOnBookLayout.add(pagesOnBookLayout.size() - 1, null);
            isChanged = false;
        } else if (pageCountInRecyclerView % 2 == 0) { // Remove the last row of layout
            pagesOnBookLayout.remove(pagesOnBookLayout.size() - 1);
            isChanged = true;
        } else {
            pagesOnBookLayout.add(pagesOnBookLayout.size() - 1, null);
            isChanged = false;
        }

        // Renumbers from the touched index to the end of the list.
        saveOrderOfPagesAfterMoving(order, pagesOnBookLayout.size() - 1, pagesOnBookLayout);

        return isChanged;
    }

    public void saveOrderOfPagesAfterMoving(int fromPosition, int toPosition, List<Page> pageList) {
        for (int i = fromPosition; i <= toPosition; i++) {
            Page page = pageList.get(i);

            // Indices 1 and 2 never get an order. Index 0 maps to order 1 and index i ≥ 3 maps to
            // order i − 1, so index 3 becomes order 2 and index 10 becomes order 9.
            if (page == null || i == 1 || i == 2) { // Keep the first post of page
                continue;
            }

            int order = i == 0 ? 1 : i - 1;

            // Writes to the database only when the order actually changed.
            if (page.getOrder() != order) {
                page.setOrder(order);
                // Update order of page
                pagesRepository.updateOrderOfPage(page.getId(), order);
            }
        }
    }

    private void updateOrdersOfBookComplete(List<Page> pageList) {
        if (pageList != null && pageList.size() > 0) {
            for (Page page : pageList) {
                // Get local page from local database
                Page localPage = pagesRepository.getPageByPk(page.getPk());
                if (localPage != null) {
                    localPage.setOrder(page.getOrder());
                    if (page.getId() == 0) {
                        pagesRepository.createPage(page);
                    } else {
                        pagesRepository.updateOrderOfPage(localPage.getId(), page.getOrder());
                    }
                }
            }
        }
    }

    private void stopScroll() {
        isAvailableToScroll = false;
        // Nulling `scrollThread` makes the running thread see that it is no longer current, so it
        // exits on its next check.
        isScrolling = false;
        scrollThread = null;
    }

    private void scrollBookLayout() {
        // Starts a thread only when none is running, so repeated `moveDragView` calls in one
        // direction share a single thread.
        if (!isScrolling) {
            isScrolling = true;
            isAvailableToScroll = true;
            scrollThread = new ScrollThread();
            scrollThread.start();
        }
    }

    /**
     * Returns true for a null or empty list. One page that is editing, or in any of the listed
     * states, blocks the refresh.
     */
    private boolean canRefreshBook(List<Page> pages) {
        if (pages != null && pages.size() > 0) {
            for (Page page : pages) {
                // Pages still being edited or synchronized block refreshing
                if (page.isEditing() ||
                        page.getState() == Page.State.WAITING_TO_UPLOAD_TO_S3 ||
                        page.getState() == Page.State.IS_UPLOADING_TO_S3 ||
                        page.getState() == Page.State.UPLOADED_TO_S3_FAILED ||
                        page.getState() == Page.State.WAITING_TO_CREATE_NEW_PAGE ||
                        page.getState() == Page.State.IS_CREATING_NEW_PAGE ||
                        page.getState() == Page.State.CREATING_NEW_PAGE_FAILED ||
                        page.getState() == Page.State.IS_DELETING ||
                        page.getState() == Page.State.IS_EDITING) {
                    return false;
                }
            }
        }

        return true;
    }

    private void removePageAndDoNotReloadBookLayout(Page page) {
        // For a non-null page this delegates to `removePageOnServer`, which marks the page
        // deleting, reloads the layout and sends the request. Unlike `removePage`, it never
        // deletes a local row right away.
        if (page != null) {
            // Remove page on server
            removePageOnServer(page);
        }
    }

    /**
     * Builds `{key: value, "book.pk": pk}`. A JSON error gives an empty string.
     */
    private String getMetaDataForAnalytics(String key, String value) {
        try {
            JSONObject metaData = new JSONObject();
            metaData.put(key, value);
            metaData.put("book.pk", book.getPk());
            return metaData.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * For each pk, only the row with the highest local id survives. The others are marked
     * IS_DELETED in memory and then deleted from the database. For example, rows for one pk with
     * ids 4, 9 and 7 keep 9.
     */
    private void deleteDuplicatedPagesOnDatabase() {
        try {
            book = booksRepository.getBookWithPages(book.getPk());
            List<Page> pages = book.getPages();

            for (Page page : pages) {
                long newestId = page.getId();
                for (Page page1 : pages) {
                    if (page1.getPk().equals(page.getPk()) && page1.getId() > newestId) {
                        newestId = page1.getId();
                    }
                }
                for (Page page1 : pages) {
                    if (page1.getPk().equals(page.getPk()) && page1.getId() < newestId) {
                        page1.setState(Page.State.IS_DELETED);
                    }
                }
            }

            for (Page page : pages) {
                if (page.getState() == Page.State.IS_DELETED) {
                    pagesRepository.deletePage(page);
                }
            }
        } catch (Exception e) {
            // A failure at any point, for example a null pk, is logged, and the rows not yet
            // processed stay.
            Log.e(TAG, "deleteDuplicatedPagesOnDatabase", e);
        }
    }

    private void retryAllFailedPages() {
        try {
            // Passes every non-null slot to `retryPage`, which acts only on failed states. An
            // exception stops the rest of the pass until the next timer run.
            for (Page page : pagesOnBookLayout) {
                if (page != null) {
                    retryPage(page);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "retryAllFailedPages", e);
        }
    }

    /**
     * Scrolls 200 px in the `isUp` direction every 60 ms until it is told to stop or is replaced.
     * On exit it issues a zero scroll, and it clears `isScrolling` only if it is still the current
     * thread, so a newer thread's flag stays untouched.
     */
    private class ScrollThread extends Thread {
        @Override
        public void run() {
            try {
                while (!super.isInterrupted()) {
                    if (!isAvailableToScroll || scrollThread != this) {
                        view.smoothScrollBookLayout(0, 0);
                        if (scrollThread == this) {
                            isScrolling = false;
                        }
                        super.interrupt();
                        return;
                    }

                    if (isUp) {
                        // Scroll to top
                        view.smoothScrollBookLayout(0, -200);
                    } else {
                        // Scroll to bottom
                        view.smoothScrollBookLayout(0, 200);
                    }

                    // A 60 ms pause gives about 16 steps per second, roughly 3300 px per second.
                    Thread.sleep(60);
                }
            } catch (Exception e) {
                Log.e(TAG, "ScrollThread", e);
            }
        }
    }

    /**
     * Static, with weak references, so the task holds no reference to the presenter and no strong
     * reference to the repositories. It fetches the book from the server and saves each page's
     * non-empty metadata locally by pk. A failed fetch changes nothing.
     */
    private static class UpdateMetadataOfPagesTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<BooksRepository> booksRepositoryWeakReference;
        private final WeakReference<PagesRepository> pagesRepositoryWeakReference;
        private long bookPk;

        public UpdateMetadataOfPagesTask(BooksRepository booksRepository,
                                         PagesRepository pagesRepository, long bookPk) {
            this.booksRepositoryWeakReference = new WeakReference<>(booksRepository);
            this.pagesRepositoryWeakReference = new WeakReference<>(pagesRepository);
            this.bookPk = bookPk;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            BooksRepository booksRepository = booksRepositoryWeakReference.get();
            PagesRepository pagesRepository = pagesRepositoryWeakReference.get();

            if (booksRepository != null && pagesRepository != null) {
                booksRepository.getBookFromServer(bookPk, new OnGetBookFromServerListener() {
                    @Override
                    public void onSuccess(Book resultBook) {
                        if (resultBook != null) {
                            List<Page> pages = resultBook.getPages();

                            for (Page page : pages) {
                                if (!TextUtils.isEmpty(page.getMetadata())) {
                                    pagesRepository.updateMetadataOfPage(page.getPk(), page.getMetadata());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {

                    }
                });
            }

            return null;
        }
    }

    /**
     * An inner class that reads and writes the presenter's `book` and `startPosition`.
     * `onPreExecute` runs on the main thread and shifts the orders of existing pages by the
     * increment the book computes. The new pages are created in `doInBackground`, and
     * `onPostExecute` shows them and starts their uploads.
     */
    private class AddNewImagesToBookTask extends AsyncTask<Void, Void, Void> {
        private List<LocalImage> localImageList;
        private int startPosition;

        public AddNewImagesToBookTask(List<LocalImage> localImageList, int startPosition) {
            this.localImageList = localImageList;
            this.startPosition = startPosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view.showLoadingDialog();

            if (book != null) {
                // Refresh book from local database
                book = booksRepository.getBookWithPages(book.getPk());

                if (localImageList != null && localImageList.size() > 0) {
                    // Update posts of old pages after adding new photos
                    increaseLocalOrdersOfOldPages(book.getIncrementOrderOfOldPages(localImageList.size(), startPosition), startPosition);
                }
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Runs on a background thread and works on its own copy of the book.
            Book currentBook = book;
            if (currentBook == null) {
                return null;
            }

            // Refresh book from local database
            Book newBook = booksRepository.getBookWithPages(currentBook.getPk());

            if (localImageList != null && localImageList.size() > 0) {
                // Adding photos ends the new-account state, which turns off the tutorial and the
                // refresh block.
                if (isNewAccount()) {
                    accountRepository.setOld();
                }
            }

            // Sends the orders shifted in `onPreExecute` before any new page row exists.
            uploadOrdersOfPages();

            for (LocalImage localImage : localImageList) {
                Page page;
                // When `startPosition` is 0, the first image becomes the cover at order 1 and the
                // rest follow from position 1. For example, 3 images give the cover and then
                // positions 1 and 2. A start of 4 with 2 images gives positions 4 and 5.
                if (startPosition == 0) {
                    page = createFullBleedPageToUpload(localImage);
                    startPosition = 1; // End of first time add full bleed page to book layout
                } else {
                    page = newBook.createPageToUpload(localImage, startPosition++);
                }
                // Save page to database
                pagesRepository.createPage(page);
                // Add new page to local list
                newBook.addPage(page);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            view.hideLoadingDialog();

            if (book != null) {

                // An empty book hides its content layout, so it is shown first, sized to the
                // number of picked images.
                if (view.isHiddenBookContentLayout()) {
                    view.displayBookContentLayout(localImageList.size());
                }

                // Rebuilds the list, starts uploads for the new WAITING_TO_UPLOAD_TO_S3 pages, and
                // merges the result into the view.
                updateBookContentLayout();
                uploadNewPagesToS3();
                reloadBookLayout();
            }
        }
    }
}
