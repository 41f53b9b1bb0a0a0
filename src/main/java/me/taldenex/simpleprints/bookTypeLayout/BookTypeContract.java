/*
 * Defines three roles for the book-type screen. The Presenter loads cover types, checks a chosen
 * type, reports the extra-page count and handles spine text. The View lists the types and opens
 * the paper-type step with the book, the chosen type and a credit count. The SpineDialog edits
 * spine text and shows length warnings. BookTypeAdapter calls checkSelectedBookType and
 * getExtraPages on the Presenter.
 */
package me.taldenex.simpleprints.bookTypeLayout;

import java.util.List;

import me.taldenex.simpleprints.BasePresenter;
import me.taldenex.simpleprints.BaseView;
import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.database.table.Book;

public interface BookTypeContract {
    interface Presenter extends BasePresenter {
        void loadListOfBookTypes(boolean is12Inch);

        void checkSelectedBookType(BookType bookType);
        
        int getExtraPages();

        void checkLengthOfSpineText(int spineTextLength);

        void updateSpineText(String text);
    }

    interface View extends BaseView<Presenter> {
        void showListOfBookTypes(List<BookType> bookTypeList, Book book);

        void setDefaultBookType(boolean is8Inch);

        void showLoadingDialog();

        void hideLoadingDialog();

        void showUpdatingSpineTextError();

        void openPaperTypeScreen(Book book,
                                 BookType selectedBookType,
                                 int credits);

        boolean isActive();
    }

    interface SpineDialog extends BaseView<Presenter>  {
        void show();

        void hideDialog();

        void setOldSpineText(String text);

        void setEnableClearTextButton(boolean enable);

        void doNotShowWarningLengthOfText();

        void showWarningLengthOfText(int length);

        void showLimitedLengthAlert();
    }
}
