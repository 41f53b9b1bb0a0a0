/*
 * Supplies the book editor's list with one row per two-page spread, choosing a cover, blank or
 * regular spread holder by the row's position. The row type comes from TwoPagesBusiness. When no
 * view is recycled, getHolder turns that type back into a constant to pick the holder; otherwise
 * it reads the holder stored under the BOOK_EDITOR_HOLDER tag key. Every holder is built with the
 * same activity, book and background flag, and getView then applies the spread's data and returns
 * the holder's view.
 */
package me.taldenex.simpleprints.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.BookEditorActivity;
import me.taldenex.simpleprints.business.TwoPagesBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.TwoPages;
import me.taldenex.simpleprints.holder.BaseContentHolder;
import me.taldenex.simpleprints.holder.bookEditorHolder.CoverPageHolder;
import me.taldenex.simpleprints.holder.bookEditorHolder.TwoBlankPagesHolder;
import me.taldenex.simpleprints.holder.bookEditorHolder.TwoPagesHolder;

public class BookEditorAdapter extends BaseAdapter {
    public static final String TAG = BookEditorAdapter.class.getSimpleName();

    // book editor activity
    private BookEditorActivity mActivity;

    // layout inflater
    private LayoutInflater mInflater;

    // book
    private Book mBook;

    // list of two pages
    private List<TwoPages> mTwoPagesList;

    private boolean mIsBackground;

    public BookEditorAdapter(BookEditorActivity activity, Book book, ArrayList<TwoPages> twoPagesList, boolean isBackground) {
        mActivity = activity;
        mBook = book;
        mTwoPagesList = twoPagesList;
        mInflater = LayoutInflater.from(activity);
        mIsBackground = isBackground;
    }

    public void changeListOfTwoPages(ArrayList<TwoPages> twoPages) {
        // Only swaps the list reference; the caller has to call notifyDataSetChanged for the rows
        // to redraw.
        mTwoPagesList = twoPages;
    }

    @Override
    public int getCount() {
        return mTwoPagesList == null ? 0 : mTwoPagesList.size();
    }

    private BaseContentHolder getHolder(int position, View convertView, ViewGroup parent, TwoPages twoPages) {
        BaseContentHolder holder;

        if (convertView == null) {
            // get type of this view
            TwoPagesBusiness.TYPE type = TwoPagesBusiness.TYPE.values()[getItemViewType(position)];
            if (type == TwoPagesBusiness.TYPE.COVER_PAGE) {
                holder = new CoverPageHolder(mActivity, twoPages, mBook, mIsBackground);
            } else if (type == TwoPagesBusiness.TYPE.BLANK_PAGES) {
                holder = new TwoBlankPagesHolder(mActivity, mBook, mIsBackground);
            } else {
                holder = new TwoPagesHolder(mActivity, twoPages, mBook, mIsBackground);
            }
            holder.initHolder(parent, convertView, position, mInflater);
        } else {
            // A recycled view must carry its holder under this key, and because a list view
            // recycles views per view type, it is the same holder kind this position needs.
            holder = (BaseContentHolder) convertView.getTag(R.id.BOOK_EDITOR_HOLDER);
        }

        return holder;
    }

    @Override
    public TwoPages getItem(int position) {
        return mTwoPagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        TwoPagesBusiness.TYPE type = TwoPagesBusiness.getTypeByPosition(position);
        return type.getValue();
    }

    @Override
    public int getViewTypeCount() {
        return TwoPagesBusiness.TYPE.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TwoPages twoPages = getItem(position);
        BaseContentHolder holder;

        holder = getHolder(position, convertView, parent, twoPages);
        // With no holder found in the tag, the recycled view is returned as it was, without new
        // data.
        if (holder != null) {
            holder.setElements(twoPages);
            convertView = holder.getConvertView();
        }

        return convertView;
    }
}
