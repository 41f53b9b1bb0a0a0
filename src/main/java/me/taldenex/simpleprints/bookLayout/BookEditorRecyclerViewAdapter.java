/*
 * Feeds the book editor's RecyclerView, where each entry of a page list is shown as one of seven
 * views. These are a cover, a blank left or right page, a normal left or right page, a back cover,
 * or a trailing empty right page. The presenter decides which view a position gets, so
 * setPresenter must run before the list is laid out. Taps, long-press drags and row buttons go to
 * the presenter. New page lists come back through addNewPage, removeEmptyPage, moveItem, addRow or
 * removeRow, which swap the list and send change notices. currentPosition and currentImageView
 * carry a drag from its start until setCurrentPosition and setCurrentImageViewToVisible reset
 * them.
 */
package me.taldenex.simpleprints.bookLayout;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.util.ImageViewUtil;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

public class BookEditorRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BookLayoutContract.BookLayoutAdapter {
    private static final String TAG = BookEditorRecyclerViewAdapter.class.getSimpleName();

    private List<Page> pages;
    private String bookName;
    private Context context;
    private BookLayoutContract.Presenter presenter;

    /**
     * Position of the page being dragged; -1 matches no adapter position, so no image is hidden
     * until a long press sets it.
     */
    private int currentPosition = -1;

    /**
     * The view hidden when a drag starts, kept so setCurrentImageViewToVisible can show it again.
     */
    private View currentImageView;

    /**
     * Passed unchanged to the presenter with every view-type query; only addNewPage and
     * removeEmptyPage update it.
     */
    private int addedPages = 0;

    public BookEditorRecyclerViewAdapter(final Context context, final String bookName, final List<Page> pages) {
        this.bookName = bookName;
        this.pages = pages;
        this.context = context;
    }

    /**
     * Swaps the book name and pages without any change notice, so the caller must refresh the view
     * itself.
     */
    public void reloadBook(final String bookName, final List<Page> pages) {
        this.bookName = bookName;
        this.pages = pages;
    }

    public void changeBookName(final String bookName) {
        this.bookName = bookName;
        // A full rebind is needed because the book name appears on the blank right page as its
        // dedication text.
        super.notifyDataSetChanged();
    }

    public void addNewPage(final int position, final List<Page> newPages, final boolean gotSpace, final int addedPages) {
        pages = newPages;
        this.addedPages = addedPages;
        // Notices are sent after pages is replaced, because RecyclerView may query getItemCount
        // and rebind against the new list right away.
        super.notifyItemInserted(position);
        if (gotSpace) {
            // With gotSpace, the item at the new list's last index is also reported removed.
            super.notifyItemRemoved(pages.size() - 1);
        }
        // Rebinds from the insert point onward because click and drag listeners capture their
        // position when bound; without this, pages after the insert would act on old positions.
        super.notifyItemRangeChanged(position, pages.size());
    }

    public void removeEmptyPage(final int position, final List<Page> newPages, final boolean gotSpace, final int addedPages) {
        pages = newPages;
        this.addedPages = addedPages;
        super.notifyItemRemoved(position);
        // Removing position 0 also reports item 2 moving to the front.
        if (position == 0) {
            super.notifyItemMoved(2, 0);
        }
        // gotSpace decides whether the trailing item at the new last index is reported removed or
        // inserted.
        if (gotSpace) {
            super.notifyItemRemoved(pages.size() - 1);
        } else {
            super.notifyItemInserted(pages.size() - 1);
        }
        super.notifyItemRangeChanged(position, pages.size());

    }

    public void moveItem(final List<Page> newPages, final int fromPosition, final int toPosition) {
        pages = newPages;
        super.notifyItemMoved(fromPosition, toPosition);
        // Rebinds every position between the two ends inclusive; moving 5 to 2 refreshes positions
        // 2 through 5, a count of 4.
        super.notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(fromPosition - toPosition) + 1);
    }

    public void addRow(final List<Page> newPages) {
        this.pages = newPages;
        // Reports two items inserted just before the final one: with a new list of 12, positions 9
        // and 10 are new and 11 stays last.
        super.notifyItemRangeInserted(pages.size() - 3, 2);
        super.notifyItemRangeChanged(pages.size() - 3, 2);
    }

    public void removeRow(final List<Page> newPages) {
        this.pages = newPages;
        // Uses the already shortened list: with 10 pages left, positions 7 and 8 are reported
        // removed, then positions 7 and 8 are rebound.
        super.notifyItemRangeRemoved(pages.size() - 3, 2);
        super.notifyItemRangeChanged(pages.size() - 3, 2);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The presenter decides the type from the position, list size and addedPages; the number
        // it returns must be 0 to 6 to match the cases in onCreateViewHolder and onBindViewHolder.
        return presenter.getItemViewTypeOfRecyclerView(position, pages.size(), addedPages);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // 0 is the cover, 1 blank left, 2 blank right, 3 normal left, 4 normal right, 5 back cover
        // and 6 trailing empty right. Each case inflates its layout without attaching it, since
        // RecyclerView attaches item views itself.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.book_editor_recycler_view_image_cover, parent, false);
                viewHolder = new CoverPageViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.book_editor_recycler_view_image_blank_left, parent, false);
                viewHolder = new BlankPageLeftViewHolder(view);
                break;
            case 2:
                view = inflater.inflate(R.layout.book_editor_recycler_view_image_blank_right, parent, false);
                viewHolder = new BlankPageRightViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.book_editor_recycler_view_image_left, parent, false);
                viewHolder = new NormalPageLeftViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.book_editor_recycler_view_image_right, parent, false);
                viewHolder = new NormalPageRightViewHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.book_editor_recycler_view_back_cover, parent, false);
                viewHolder = new BackCoverViewHolder(view);
                break;
            case 6:
                view = inflater.inflate(R.layout.book_editor_recycler_view_last_empty_right_page, parent, false);
                viewHolder = new LastEmptyRightViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // The type is asked of the presenter again rather than read from the holder, so each cast
        // below relies on the presenter answering the same way as when the holder was created.
        final int itemViewType = getItemViewType(position);
        // The page may be null; drawFailedToSaveLayout and setOnStartDragListener check for it,
        // while the other helpers pass it on as is.
        final Page page = pages.get(position);
        switch (itemViewType) {
            case 0:
                // The cover gets click, remove and failed-state handling but is never given a
                // long-press drag listener here.
                final CoverPageViewHolder coverPageViewHolder = (CoverPageViewHolder) holder;
                drawImageView(coverPageViewHolder.coverImageView, page, position);
                setPageOnClick(position, coverPageViewHolder.coverImageView);
                removePageOnClick(page, position, coverPageViewHolder.coverRemoveImageView);
                drawFailedToSaveLayout(
                        coverPageViewHolder.coverImageView,
                        page,
                        coverPageViewHolder.failedToSaveLayout);

                break;

            case 1:
                final BlankPageLeftViewHolder blankPageLeftViewHolder = (BlankPageLeftViewHolder) holder;
                setBlankPageLeftOnClick(blankPageLeftViewHolder.layout);
                break;

            case 2:
                final BlankPageRightViewHolder blankPageRightViewHolder = (BlankPageRightViewHolder) holder;
                // The book name is shown as dedication text, which is why changeBookName rebinds
                // everything.
                blankPageRightViewHolder.dedicationTextView.setText(bookName);
                setBlankPageRightOnClick(blankPageRightViewHolder.layout);
                setBlankPageRightOverLayOnClick(blankPageRightViewHolder.overlayImageView);
                break;

            case 3:
                final NormalPageLeftViewHolder normalPageLeftViewHolder = (NormalPageLeftViewHolder) holder;
                drawImageView(normalPageLeftViewHolder.leftImageView, page, position);
                setPageOnClick(position, normalPageLeftViewHolder.leftImageView);
                setWedgeOnClick(position, normalPageLeftViewHolder.leftWedgeImageView);
                removePageOnClick(page, position, normalPageLeftViewHolder.leftRemoveImageView);
                setOnStartDragListener(position, page, normalPageLeftViewHolder.leftImageView);
                drawFailedToSaveLayout(
                        normalPageLeftViewHolder.leftImageView,
                        page,
                        normalPageLeftViewHolder.failedToSaveLayout);

                break;

            case 4:
                final NormalPageRightViewHolder normalPageRightViewHolder = (NormalPageRightViewHolder) holder;
                drawImageView(normalPageRightViewHolder.rightImageView, page, position);
                setPageOnClick(position, normalPageRightViewHolder.rightImageView);
                setWedgeOnClick(position, normalPageRightViewHolder.rightWedgeImageView);
                removePageOnClick(page, position, normalPageRightViewHolder.rightRemoveImageView);
                setOnStartDragListener(position, page, normalPageRightViewHolder.rightImageView);
                drawFailedToSaveLayout(
                        normalPageRightViewHolder.rightImageView,
                        page,
                        normalPageRightViewHolder.failedToSaveLayout);

                break;

            case 5:
                final BackCoverViewHolder backCoverViewHolder = (BackCoverViewHolder) holder;
                // Back-cover buttons ask the presenter to add or remove a row of pages.
                setAddRowButtonOnClick(backCoverViewHolder.addRowButton);
                setRemoveRowButtonOnClick(backCoverViewHolder.removeRowButton);
                setBackCoverPageOnClick(backCoverViewHolder.backCoverLayout);
                break;

            case 6:
                final LastEmptyRightViewHolder lastEmptyRightViewHolder = (LastEmptyRightViewHolder) holder;
                // The trailing empty page only offers the wedge, which asks for a new page at the
                // even position computed in setWedgeOnClick.
                setWedgeOnClick(position, lastEmptyRightViewHolder.rightWedgeImageView);
                break;

        }
    }


    @Override
    public void setPresenter(final BookLayoutContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void drawImageView(final SimpleDraweeView imageView, final Page page, final int position) {
        // The dragged page's slot is made fully transparent instead of loaded. Otherwise alpha is
        // reset to 1, because a recycled holder may still carry the 0 from an earlier drag.
        if (position == currentPosition) {
            imageView.setAlpha(0f);
        } else {
            imageView.setAlpha(1f);
            ImageViewUtil.drawImageOfPageOfBookLayoutWithFresco(
                    context,
                    imageView,
                    page);
        }
    }

    private void drawFailedToSaveLayout(final ImageView imageView, final Page page, View failedToSaveLayout) {

        if (page != null) {
            // Only these three failed states show the overlay; tapping it passes the page image
            // and the page to the presenter's retry menu.
            if (page.getState() == Page.State.DELETED_FAILED ||
                    page.getState() == Page.State.CREATING_NEW_PAGE_FAILED ||
                    page.getState() == Page.State.UPLOADED_TO_S3_FAILED) {

                failedToSaveLayout.setVisibility(View.VISIBLE);

                failedToSaveLayout.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        presenter.showTapToRetryMenu(imageView, page);
                    }
                });
            } else {
                // Hidden for any other state and for a null page, since a recycled holder may
                // still show an earlier page's overlay.
                failedToSaveLayout.setVisibility(View.GONE);
            }
        } else  {
            failedToSaveLayout.setVisibility(View.GONE);
        }
    }

    private void setPageOnClick(final int position, final ImageView imageView) {
        imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Positions from 3 on are shifted down by 2 before reaching the presenter:
                // position 3 becomes 1 and 6 becomes 4, while 0 to 2 pass unchanged.
                final int intPosition = (position >= 3) ? position - 2 : position;
                presenter.clickPage(intPosition, imageView);
            }
        });
    }

    private void setWedgeOnClick(final int position, final ImageView imageView) {
        imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Odd positions are rounded up to the next even one, so 3 and 4 both ask for a new
                // empty page at 4.
                final int intPosition = (position % 2 == 1) ? position + 1 : position;
                presenter.addNewEmptyPage(intPosition);
            }
        });
    }


    private void removePageOnClick(final Page page, final int position, final ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Log.i(TAG, "removePageOnClick: " + page);
                // Passes the raw adapter position, unlike setPageOnClick, which shifts it.
                presenter.clickRemovePageButton(
                        page,
                        position);
            }
        });
    }


    private void setOnStartDragListener(final int position, final Page page, final View imageView) {
        // A null page clears any long-press listener left by a recycled holder, so that slot
        // cannot start a drag.
        if (page == null) {imageView.setOnLongClickListener(null); return;}
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // Recorded before the drag starts, so a rebind during the drag draws this position
                // transparent and the view can be restored afterwards.
                currentPosition = position;
                currentImageView = imageView;
                final CharSequence[] pageNumberCharSquence = new CharSequence[]{""};
                // The clip's label and text are the same CharSequence with a plain-text MIME type;
                // the dragged view itself goes along as the drag's local state.
                ClipData dragData = new ClipData(
                        pageNumberCharSquence[0],
                        new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                        new ClipData.Item(pageNumberCharSquence[0]));
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);

                // startDragAndDrop exists from API 24; older devices use the deprecated startDrag
                // with the same arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageView.startDragAndDrop(dragData, myShadow, imageView, 0);
                } else {
                    imageView.startDrag(dragData, myShadow, imageView, 0);
                }

                // The original view is hidden so only the drag shadow is seen; returning true
                // consumes the long press.
                imageView.setVisibility(View.GONE);

                return true;
            }
        });
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Shows the view hidden at drag start and forgets it, so a second call does nothing.
     */
    public void setCurrentImageViewToVisible() {
        if (currentImageView != null) {
            currentImageView.setVisibility(View.VISIBLE);
            currentImageView = null;
        }
    }

    /**
     * Together with getCurrentPosition, this lets code outside the adapter read and reset the
     * dragged position; setting -1 stops drawImageView from hiding any slot.
     */
    public void setCurrentPosition(final int currentPosition) {
        this.currentPosition = currentPosition;
    }

    private void setAddRowButtonOnClick(final Button addRowButton) {
        addRowButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                presenter.addNewRow();
            }
        });
    }

    private void setRemoveRowButtonOnClick(final Button removeRowButton) {
        removeRowButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                presenter.removeRow();
            }
        });
    }

    @Override
    public long getItemId(final int position) {
        // Ids equal positions, so an item's id changes whenever pages are inserted, removed or
        // moved.
        return position;
    }

    public static class CoverPageViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_editor_recycler_view_image_cover_image)
        protected SimpleDraweeView coverImageView;
        @BindView(R.id.book_editor_recycler_view_image_cover_remove_page)
        protected ImageView coverRemoveImageView;
        @BindView(R.id.book_editor_failed_to_save_layout)
        protected RelativeLayout failedToSaveLayout;

        public CoverPageViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for the blank left page; its single layout only receives a toast click.
     */
    public static class BlankPageLeftViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_editor_recycler_view_image_blank_left_layout)
        protected LinearLayout layout;

        public BlankPageLeftViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for the blank right page: the dedication layout, the text filled with the book name,
     * and an overlay with its own click.
     */
    public static class BlankPageRightViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_editor_recycler_view_image_blank_right_dedication_layout)
        protected LinearLayout layout;
        @BindView(R.id.book_editor_recycler_view_image_blank_right_dedication)
        protected TextView dedicationTextView;
        @BindView(R.id.book_editor_recycler_view_image_blank_right_dedication_overlay)
        protected ImageView overlayImageView;

        public BlankPageRightViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Left-hand page holder, with the same fields as the right-hand holder but left-side ids.
     */
    public static class NormalPageLeftViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_editor_recycler_view_image_left_image)
        protected SimpleDraweeView leftImageView;
        @BindView(R.id.book_editor_recycler_view_image_left_wedge)
        protected ImageView leftWedgeImageView;
        @BindView(R.id.book_editor_recycler_view_image_left_remove_page)
        protected ImageView leftRemoveImageView;
        @BindView(R.id.book_editor_failed_to_save_layout)
        protected RelativeLayout failedToSaveLayout;

        public NormalPageLeftViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class NormalPageRightViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_editor_recycler_view_image_right_image)
        protected SimpleDraweeView rightImageView;
        @BindView(R.id.book_editor_recycler_view_image_right_wedge)
        protected ImageView rightWedgeImageView;
        @BindView(R.id.book_editor_recycler_view_image_right_remove_page)
        protected ImageView rightRemoveImageView;
        @BindView(R.id.book_editor_failed_to_save_layout)
        protected RelativeLayout failedToSaveLayout;

        public NormalPageRightViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Back-cover holder with the add-row and remove-row buttons and the page frame.
     */
    public static class BackCoverViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_editor_recycler_view_add_row_button)
        protected Button addRowButton;
        @BindView(R.id.book_editor_recycler_view_remove_row_button)
        protected Button removeRowButton;
        @BindView(R.id.book_editor_recycler_view_back_cover_page)
        protected FrameLayout backCoverLayout;

        public BackCoverViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for the trailing empty right page, whose only control is the wedge button.
     */
    public static class LastEmptyRightViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_editor_recycler_view_last_empty_right_wedge_button)
        protected ImageView rightWedgeImageView;

        public LastEmptyRightViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private void setBlankPageLeftOnClick(final LinearLayout layout) {
        layout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A tap on the blank left page only shows a short toast.
                Toast.makeText(context, R.string.blank_page_notification, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setBlankPageRightOnClick(LinearLayout layout) {
        layout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Taps on the dedication area open the presenter's dedication dialog, while taps
                // on the overlay image only show a toast.
                presenter.showDedicationDialog();
            }
        });
    }

    private void setBlankPageRightOverLayOnClick(ImageView overlayImageView) {
        overlayImageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Toast.makeText(context, R.string.dedication_notification, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setBackCoverPageOnClick(final FrameLayout backCoverLayout) {
        backCoverLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The back cover itself only shows a toast; its row buttons carry the actions.
                Toast.makeText(context, R.string.back_cover_notification, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
