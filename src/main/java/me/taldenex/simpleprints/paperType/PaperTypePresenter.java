/*
 * Drives the paper-type choice screen for one book. On start it refreshes the stored cart
 * revision, draws the image pager and sets it rotating, draws the Standard and Premium options,
 * and reselects the book's saved paper type. The selected paper type is held in memory and written
 * to the books repository on every selection. The image rotation is a Handler loop that reposts
 * itself every five seconds until stopAutoSwipe removes it.
 */
package me.taldenex.simpleprints.paperType;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.data.model.PaperType;
import me.taldenex.simpleprints.data.repository.BooksRepository;
import me.taldenex.simpleprints.data.repository.OrdersRepository;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.listener.OnGetCartRevisionListener;
import me.taldenex.simpleprints.util.SharedPreferencesUtil;

import static com.google.common.base.Preconditions.checkNotNull;

public class PaperTypePresenter implements PaperTypeContract.Presenter {
    private static final String TAG = PaperTypePresenter.class.getSimpleName();

    @NonNull
    private final Context context;
    @NonNull
    private final PaperTypeContract.View paperTypeView;
    @NonNull
    private final PaperTypeContract.PaperTypeDialog paperTypeDialog;

    @NonNull
    private final FragmentManager fragmentManager;
    @NonNull
    private final BooksRepository booksRepository;
    @NonNull
    private final OrdersRepository ordersRepository;
    @NonNull
    private final SharedPreferencesUtil sharedPreferencesUtil;


    @NonNull
    private Book book;

    @NonNull
    private final BookType selectedBookType;
    @NonNull
    private PaperType selectedPaperType;

    private Handler handler;
    private Runnable runnable;

    public PaperTypePresenter(
            @NonNull Context context,
            @NonNull SharedPreferencesUtil sharedPreferencesUtil,
            @NonNull FragmentManager fragmentManager,
            @NonNull PaperTypeContract.View paperTypeView,
            @NonNull PaperTypeContract.PaperTypeDialog paperTypeDialog,
            @NonNull BooksRepository booksRepository,
            @NonNull OrdersRepository ordersRepository,
            @NonNull Book book,
            @NonNull BookType selectedBookType) {
        this.sharedPreferencesUtil =
                checkNotNull(sharedPreferencesUtil, "sharedPreferencesUtil cannot be null!");
        this.context = checkNotNull(context, "context cannot be null!");
        this.fragmentManager = checkNotNull(fragmentManager, "fragmentTransaction cannot be null!");
        this.paperTypeView = checkNotNull(paperTypeView, "paperTypeView cannot be null!");
        this.paperTypeDialog = checkNotNull(paperTypeDialog, "paperTypeDialog cannot be null!");
        this.booksRepository = checkNotNull(booksRepository, "booksRepository cannot be null!");
        this.ordersRepository = checkNotNull(ordersRepository, "ordersRepository cannot be null!");
        this.book = checkNotNull(book, "book cannot be null!");
        this.selectedBookType = checkNotNull(selectedBookType, "selectedBookType cannot be null!");

        // Both the view and the dialog hold this presenter from construction on, before start has
        // run.
        this.paperTypeView.setPresenter(this);
        this.paperTypeDialog.setPresenter(this);
    }

    @Override
    public void start() {
        // The order matters. loadSelectedPaperType sets the field from the repository before
        // selectPaperType highlights that value in the view and writes it back to the book.
        initCart();
        paperTypeView.drawImagesViewPager();
        autoSwipeImages();
        loadListOfPaperTypes();
        loadSelectedPaperType();
        selectPaperType(this.selectedPaperType);
    }


    /**
     * The paper types are hard-coded: Standard and Premium.
     */
    @Override
    public void loadListOfPaperTypes() {

        selectedBookType.getType();
        // The weight sum of 2 matches the two options drawn below.
        paperTypeView.setWeighSumOfPaperListLayout(2);

        paperTypeView.drawPaperType(new PaperType(PaperType.Type.STANDARD));
        paperTypeView.drawPaperType(new PaperType(PaperType.Type.PREMIUM));
    }


    @Override
    public void loadSelectedPaperType() {
        // Reloads the book by its pk, so the paper type is the stored one rather than the copy
        // passed into the constructor.
        this.book = booksRepository.getBook(this.book.getPk());
        String paperTypeType = book.getPaperType();
        this.selectedPaperType = new PaperType(paperTypeType);
        // For SOFT_COVER_8_8 the stored paper type is replaced by STANDARD in memory only. It
        // reaches the repository when start passes it on to selectPaperType.
        if (this.selectedBookType.getType() == BookType.Type.SOFT_COVER_8_8) {
            this.selectedPaperType.setType(PaperType.Type.STANDARD);
        }
    }

    @Override
    public void selectPaperType(@NonNull PaperType paperType) {
        this.selectedPaperType = paperType;
        paperTypeView.selectPaperType(paperType);
        // The update is keyed by getId, while the reload in loadSelectedPaperType uses getPk.
        booksRepository.updatePaperType(book.getId(), paperType);
    }

    @Override
    public PaperType getSelectedPaperType() {
        return this.selectedPaperType;
    }

    @Override
    public void showPaperTypeDialog(PaperType paperType) {
        this.paperTypeDialog.showDialog(fragmentManager, paperType);
    }

    @Override
    public void autoSwipeImages() {
        final int DELAY = 5000; // milliseconds
        try {
            // new Handler() binds to the calling thread's Looper. The catch logs failures, such as
            // a thread with no Looper, instead of passing them on.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    int currentPage = paperTypeView.getCurrentItemOfViewPager();
                    // The modulo wraps from the last image back to the first. With 3 images, page
                    // 2 goes to (2+1)%3 = 0.
                    int next = (currentPage + 1) % paperTypeView.getSizeOfViewPager();
                    paperTypeView.setCurrentImage(next);
                    // Reposting itself keeps the rotation going every 5000 ms until stopAutoSwipe
                    // removes this runnable.
                    handler.postDelayed(this, DELAY);
                }
            };
            handler.postDelayed(runnable, DELAY);
        } catch (Exception e) {
            Log.e(TAG, "autoSwipeImage", e);
        }
    }

    private void initCart() {
        // Fetches the latest cart revision asynchronously. On success the revision is stored in
        // shared preferences under the key named by R.string.cart_revision. On failure it is only
        // logged, and the stored value stays as it was.
        ordersRepository.retrieveTheLatestCartRevision(new OnGetCartRevisionListener() {
            @Override
            public void onSuccess(String newRevision) {
                Log.e(TAG, "theLatestRevision: " + newRevision);
                Log.e(TAG, "newRevision: " + newRevision);
                sharedPreferencesUtil.putString(
                        context.getString(
                                R.string.cart_revision),
                        newRevision);
            }

            @Override
            public void onFailed(Throwable e) {
                Log.e(TAG, "initCart: retrieveTheLatestCartRevision", e);
            }
        });
    }

    @Override
    public void stopAutoSwipe() {
        // Both fields are null if autoSwipeImages never ran, and then this does nothing.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}
