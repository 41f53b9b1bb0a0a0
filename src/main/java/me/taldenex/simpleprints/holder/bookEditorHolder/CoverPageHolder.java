/*
 * Front-cover row of the book editor list: the left page of a TwoPages item is drawn as the cover
 * at fixed position 0. initHolder inflates either the background layout or the content layout and
 * finds the content views. setElements then, for content only, takes the TwoPages, draws the cover
 * and its blur warning and wires the listeners, so it depends on initHolder having run first.
 */
package me.taldenex.simpleprints.holder.bookEditorHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.BookEditorActivity;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.TwoPages;

public class CoverPageHolder extends BookEditorBaseHolder {

    private static final String TAG = CoverPageHolder.class.getSimpleName();
    private FrameLayout mCoverBackgroundLayout;
    private ImageView mCoverImageView;
    private Page mCoverPage;
    private ImageView mLoadingImageView;
    private ImageView mQualityImageView;
    private CoverPageHolder mHolder;
    private TwoPages mTwoPages;

    public CoverPageHolder(BookEditorActivity activity, TwoPages twoPages, Book book,
            boolean isBackground) {
        super(activity, book);
        mTwoPages = twoPages;
        mHolder = this;
        mIsBackground = isBackground;
    }

    private void assignComponentView(View view) {
        mCoverBackgroundLayout = (FrameLayout) view.findViewById(R.id.tutorial_front_cover_background);
        mCoverImageView = (ImageView) view.findViewById(R.id.book_editor_image_background_image);
        mQualityImageView = (ImageView) view.findViewById(
                R.id.book_editor_image_background_blurry_warning);
        mLoadingImageView = (ImageView) view.findViewById(R.id.loading);
    }

    /**
     * The cover always uses position 0 for drawing, tags and listeners.
     */
    private void drawComponentView() {
        drawPage(mCoverPage, mCoverBackgroundLayout, mCoverImageView, mLoadingImageView, 0);
        drawQualityWarning();
    }

    /**
     * The warning is hidden when there is no page, when the source is collage, Facebook or
     * Instagram, or when the base image is missing or not blurry. It shows only for a page from
     * another source whose base image is blurry.
     */
    private void drawQualityWarning() {
        if (mCoverPage == null || mCoverPage.getSource() == Page.Source.COLLAGE
                || mCoverPage.getSource() == Page.Source.FACEBOOK
                || mCoverPage.getSource() == Page.Source.INSTAGRAM
                || mCoverPage.getBaseImage() == null || !mCoverPage.getBaseImage().isBlurry()) {
            mQualityImageView.setVisibility(View.GONE);
        } else {
            mQualityImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * convertView is ignored and a fresh layout is inflated each time. Only the content layout has
     * its views looked up, so the drawing and listener code must not run for background holders.
     */
    @Override
    public void initHolder(ViewGroup parent, View convertView, int position,
            LayoutInflater inflater) {
        View view;
        if (mIsBackground) {
            view = inflater.inflate(R.layout.book_editor_front_cover_row_background, parent, false);
        } else {
            view = inflater.inflate(R.layout.book_editor_front_cover_row_content, parent, false);
            assignComponentView(view);
        }
        setConvertView(view);
        view.setTag(R.id.BOOK_EDITOR_HOLDER, mHolder);
    }

    /**
     * The drag listener is set even with no cover page, so the empty cover slot still takes
     * drag-enter and drop events. The long-press drag is added only when a cover page exists.
     */
    private void setALlListeners() {
        setCoverPageOnClick();
        setPageDragListener(mCoverBackgroundLayout, 0);
        if (mCoverPage != null) {
            setPageLongClick(mCoverPage, mCoverBackgroundLayout, mCoverImageView, 0);
        }
        setBlurryWarningClick(mQualityImageView);
    }

    private void setCoverPageOnClick() {
        setPageClick(mCoverPage, mCoverBackgroundLayout, 0);
    }

    /**
     * obj must be a TwoPages, or the cast throws ClassCastException. Background holders ignore the
     * call entirely.
     */
    @Override
    public void setElements(Object obj) {
        if (!mIsBackground) {
            mTwoPages = (TwoPages) obj;
            mCoverPage = mTwoPages.getLeftPage();
            drawComponentView();
            setALlListeners();
        }
    }
}
