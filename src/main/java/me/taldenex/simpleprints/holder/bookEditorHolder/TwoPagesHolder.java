/*
 * Binds a book editor row that shows one spread of two photo pages, left and right. initHolder
 * inflates either a background layout or an image layout and stores it in mRowView, and it must
 * run before setElements, because initData tags that view. setElements reads the TwoPages data and
 * derives the printed page numbers. For non-background rows it then draws each half and attaches
 * listeners through base-class helpers, using the same page and index for each side. Each half is
 * handled on its own: image, number label, remove button and blurry warning all depend only on
 * whether that side has a page.
 */
package me.taldenex.simpleprints.holder.bookEditorHolder;

import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.BookEditorActivity;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.TwoPages;

public class TwoPagesHolder extends BookEditorBaseHolder {
    private static final String TAG = TwoPagesHolder.class.getSimpleName();
    private TwoPagesHolder mHolder;

    private TextView mLeftIndexTextView;
    private TextView mRightIndexTextView;

    private ImageView mLeftRemovePageView;
    private ImageView mRightRemovePageView;

    private ImageView mLeftImageView;
    private ImageView mRightImageView;

    private FrameLayout mLeftBackgroundLayout;
    private FrameLayout mRightBackgroundLayout;

    private ImageView mLeftLoading;
    private ImageView mRightLoading;

    private ImageView mWedgeImageView;

    private ImageView mLeftQualityImageView;
    private ImageView mRightQualityImageView;

    private int mLeftIndex;
    private int mRightIndex;

    /**
     * Set in the constructor, but replaced by the data passed to every setElements call.
     */
    private TwoPages mTwoPages;
    private Page mLeftPage;
    private Page mRightPage;
    private View mRowView;

    public TwoPagesHolder(BookEditorActivity activity, TwoPages twoPages, Book book, boolean isBackground) {
        super(activity, book);
        mTwoPages = twoPages;
        mHolder = this;
        mIsBackground = isBackground;
    }

    @Override
    public void setElements(Object data) {
        // Throws ClassCastException if the adapter passes anything other than a TwoPages.
        mTwoPages = (TwoPages) data;
        Log.i(TAG, "two page: " + mTwoPages);
        initData();

        if (!mIsBackground) {
            drawComponentView();
            // Listeners are re-attached on every bind and after initData, so they capture this
            // binding's pages and indices rather than stale ones.
            setALlListeners();
        }
    }

    @Override
    public void initHolder(ViewGroup parent, View convertView, int position, LayoutInflater layoutInflater) {
        if (mIsBackground) {
            mRowView = layoutInflater.inflate(R.layout.book_editor_row_background, parent, false);
        } else {
            mRowView = layoutInflater.inflate(R.layout.book_editor_row_images, parent, false);
            // Only the image layout has these child views; background rows leave every view field
            // null.
            assignComponentView(mRowView);
        }

        setConvertView(mRowView);
        mRowView.setTag(R.id.BOOK_EDITOR_HOLDER, mHolder);
    }

    private void assignComponentView(View rowView) {
        mLeftIndexTextView = (TextView) rowView.findViewById(R.id.book_editor_row_images_left_index);
        mRightIndexTextView = (TextView) rowView.findViewById(R.id.book_editor_row_images_right_index);

        mLeftBackgroundLayout = (FrameLayout) rowView.findViewById(R.id.book_editor_row_images_left);
        mRightBackgroundLayout = (FrameLayout) rowView.findViewById(R.id.book_editor_row_images_right);

        // Both halves inflate the same child layout, so the shared ids are looked up inside each
        // frame rather than in the whole row.
        mLeftImageView = (ImageView) mLeftBackgroundLayout.findViewById(R.id.book_editor_image_background_image);
        mRightImageView = (ImageView) mRightBackgroundLayout.findViewById(R.id.book_editor_image_background_image);

        mLeftQualityImageView = (ImageView) mLeftBackgroundLayout.findViewById(R.id.book_editor_image_background_blurry_warning);
        mRightQualityImageView = (ImageView) mRightBackgroundLayout.findViewById(R.id.book_editor_image_background_blurry_warning);

        mLeftLoading = (ImageView) mLeftBackgroundLayout.findViewById(R.id.loading);
        mRightLoading = (ImageView) mRightBackgroundLayout.findViewById(R.id.loading);

        mWedgeImageView = (ImageView) rowView.findViewById(R.id.book_editor_wedge);

        mLeftRemovePageView = (ImageView) rowView.findViewById(R.id.book_editor_remove_page_left);
        mRightRemovePageView = (ImageView) rowView.findViewById(R.id.book_editor_remove_page_right);
    }

    private void setALlListeners() {
        setPageDragListener(mLeftBackgroundLayout, mLeftIndex);
        setPageDragListener(mRightBackgroundLayout, mRightIndex);

        // Pages may be null for an empty half; the helpers receive that null as is.
        setPageLongClick(mLeftPage, mLeftBackgroundLayout, mLeftImageView, mLeftIndex);
        setPageLongClick(mRightPage, mRightBackgroundLayout, mRightImageView, mRightIndex);

        setPageClick(mLeftPage, mLeftBackgroundLayout, mLeftIndex);
        setPageClick(mRightPage, mRightBackgroundLayout, mRightIndex);

        // The wedge is tied to the right page's index only.
        setWedgeImageViewClick(mWedgeImageView, mRightIndex);

        setRemovePageImageViewClick(mLeftRemovePageView, mLeftIndex);
        setRemovePageImageViewClick(mRightRemovePageView, mRightIndex);

        setBlurryWarningClick(mLeftQualityImageView);
        setBlurryWarningClick(mRightQualityImageView);
    }

    private void drawComponentView() {
        drawPage(mLeftPage, mLeftBackgroundLayout, mLeftImageView, mLeftLoading, mLeftIndex);
        drawPage(mRightPage, mRightBackgroundLayout, mRightImageView, mRightLoading, mRightIndex);
        drawIndex();
        drawWedge();
        drawRemoveButton();
        drawQualityWarning();
    }


    private void drawIndex() {
        mLeftIndexTextView.setText(String.valueOf(mLeftIndex));
        mRightIndexTextView.setText(String.valueOf(mRightIndex));
    }

    private void drawWedge() {
        // The wedge is hidden only when both halves are empty; one page on either side keeps it
        // visible.
        if (mLeftPage == null && mRightPage == null) {
            mWedgeImageView.setVisibility(View.GONE);
        } else {
            mWedgeImageView.setVisibility(View.VISIBLE);
        }
    }

    private void drawRemoveButton() {
        // The remove button appears only on a side with no page.
        if (mLeftPage != null) {
            mLeftRemovePageView.setVisibility(View.GONE);
        } else {
            mLeftRemovePageView.setVisibility(View.VISIBLE);
        }

        if (mRightPage != null) {

            mRightRemovePageView.setVisibility(View.GONE);
        } else {
            mRightRemovePageView.setVisibility(View.VISIBLE);
        }
    }

    private void drawQualityWarning() {
        // The warning needs a page whose source is not collage, Facebook or Instagram and whose
        // base image exists and reports itself blurry; any other case hides it.
        if (mLeftPage != null && mLeftPage.getSource() != Page.Source.COLLAGE &&
            mLeftPage.getSource() !=  Page.Source.FACEBOOK &&
            mLeftPage.getSource() !=  Page.Source.INSTAGRAM &&
            mLeftPage.getBaseImage() != null && mLeftPage.getBaseImage().isBlurry()) {

            mLeftQualityImageView.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLeftQualityImageView.getLayoutParams();
            // The left warning is pinned to the top-left corner; the right warning keeps the
            // gravity from its layout.
            params.gravity = Gravity.TOP|Gravity.LEFT;
            mLeftQualityImageView.setLayoutParams(params);

        } else {
            mLeftQualityImageView.setVisibility(View.GONE);
        }

        if (mRightPage != null && mRightPage.getSource() != Page.Source.COLLAGE &&
            mRightPage.getSource() !=  Page.Source.FACEBOOK &&
            mRightPage.getSource() !=  Page.Source.INSTAGRAM &&
            mRightPage.getBaseImage() != null && mRightPage.getBaseImage().isBlurry()) {

            mRightQualityImageView.setVisibility(View.VISIBLE);

        } else {
            mRightQualityImageView.setVisibility(View.GONE);
        }
    }

    private void initData() {
        mLeftPage = mTwoPages.getLeftPage();
        mRightPage = mTwoPages.getRightPage();

        // page numbering starts after the first three spreads
        mLeftIndex = (mTwoPages.getIndex() - 3) * 2 + 1;
        // Spreads before index 3 get no positive page numbers: index 3 gives pages 1 and 2, index
        // 5 gives 5 and 6, and index 2 would give -1 and 0.
        mRightIndex = (mTwoPages.getIndex() - 3) * 2 + 2;

        // This plain tag, the row string followed by the spread index, is stored apart from the
        // keyed holder tag set in initHolder, so both survive.
        mRowView.setTag(mActivity.getString(R.string.row) + String.valueOf(mTwoPages.getIndex()));
    }
}
