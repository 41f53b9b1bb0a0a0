/*
 * Backs a view of local image thumbnails, giving every cell a ThumbImageHolder that shares the
 * activity and the click listener passed in at construction. A new cell gets a holder that builds
 * the view, and a reused cell gets its holder back from the view's tag. In both cases the current
 * image is applied before the view is returned.
 */
package me.taldenex.simpleprints.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.holder.ThumbImageHolder;
import me.taldenex.simpleprints.listener.GalleryImageClickListener;

public class GalleryAdapter extends BaseAdapter {
    private static final String TAG = GalleryAdapter.class.getSimpleName();

    // owner activity
    private BaseActivity mActivity;

    // layout inflater
    private LayoutInflater mInflater;

    // gallery listener
    private GalleryImageClickListener mListener;

    // list of local images
    private List<LocalImage> mLocalImages;

    public GalleryAdapter(BaseActivity activity, List<LocalImage> localImages,
                          GalleryImageClickListener listener) {
        mActivity = activity;
        mListener = listener;
        mLocalImages = localImages;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        // There is no null check here, so the image list must be non-null from construction on.
        return mLocalImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mLocalImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalImage localImage = (LocalImage) getItem(position);
        ThumbImageHolder holder;

        if (convertView == null) {
            holder = new ThumbImageHolder(mActivity, localImage, mListener);
            holder.initHolder(parent, convertView, position, mInflater);
        } else {
            // Expects the reused view's tag to hold a ThumbImageHolder.
            holder = (ThumbImageHolder) convertView.getTag();
        }

        holder.setElements(localImage);
        convertView = holder.getConvertView();

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the base class, which tells registered observers to redraw.
        super.notifyDataSetChanged();
    }
}
