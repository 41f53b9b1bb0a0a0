/*
 * Gathers the book editor's rules and helpers: row limits, building an edited page from a
 * generated one, screen offsets for page move animations, computing and saving local page
 * reorders, pushing new orders to the server, and launching the editor's related screens. Static
 * helpers work through PageBusiness, ComponentImageBusiness and activity intents. Instance methods
 * call the BookNetwork service and forward or handle its callbacks. Positions used by moves are
 * zero-based, while a page's local order is its position plus one, a mapping that getLocalMoves
 * and saveLocalOrderWhenMoving both rely on.
 */
package me.taldenex.simpleprints.business;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.activity.EditPhotoCaptionActivity;
import me.taldenex.simpleprints.activity.PageEditorActivity;
import me.taldenex.simpleprints.activity.ShareActivity;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.database.datasource.ImageDataSource;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.MovePage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.TwoPages;
import me.taldenex.simpleprints.listener.OnCreateNewPageListener;
import me.taldenex.simpleprints.listener.OnDeletePageListener;
import me.taldenex.simpleprints.listener.OnModifyListOfPagesListener;
import me.taldenex.simpleprints.listener.OnModifyPageListener;
import me.taldenex.simpleprints.network.BookNetwork;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class BookEditorBusiness {
    public static final String TAG = BookEditorBusiness.class.getSimpleName();

    // upload network
    private BookNetwork bookNetwork;

    public BookEditorBusiness() {
        // get network service class
        bookNetwork = (BookNetwork) ServiceRegistry.getService(BookNetwork.TAG);
    }

    /**
     * A book may grow while it has fewer than 102 rows: 101 rows can take one more, 102 cannot,
     * and null never allows it.
     */
    public static boolean canAddRow(ArrayList<TwoPages> twoPages) {
        return twoPages != null && twoPages.size() < 102;
    }

    /**
     * Removal needs more than 12 rows, so 13 can drop to 12 but no further; null gives false.
     */
    public static boolean canRemoveLastRow(ArrayList<TwoPages> twoPages) {
        return twoPages != null && twoPages.size() > 12;
    }

    public static Page createNewEditingPage(Context context, Page generatedPage,
                                            Image newImage, int localOrder, Book book) {
        // The new image is wrapped as a local image using its display link, then stored through
        // the image data source before the page is built from it.
        LocalImage newLocalImage = new LocalImage(newImage.getDisplayLink(),
                0, true);
        ImageDataSource imageDataSource = (ImageDataSource) ServiceRegistry.getService(ImageDataSource.TAG);
        imageDataSource.createImage(newImage);
        newLocalImage.setImage(newImage);

        Page editingPage = PageBusiness.createPageToUpload(newLocalImage, localOrder, book);

        // The original local URL is carried over only for portrait and landscape pages; other
        // styles keep whatever createPageToUpload set.
        if (generatedPage.getStyle() == Page.Style.PORTRAIT || generatedPage.getStyle() == Page.Style.LANDSCAPE) {
            editingPage.setOriginalLocalUrl(generatedPage.getOriginalLocalUrl());
        }
        editingPage.setLocalCropRect(newImage.getCropRect());
        editingPage.setComponentImages(generatedPage.getComponentImages());
        editingPage.setLocalCaption(generatedPage.getLocalCaption());
        editingPage.setStyle(generatedPage.getStyle());
        editingPage.setSource(Page.Source.COLLAGE);
        editingPage.setBaseImage(newImage);

        // Saves the editing page, then has ComponentImageBusiness update the component images
        // using both the generated page and the new one.
        PageBusiness.createPage(context, editingPage);
        ComponentImageBusiness.updateComponentImagesOfPage(context, generatedPage, editingPage);

        return editingPage;
    }

    // upload a new page to server
    public void createNewPage(String authKey, Page newPage,
                              final OnCreateNewPageListener listener) {
        // Fetches the network service again instead of using the field; the listener passed in
        // receives both outcomes unchanged.
        BookNetwork bookNetwork = (BookNetwork) ServiceRegistry.getService(BookNetwork.TAG);
        bookNetwork.createNewPage(authKey, newPage, new OnCreateNewPageListener() {
            @Override
            public void onSuccess(Page page) {
                listener.onSuccess(page);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    // delete the page
    public void deletePage(String authKey, Page deletingPage, final OnDeletePageListener listener) {
        BookNetwork bookNetwork = (BookNetwork) ServiceRegistry.getService(BookNetwork.TAG);
        bookNetwork.deletePage(authKey, deletingPage, new OnDeletePageListener() {
            @Override
            public void onSuccess(Boolean isSuccessful) {
                listener.onSuccess(isSuccessful);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Returns {-1, -1} when no target view is found; otherwise it returns the distance from the
     * view's current screen spot to the target. Example: a target at (200, 500) and a view at
     * (180, 480) give (20, 23) after the 3 px vertical offset.
     */
    public static int[] getDelta(Context context, View viewToMove, int toOrder, ViewGroup contentBook) {
        int[] delta = new int[]{-1, -1};
        int[] destination = getDestination(context, toOrder, contentBook);

        if (destination[0] == -1 && destination[1] == -1) {
            return delta;
        }
        int[] viewLocation = new int[2];
        viewToMove.getLocationOnScreen(viewLocation);

        delta[0] = destination[0] - viewLocation[0];
        delta[1] = destination[1] - viewLocation[1] + 3; // 3 px vertical offset
        return delta;
    }

    private static int[] getDestination(Context context, int order, ViewGroup contentBook) {
        int[] destination = new int[]{-1, -1};
        // Target views are found by the background string followed by the order, so order 4
        // matches that string with 4 appended.
        View toDestination = contentBook.findViewWithTag(context.getString(R.string.background) + order);
        if (toDestination != null) {
            toDestination.getLocationOnScreen(destination);
            // Odd orders are shifted 14 px to the right of their view's screen position.
            if (order % 2 == 1) {
                destination[0] = destination[0] + 14;
            }
        }
        return destination;
    }

    /**
     * Builds the list of position changes for dragging one page: the dragged page goes to the
     * destination, and each page in between shifts one step toward the vacated spot. With all
     * pages present, moving 5 to 2 gives 5→2, 2→3, 3→4, 4→5, and moving 2 to 5 gives 2→5, 5→4,
     * 4→3, 3→2.
     */
    public static ArrayList<MovePage> getLocalMoves(Book book,
                                                    int movedPage, int destination) {
        ArrayList<MovePage> localMoves = new ArrayList<>();
        localMoves.add(new MovePage(movedPage, destination));
        if (movedPage > destination) {
            for (int i = destination; i < movedPage; i++) {
                Page nextPage = book.getPageByOrderLocal(i + 1);
                Log.i(TAG, "page: " + (i + 1) + " : " + nextPage);
                // An empty position stops the chain: that slot is sent to the dragged page's old
                // position and the list is returned early.
                if (nextPage == null) {
                    localMoves.add(new MovePage(i, movedPage));
                    return localMoves;
                }
                localMoves.add(new MovePage(i, i + 1));
            }
            return localMoves;

        } else if (movedPage < destination) {
            // Same check as above, now walking down from the destination so each page steps back
            // one position.
            for (int i = destination; i > movedPage; i--) {
                Page nextPage = book.getPageByOrderLocal(i + 1);
                Log.i(TAG, "page: " + (i + 1) + " : " + nextPage);
                if (nextPage == null) {
                    localMoves.add(new MovePage(i, movedPage));
                    return localMoves;
                }
                localMoves.add(new MovePage(i, i - 1));
            }
            return localMoves;
        } else {
            // Dropping a page on its own position yields just the single move to itself.
            return localMoves;
        }
    }

    public static int getTimeToMoveImage(boolean isFirst) {
        // The first image moves with no delay, and every later one after 150.
        if (!isFirst) {
            return 150;
        } else {
            return 0;
        }
    }

    public static boolean isShowingCircleLoading(Page page) {
        // Shows the spinner for any non-null page whose state is none of the seven listed, or
        // whose caption or crop rectangle has changed; a null page never shows it.
        return (page != null && (page.getState() != Page.State.FINISH
                && page.getState() != Page.State.IS_DELETED
                && page.getState() != Page.State.IS_UPLOADING_TO_S3
                && page.getState() != Page.State.WAITING_TO_UPLOAD_TO_S3
                && page.getState() != Page.State.IS_CREATING_NEW_PAGE
                && page.getState() != Page.State.WAITING_TO_CREATE_NEW_PAGE
                && page.getState() != Page.State.WAITING_TO_RELOAD_GENERATED_THUMBNAIL))
                || (page != null && (PageBusiness.isChangedCaption(page) || PageBusiness.isChangedCropRect(page)));
    }

    // launch the caption adding window
    public static void launchAddingCaption(BaseActivity activity, Book book, int position) {
        Intent intent = new Intent(activity, EditPhotoCaptionActivity.class);
        intent.putExtra("book_pk", book.getPk());
        intent.putExtra("selected_position", position);
        // The result comes back under request code 10030, which the calling activity must match in
        // onActivityResult.
        activity.startActivityForResult(intent, 10030);
    }

    // launch album
    public static void launchAlbum(BaseActivity activity, Book book, int position) {
        Intent intent = new Intent(activity, AlbumsActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("selected_position", position);
        // Unlike the caption screen, this puts the whole book in the intent, with request code
        // 10000.
        activity.startActivityForResult(intent, 10000);
    }

    // launch page editor
    public static void launchPageEditor(BaseActivity activity, Page editingPage, int position) {
        Intent intent = new Intent(activity, PageEditorActivity.class);
        intent.putExtra("page", editingPage);
        intent.putExtra("selected_position", position);
        activity.startActivityForResult(intent, 10010);
    }

    public static void launchShareActivity(Context context, Book book) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("book", book);
        // Starts the share screen without waiting for a result.
        context.startActivity(intent);
    }

    // modify the page
    public void modifyPage(String authKey, Page newPage, final OnModifyPageListener listener) {
        BookNetwork bookNetwork = (BookNetwork) ServiceRegistry.getService(BookNetwork.TAG);
        bookNetwork.modifyPage(authKey, newPage, new OnModifyPageListener() {
            @Override
            public void onSuccess(Page page) {
                listener.onSuccess(page);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    public static void saveLocalOrderWhenMoving(Context context, Book book, ArrayList<MovePage> moves) {
        // Snapshots pages by local order before any move is applied, so each move reads the page
        // that was originally at its source position, not one already moved. Slot 0 stays empty
        // and indexes run to maxLocalOrder + 1, so the max local order must not exceed 200.
        Page[] listOfCheckedPages = new Page[202];
        for (int order = 0; order <= book.getMaxLocalOrder(); order++) {
            listOfCheckedPages[order + 1] = book.getPageByOrderLocal(order + 1);
        }

        if (moves != null && moves.size() > 0) {
            for (MovePage movePage : moves) {

                Log.i(TAG, movePage.toString());
                if (listOfCheckedPages[movePage.getFromPosition() + 1] != null) {
                    // Prefers a fresh copy from storage by id and falls back to the snapshot page
                    // when none is found.
                    Page originalPage = PageBusiness.getPageById(context, listOfCheckedPages[movePage.getFromPosition() + 1].getId());
                    if (originalPage == null) {
                        originalPage = listOfCheckedPages[movePage.getFromPosition() + 1];
                    }
                    // Converts the zero-based target position to a local order, so position 3
                    // becomes order 4, and stores it.
                    originalPage.setOrderLocal(movePage.getToPosition() + 1);
                    PageBusiness.updateLocalOrderOfPage(context, originalPage.getId(), originalPage.getOrderLocal());
                    Log.i(TAG, originalPage.toString());
                }
            }
        }
    }

    public static void updateOrdersOfBookComplete(Context context, List<Page> pagesChanged) {
        if (pagesChanged != null && pagesChanged.size() > 0) {
            for (Page movePage : pagesChanged) {
                // Server-stamped pages are matched to stored pages by primary key, and unknown
                // ones are skipped.
                Page changedPage = PageBusiness.getPageByPk(context, movePage.getPk());
                if (changedPage != null) {
                    changedPage.setOrderServer(movePage.getOrderServer());
                    PageBusiness.updatePage(context, changedPage);
                }
            }
        }
    }

    /**
     * Only pages marked as reordered are sent, and with none, no request is made. On success the
     * server orders are written back locally; on failure the error is only logged.
     */
    public void uploadOrderOfPages(final Context context, String authKey, List<Page> listOfNewPages, long bookPk) {


        if (listOfNewPages != null && listOfNewPages.size() > 0) {
            List<Page> listOfPageChanged = new ArrayList<>();
            for (Page movePage : listOfNewPages) {
                if (PageBusiness.isReordered(movePage)) {
                    listOfPageChanged.add(movePage);
                }
            }
            if (listOfPageChanged.size() > 0) {

                bookNetwork.uploadOrdersOfPages(authKey, bookPk, listOfPageChanged,
                        new OnModifyListOfPagesListener() {
                            @Override
                            public void onSuccess(List<Page> pagesStamped) {
                                updateOrdersOfBookComplete(context, pagesStamped);
                            }

                            @Override
                            public void onFailed(Throwable error) {
                                Log.e(TAG, "uploadOrderOfPages", error);
                            }
                        });
            }
        }
    }
}
