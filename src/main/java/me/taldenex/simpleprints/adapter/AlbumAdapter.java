/*
 * Feeds a list view with album rows, building each row through one of two holder kinds chosen by
 * which activity the adapter was built with. Each constructor sets exactly one owner activity, and
 * getView branches on whether the albums-activity field is set, so the choice is fixed for the
 * adapter's lifetime. A row view is built once through its holder and later reused from the view's
 * tag, and fresh album data is applied on every bind.
 */
package me.taldenex.simpleprints.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.activity.InternetAlbumsActivity;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.holder.AlbumHolder;
import me.taldenex.simpleprints.holder.FacebookAlbumHolder;

public class AlbumAdapter extends BaseAdapter {
    public static final String TAG = AlbumAdapter.class.getSimpleName();

    private List<Album> mAlbums;

    // owner activity
    private AlbumsActivity mAlbumActivity;
    private InternetAlbumsActivity mFacebookAlbumActivity;

    // layout inflater
    private LayoutInflater mInflater;

    public AlbumAdapter(AlbumsActivity activity, ArrayList<Album> albums) {
        mAlbums = albums;
        mAlbumActivity = activity;
        mInflater = LayoutInflater.from(mAlbumActivity);
    }

    public AlbumAdapter(InternetAlbumsActivity activity, ArrayList<Album> albums) {
        mAlbums = albums;
        mFacebookAlbumActivity = activity;
        mInflater = LayoutInflater.from(mFacebookAlbumActivity);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested from it.
        return mAlbums == null ? 0 : mAlbums.size();
    }

    @Override
    public Album getItem(int position) {
        return mAlbums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled view only comes back to the row at the
        // same position.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = getCount();

        // one view type per position, plus spare types
        return count == 0 ? 1 : count + 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Album album = getItem(position);
        View retVal = null;

        if (mAlbumActivity != null) {
            AlbumHolder holder;

            if (convertView == null) {
                holder = new AlbumHolder(mAlbumActivity, album);
                holder.initHolder(parent, convertView, position, mInflater);
            } else {
                // Expects the reused view's tag to hold an AlbumHolder; any other tag makes the
                // cast fail.
                holder = (AlbumHolder) convertView.getTag();
            }

            holder.setElements(album);

            retVal = holder.getConvertView();
        } else {
            FacebookAlbumHolder holder;

            if (convertView == null) {
                holder = new FacebookAlbumHolder(mFacebookAlbumActivity, album);
                holder.initHolder(parent, convertView, position, mInflater);
            } else {
                holder = (FacebookAlbumHolder) convertView.getTag();
            }

            holder.setElements(album);

            retVal = holder.getConvertView();
        }

        return retVal;
    }
}
