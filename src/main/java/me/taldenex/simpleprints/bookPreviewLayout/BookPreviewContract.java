/*
 * Declares the paired view and presenter roles of the book preview. The view controls the loading
 * dialog and the page-curl widget. The presenter owns the book and fills each CurlPage with the
 * cover, dedication, content, empty or back cover side.
 */
package me.taldenex.simpleprints.bookPreviewLayout;

import me.taldenex.simpleprints.BasePresenter;
import me.taldenex.simpleprints.BaseView;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.widget.turnableBookPreview.CurlPage;

public interface BookPreviewContract {

    /**
     * View
     */
    interface View extends BaseView<Presenter> {
        void showLoadingDialog();

        void hideLoadingDialog();

        void setupCurView();

        void drawBook();

        void requestToRenderPages();
    }

    /**
     * Presenter
     */
    interface Presenter extends BasePresenter {

        void setBook(Book book);

        void reloadBook(String updatedPagePk);

        int getPageCountOfBookPreview();

        void drawBackCoverPage(CurlPage page);

        void drawDedicationPage(CurlPage page);

        void drawEmptyPage(CurlPage page, boolean isLeftPage);

        /**
         * pageNumber is the book page to draw, and isLeftPage picks the side of the CurlPage it
         * fills.
         */
        void drawBitmapOfPageToCurlPage(final CurlPage page, int pageNumber, boolean isLeftPage);

        void drawBitmapOfUrlToCurlPage(final CurlPage page, String bitmapLocalPath, final boolean isLeftPage);

        boolean isLastPage(int index);

        boolean isEmptyLastPageRequired();
    }
}
