/*
 * Draws the background layer of the book editor, with one RecyclerView item per Page. For each
 * position the adapter asks the presenter for a view type code, using the current list size and
 * addedPages. It inflates a matching layout for codes 0 to 6. Only left and right normal pages get
 * bound data: their page number as text. setPresenter must run before RecyclerView asks for any
 * view type, and reloadBook swaps the data the next layout pass will read.
 */
package me.taldenex.simpleprints.bookLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Page;

public class BookEditorBackgroundRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BookLayoutContract.BookLayoutAdapter {
    private static final String TAG = "BookEditorBackgroundRecyclerViewAdapter";

    private BookLayoutContract.Presenter presenter;

    private List<Page> pages;
    /**
     * Count passed to the presenter with every view-type request. It starts at 0 and changes only
     * through reloadBook.
     */
    private int addedPages = 0;

    public BookEditorBackgroundRecyclerViewAdapter(@NonNull List<Page> pages) {
        this.pages = pages;
    }

    /**
     * Replaces the page list and addedPages but calls no notify method, so RecyclerView shows the
     * new data only after a notify or re-layout triggered elsewhere.
     */
    public void reloadBook(@NonNull List<Page> pages, int addedPages) {
        this.pages =  pages;
        this.addedPages = addedPages;
    }

    @Override
    public void setPresenter(BookLayoutContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemCount() {
        return this.pages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The presenter decides each position's type from the position, the page count and
        // addedPages. If presenter is still null, this call throws a NullPointerException.
        return this.presenter.getItemViewTypeOfRecyclerView(position, this.pages.size(), this.addedPages);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view;
        // Each code 0 to 6 picks both a layout and a holder class, and onBindViewHolder casts on
        // the same codes: 3 must yield NormalPageLeftViewHolder and 4 NormalPageRightViewHolder,
        // or the casts below fail.
        switch (viewType) {
            case 0:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_image_cover_background, parent, false);
                return new CoverPageViewHolder(view);
            case 1:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_image_blank_left_background, parent, false);
                return new BlankPageLeftViewHolder(view);
            case 2:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_image_blank_right_background, parent, false);
                return new BlankPageRightViewHolder(view);
            case 3:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_image_left_background, parent, false);
                return new NormalPageLeftViewHolder(view);
            case 4:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_image_right_background, parent, false);
                return new NormalPageRightViewHolder(view);
            case 5:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_back_cover_background, parent, false);
                return new BackCoverViewHolder(view);
            case 6:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_last_empty_right_page_background, parent, false);
                return new LastEmptyPageViewHolder(view);
            // Any code outside 0 to 6 returns null instead of a holder.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Asks the presenter again rather than trusting holder.getItemViewType(), so the type is
        // recomputed from the current pages and addedPages.
        int itemViewType = this.getItemViewType(position);
        // Shifts the position by two, so the shown number lags the adapter position by 2; for
        // example position 5 displays "3" and position 2 displays "0".
        int index = position - 2; // index of book page such as 0, 1, ...

        // Only left and right normal pages carry a number. Cover, blank, back-cover and last-empty
        // holders show their inflated layout unchanged.
        if (itemViewType == 3) {
                ((NormalPageLeftViewHolder) holder).leftIndexTextView.setText(String.valueOf(index));
        } else if (itemViewType == 4) {
                ((NormalPageRightViewHolder) holder).rightIndexTextView.setText(String.valueOf(index));
        }
    }

    public static class CoverPageViewHolder extends RecyclerView.ViewHolder {
        public CoverPageViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class BlankPageLeftViewHolder extends RecyclerView.ViewHolder {
        public BlankPageLeftViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class BlankPageRightViewHolder extends RecyclerView.ViewHolder {
        public BlankPageRightViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class BackCoverViewHolder extends RecyclerView.ViewHolder {
        public BackCoverViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class NormalPageLeftViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_editor_recycler_view_image_left_background_index)
        protected TextView leftIndexTextView;

        public NormalPageLeftViewHolder(View itemView) {
            super(itemView);
            // Fills leftIndexTextView through the matching _ViewBinding class, so the field is
            // ready before onBindViewHolder sets its text.
            ButterKnife.bind(this, itemView);
        }
    }

    public static class NormalPageRightViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.book_editor_recycler_view_image_right_background_index)
        protected TextView rightIndexTextView;

        public NormalPageRightViewHolder(View itemView) {
            super(itemView);
            // Fills rightIndexTextView through the matching _ViewBinding class, so the field is
            // ready before onBindViewHolder sets its text.
            ButterKnife.bind(this, itemView);
        }
    }

    public static class LastEmptyPageViewHolder extends RecyclerView.ViewHolder {
        public LastEmptyPageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
