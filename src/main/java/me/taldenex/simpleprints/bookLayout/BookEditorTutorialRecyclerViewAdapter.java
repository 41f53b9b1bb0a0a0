/*
 * Shows a fixed 24-item sample book in the tutorial RecyclerView, with no page data behind it.
 * Like the background adapter, it asks the presenter for each position's view type code. The list
 * size is fixed at 24 with no added pages, and each code 0 to 6 maps to one of the tutorial
 * layouts. Items only show their inflated layout, so binding does nothing. setPresenter must run
 * before the first layout pass, or getItemViewType dereferences a null presenter.
 */
package me.taldenex.simpleprints.bookLayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.taldenex.simpleprints.R;

public class BookEditorTutorialRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BookLayoutContract.BookLayoutAdapter {
    private static final String TAG = "BookEditorTutorialRecyclerViewAdapter";

    private BookLayoutContract.Presenter presenter;

    public BookEditorTutorialRecyclerViewAdapter() { }

    @Override
    public void setPresenter(BookLayoutContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses 24 as the size so the layout of types matches getItemCount; if one of the two
        // values changes, the other must change with it, or the last positions get types meant for
        // a different book length.
        return this.presenter.getItemViewTypeOfRecyclerView(position, 24, 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view;
        // Several codes share a layout: codes 1 and 3 both inflate the left tutorial layout, and
        // codes 2, 4 and 6 the right one. Code 5 reuses the background back-cover layout. Only the
        // holder class tells these items apart.
        switch (viewType) {
            case 0:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_image_cover_tutorial, parent, false);
                return new BookEditorTutorialRecyclerViewAdapter.CoverPageViewHolder(view);
            case 1:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_image_left_tutorial, parent, false);
                return new BookEditorTutorialRecyclerViewAdapter.BlankPageLeftViewHolder(view);
            case 2:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_image_right_tutorial, parent, false);
                return new BookEditorTutorialRecyclerViewAdapter.BlankPageRightViewHolder(view);
            case 3:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_image_left_tutorial, parent, false);
                return new BookEditorTutorialRecyclerViewAdapter.NormalPageLeftViewHolder(view);
            case 4:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_image_right_tutorial, parent, false);
                return new BookEditorTutorialRecyclerViewAdapter.NormalPageRightViewHolder(view);
            case 5:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_back_cover_background, parent, false);
                return new BookEditorTutorialRecyclerViewAdapter.BackCoverViewHolder(view);
            case 6:
                view = layoutInflater.inflate(R.layout.book_editor_recycler_view_image_right_tutorial, parent, false);
                return new BookEditorTutorialRecyclerViewAdapter.LastEmptyPageViewHolder(view);
            default:
                // Codes outside 0 to 6 produce a null holder.
                return null;
        }
    }

    @Override
    public int getItemCount() {
        // Must agree with the size 24 passed to the presenter in getItemViewType.
        return 24;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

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
        public NormalPageLeftViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class NormalPageRightViewHolder extends RecyclerView.ViewHolder {
        public NormalPageRightViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class LastEmptyPageViewHolder extends RecyclerView.ViewHolder {
        public LastEmptyPageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
