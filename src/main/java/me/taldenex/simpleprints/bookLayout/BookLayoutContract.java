/*
 * Declares the contract between the book layout screen's view, its presenter and its RecyclerView
 * adapters. The view side covers dialogs, navigation, scrolling and redrawing the two stacked page
 * lists. The presenter side covers user actions, drag and drop, and page changes. The presenter
 * also supplies the view type code that each adapter uses to choose a layout for each position.
 */
package me.taldenex.simpleprints.bookLayout;

import android.content.Intent;
import android.widget.ImageView;

import java.util.List;

import me.taldenex.simpleprints.BasePresenter;
import me.taldenex.simpleprints.BaseView;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;

public interface BookLayoutContract {
    /**
     * Implemented by the screen's view; the presenter drives it through these calls.
     */
    interface View extends BaseView<Presenter> {

        void displayBookContentLayout(int numberOfPages);

        void scrollToFirstVisibleItem();

        void setRefreshing(boolean flag);

        void showLoadingDialog();

        void hideLoadingDialog();

        void changeDedication(String message);

        void showDedicationDialog(Book book);

        void showCoverCustomizationDialog(final Book book);

        void showCoverPageMenu(Book book, ImageView coverImage, Page coverPage, String textOnTheCover);

        void showTapToRetryMenu(ImageView imageView, Page page);

        void smoothScrollBookLayout(int dx, int dy);

        void showNotificationWhenRemovingPages();

        void showNotificationWhenRemovingDeletingPage();

        /**
         * Redraws the foreground page list, which also receives the dedication text; the
         * background list below gets addedPages instead.
         */
        void drawForegroundLayoutRecyclerView(String dedication, List<Page> pages);

        /**
         * Takes the same page list together with the addedPages count that the background adapter
         * passes on to getItemViewTypeOfRecyclerView.
         */
        void drawBackgroundLayoutRecyclerView(List<Page> pages, int addedPages);

        void showMissingCoverDialog();

        void goToSelectBookTypeScreen(Book bookOffline);

        void goToPreviewScreen(Book bookOffline);

        void goToShareScreen(Book bookOffline);

        void goToPageEditorScreen(Book book, long selectedPageId);

        void goToImagesPickerScreenToAddPhotos(Book book, int startPosition);

        void addNewRow(List<Page> pages, int addedPages);

        void removeRow(List<Page> pages, int addedPages);

        /**
         * Note the argument order: addedPages comes before the boolean flag here, but after it in
         * removeEmptyPage.
         */
        void addNewEmptyPage(final int position, final List<Page> pages, final int addedPages, final boolean justRemoveWithoutNotify);

        void removeEmptyPage(final int position, final List<Page> pages, final boolean justRemoveWithoutNotify, final int addedPages);

        /**
         * addedPages is sent along with the positions so the view can handle the move.
         */
        void moveImageToAnotherPage(final List<Page> pages, final int fromPosition, final int toPosition, final int addedPages);

        /**
         * Unlike the presenter's two movePage overloads, this takes no source position.
         */
        void movePage(final List<Page> pages, final int toPosition, final int addedPages);

        void setCurrentDragPositionToAdapter(final int currentDragPosition);

        boolean isHiddenBookContentLayout();

        void showDialogToRemovePage(Page page);

        void displayTutorialLayout();

        void clearView();

        void reloadBookLayout(List<Page> pages, String dedication);

        void finish();

    }

    interface Presenter extends BasePresenter {

        void stopTimer();

        void refresh();

        void showDedicationDialog();

        void checkBookToGoToSelectBookTypeScreen();

        void retryPage(Page page);

        void showTapToRetryMenu(ImageView imageView, Page page);

        void addMorePhotos();

        void goToShareScreen();

        void goToPreviewScreen();

        /**
         * Receives the drag view's vertical position together with top and bottom margins.
         */
        void moveDragView(float hoverViewY, int topMargin, int bottomMargin);

        void addNewRow();

        void removeRow();

        void setCurrentPositionOfDragView(int position);

        /**
         * The overload with one argument takes only the target position, while the two-argument
         * form below also takes the source.
         */
        void movePage(final int toPosition);

        void movePage(final int fromPosition, final int toPosition);

        void dropPage(int position);

        void setBook(long bookPK);

        void clickPage(int position, ImageView coverImage);

        void updateBookWithHasSeenCustomText(boolean flag);

        void addNewEmptyPage(int position);

        void removePage(Page currentPage);

        void removeDeletingPages();

        void uploadOrdersOfPages();

        int getPageListSize();

        boolean isNewAccount();

        void clickRemovePageButton(Page page, int position);

        void addNewPhotos(List<LocalImage> localImages, int startPosition);

        void editPages(Intent intent);

        void changeCaptionOfCoverPage();

        void changeDedicationText(String dedication);

        /**
         * The adapters in this document switch on codes 0 to 6 from this method and create no
         * holder for any other code; size and addedPages are what they pass for their list.
         */
        int getItemViewTypeOfRecyclerView(int adapterPosition, int size, int addedPages);

        boolean canDragAndDrop(int viewHolderPosition, int viewType);

    }

    /**
     * Adds nothing to BaseView, so an adapter only has to accept a presenter.
     */
    interface BookLayoutAdapter extends BaseView<Presenter> {

    }
}
