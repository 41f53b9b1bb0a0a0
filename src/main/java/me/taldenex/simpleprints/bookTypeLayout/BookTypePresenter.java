package me.taldenex.simpleprints.bookTypeLayout;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.data.repository.BooksRepository;
import me.taldenex.simpleprints.data.repository.ProductsRepository;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Product;
import me.taldenex.simpleprints.listener.OnBookInformationChangeListener;
import me.taldenex.simpleprints.listener.OnGetProductsListener;

public class BookTypePresenter implements BookTypeContract.Presenter {
    private static final String TAG = "BookTypePresenter";

    private final ProductsRepository productsRepository;
    private final BooksRepository booksRepository;
    private final BookTypeContract.View preOrderView;
    private final BookTypeContract.SpineDialog spineDialog;

    private BookType selectedBookType;
    private Book book;

    private int credits = 0;

    private int maxLocalOrderOfBook = -1;

    /**
     * Presenters are where all the logic about your application lives.
     * They are on the top of the stack, above the data relationships.
     *
     * Call the Presenters in the View, Presenters are acting as the Activity and Fragments.
     * They can interact with the Views. But they don’t handle any user interaction.
     *
     * For example, if showing a progress dialog were required,
     * then Presenters would give a call to the Activity and handle the request,
     * because the Activity has much too much clutter in itself.
     */
    public BookTypePresenter(BookTypeContract.View preOrderView,
                             BookTypeContract.SpineDialog spineDialog,
                             BooksRepository booksRepository,
                             ProductsRepository productsRepository,
                             Book book) {
        // The presenter cannot work without any of these collaborators, so a null argument fails
        // at construction.
        this.preOrderView = Preconditions.checkNotNull(preOrderView,
                "preOrderView cannot be null!");
        this.spineDialog = Preconditions.checkNotNull(spineDialog,
                "spineDialog cannot be null!");
        this.booksRepository = Preconditions.checkNotNull(booksRepository,
                "booksRepository cannot be null!");
        this.productsRepository = Preconditions.checkNotNull(productsRepository,
                "productsRepository cannot be null!");
        this.book = Preconditions.checkNotNull(book,
                "book cannot be null!");

        // The presenter registers itself with both views, so they must exist before it is built.
        this.preOrderView.setPresenter(this);
        this.spineDialog.setPresenter(this);
    }

    @Override
    public void start() {
        // Tab 1 is selected before the products request starts.
        preOrderView.setDefaultBookType(true);
        // The fetched products are only cached in the database. A failure is logged and nothing is
        // shown to the user.
        productsRepository.getProducts("usd", new OnGetProductsListener() {
            @Override
            public void onSuccess(List<Product> products) {
                Log.e(TAG, "getProducts: " + products);

                // save all products into database
                productsRepository.saveProducts(products);
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.e(TAG, "start", throwable);
            }
        });
    }

    @Override
    public void loadListOfBookTypes(boolean is12Inch) {
        // create list of book type
        List<BookType> bookTypeList = new ArrayList<>();

        // The 12-inch list holds one hard-cover type, and the 8-inch list holds a hard-cover and a
        // soft-cover type.
        if (is12Inch) {
            bookTypeList.add(new BookType(BookType.Type.HARD_COVER_12_12));
        } else {
            bookTypeList.add(new BookType(BookType.Type.HARD_COVER_8_8));
            bookTypeList.add(new BookType(BookType.Type.SOFT_COVER_8_8));
        }
        // show list of book type on the view
        if (!preOrderView.isActive()) {
            // The list is dropped when the fragment is not added, so the view is never touched
            // while detached.
            return;
        }
        preOrderView.showListOfBookTypes(bookTypeList, book);
    }

    @Override
    public void checkLengthOfSpineText(int spineTextLength) {
        // The clear button is enabled only when some text exists.
        if (spineTextLength > 0)
            spineDialog.setEnableClearTextButton(true);
        else
            spineDialog.setEnableClearTextButton(false);

        // check length of spine text to warning user
        if (spineTextLength > 69) {
            // show warning that spine text is too long
            spineDialog.showWarningLengthOfText(spineTextLength);
        } else if (spineTextLength <= 69) {
            spineDialog.doNotShowWarningLengthOfText();
        }
    }

    @Override
    public void checkSelectedBookType(BookType selectedType) {
        selectedBookType = selectedType;

        // soft cover books need no spine text, other types ask for it first
        if (selectedBookType.getType() == BookType.Type.SOFT_COVER_8_8) {
            // Soft cover goes straight to the paper type screen without opening the spine dialog.
            openPaperTypeScreen();
        } else {
            // reload the book to get its current spine text
            Book reloadedBook = booksRepository.getBook(book.getPk());
            if (reloadedBook != null) {
                book = reloadedBook;
                spineDialog.setOldSpineText(book.getSpineText());
            } else {
                // An empty string is passed because the dialog calls length() on this value.
                spineDialog.setOldSpineText("");
            }
            spineDialog.show();
        }
    }

    @Override
    public void updateSpineText(String spineText) {
        // Null, empty and text of up to 69 characters are all saved. Only text over 69 characters
        // is refused.
        if (!TextUtils.isEmpty(spineText) && spineText.length() > 69) {
            // show dialog to notify that text is too long
            spineDialog.showLimitedLengthAlert();
        } else {
            // hide dialog
            spineDialog.hideDialog();
            // update book
            changeSpineText(spineText);
        }
    }

    @Override
    public int getExtraPages() {
        // A null book counts as no extra pages.
        if (book == null)
            return 0;

        // -1 means the value has not been loaded yet. The repository is queried once and the
        // result is cached.
        if (maxLocalOrderOfBook == -1) {
            maxLocalOrderOfBook = booksRepository.getMaxLocalOrderOfBook(book.getId());
        }

        // For example, a maximum order of 30 gives 9 extra pages, while 21 or less gives 0.
        if (maxLocalOrderOfBook < 21)
            return 0;

        return maxLocalOrderOfBook - 21;
    }

    /**
     * update Spine Text attribute in the Book table
     *
     * @param spineText: Spine text updated on SpineDialog
     */
    public void changeSpineText(String spineText) {
        // On success this goes straight to the paper type screen. Only the failure path hides the
        // loading dialog here.
        preOrderView.showLoadingDialog();
        // save new spine text
        booksRepository.changeInformation(book, null, spineText, new OnBookInformationChangeListener() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                openPaperTypeScreen();
            }

            @Override
            public void onFailed(Throwable throwable) {
                preOrderView.hideLoadingDialog();
                Log.e(TAG, "changeSpineText", throwable);
                preOrderView.showUpdatingSpineTextError();
            }
        });
    }

    private void openPaperTypeScreen() {
        preOrderView.openPaperTypeScreen(book, selectedBookType, credits);
    }
}
