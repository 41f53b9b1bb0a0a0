/*
 * Shows a book as a page-curl widget driven by the presenter. While resumed, it listens on the app
 * bus so an uploaded page triggers a reload of the book. drawBook hands the widget a PageProvider,
 * which maps each spread index to the presenter draw calls for that spread's left and right sides.
 * setPresenter must be called before the fragment resumes, because onResume calls
 * presenter.start().
 */
package me.taldenex.simpleprints.bookPreviewLayout;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.bookTypeLayout.BookTypeContract;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.UploadedPageData;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.util.ResourceUtil;
import me.taldenex.simpleprints.widget.turnableBookPreview.CurlPage;
import me.taldenex.simpleprints.widget.turnableBookPreview.CurlView;

public class BookPreviewFragment extends Fragment implements BookPreviewContract.View {

    private static final String TAG = BookTypeContract.class.getSimpleName();

    @BindView(R.id.book_preview_cur_view)
    protected CurlView bookCurlView;

    /**
     * Held weakly, so getInstance returns the same fragment while something else keeps it alive,
     * and builds a new one once it has been collected.
     */
    private static WeakReference<BookPreviewFragment> INSTANCE = null;
    private BookPreviewContract.Presenter presenter;

    public static BookPreviewFragment getInstance() {
        BookPreviewFragment instance = INSTANCE == null ? null : INSTANCE.get();
        if (instance == null) {
            instance = new BookPreviewFragment();
            INSTANCE = new WeakReference<>(instance);
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_preview, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so reloadBook events are received only
        // while the fragment is in the foreground.
        SimplePrintsBus.getBus().register(this);
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        SimplePrintsBus.getBus().unregister(this);
    }

    /**
     * BookPreviewContract.View
     */
    @Override
    public void setPresenter(BookPreviewContract.Presenter presenter) {
        // Fails at once on a null presenter instead of failing later in onResume.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showLoadingDialog() {
        // getActivity returns null once the fragment is detached; the cast assumes the host
        // extends BaseActivity.
        BaseActivity activity = (BaseActivity) super.getActivity();
        if (activity != null) {
            activity.showLoadingDialog(activity);
        }
    }

    @Override
    public void hideLoadingDialog() {
        BaseActivity activity = (BaseActivity) super.getActivity();
        if (activity != null) {
            activity.hideLoadingDialog();
        }
    }

    @Override
    public void setupCurView() {
        bookCurlView.setSizeChangedObserver(new CurlView.SizeChangedObserver() {
            @Override
            public void onSizeChanged(int w, int h) {
                // A wider-than-tall size shows a two-page spread; a square or tall size shows one
                // page.
                if (w > h) {
                    // two page mode (landscape)
                    bookCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
                } else {
                    // one page mode (portrait)
                    bookCurlView.setViewMode(CurlView.SHOW_ONE_PAGE);
                }
                bookCurlView.setMargins(0.05f, 0.05f, 0.05f, 0.05f);
            }
        });
        bookCurlView.setBackgroundColor(ResourceUtil.getColor(super.getActivity(), R.color.bluegray100));
    }

    @Override
    public void drawBook() {
        Activity activity = super.getActivity();
        if (activity == null) {
            return;
        }

        int index = 0;
        // Restores the spread index kept across a configuration change. Only a stored Integer is
        // used.
        if (activity.getLastNonConfigurationInstance() instanceof Integer) {
            index = (Integer) activity.getLastNonConfigurationInstance();
        }
        // A new provider is set on each call, so the widget always reads from the current
        // presenter.
        bookCurlView.setPageProvider(new PageProvider(presenter));
        bookCurlView.setCurrentIndex(index);
    }

    @Override
    public void requestToRenderPages() {
        bookCurlView.requestToRenderPages();
    }

    /**
     * Event Bus methods
     */
    @Subscribe
    public void reloadBook(UploadedPageData uploadedPageData) {
        Page uploadedPage = uploadedPageData.getPage();
        if (uploadedPage != null) {
            presenter.reloadBook(uploadedPage.getPk());
        }
    }

    /**
     * PageProvider
     */
    private static class PageProvider implements CurlView.PageProvider {

        /**
         * Held weakly, so the widget's provider does not keep the presenter alive.
         */
        private final WeakReference<BookPreviewContract.Presenter> presenterWeakReference;

        public PageProvider(BookPreviewContract.Presenter presenter) {
            this.presenterWeakReference = new WeakReference<>(presenter);
        }

        @Override
        public int getPageCount() {
            if (presenterWeakReference != null) {
                return presenterWeakReference.get().getPageCountOfBookPreview();
            }
            return 0;
        }

        @Override
        public void updatePage(final CurlPage page, int width, int height, final int frontIndex) {
            if (presenterWeakReference == null) {
                return;
            }
            BookPreviewContract.Presenter presenter = presenterWeakReference.get();

            // reset curlPage
            page.reset();

            // Cover page
            if (frontIndex == 0) {
                presenter.drawBitmapOfPageToCurlPage(page, 1, true);
                presenter.drawEmptyPage(page, false);
            } else if (frontIndex == 1) {
                presenter.drawDedicationPage(page);
                presenter.drawBitmapOfPageToCurlPage(page, 2, false);
            }
            // last page
            else if (presenter.isLastPage(frontIndex)) {
                drawLastPageAndBackCover(page, frontIndex);
            }
            // Middle pages
            else {
                presenter.drawBitmapOfPageToCurlPage(page, frontIndex * 2 - 1, true);
                presenter.drawBitmapOfPageToCurlPage(page, frontIndex * 2, false);
            }
        }

        /**
         * On the last spread the back cover is always drawn; the left side is page 2k-1 (index 4
         * gives page 7) unless the presenter asks for an empty last page, in which case it is
         * drawn blank.
         */
        private void drawLastPageAndBackCover(CurlPage page, int frontIndex) {
            if (presenterWeakReference == null) {
                return;
            }

            BookPreviewContract.Presenter presenter = presenterWeakReference.get();

            // no empty last page
            if (presenter.isEmptyLastPageRequired() == false) {
                presenter.drawBitmapOfPageToCurlPage(page, frontIndex * 2 - 1, true);
                presenter.drawBackCoverPage(page);
            } else {
                presenter.drawEmptyPage(page, true);
                presenter.drawBackCoverPage(page);
            }
        }
    }
}
