/*
 * Binds one album to an inflated row showing its name and a thumbnail, and opens the album in
 * AlbumsActivity when the row is tapped. initHolder inflates the row, looks up its views,
 * registers it as the convert view, attaches the click listener and tags the row with this holder.
 * setElements can then be called repeatedly to rebind the same row to another album.
 */
package me.taldenex.simpleprints.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.util.ImageLoaderUtil;
import me.taldenex.simpleprints.util.ImageViewUtil;

public class AlbumHolder extends BaseContentHolder {
    private static final String TAG = AlbumHolder.class.getSimpleName();

    private Album mAlbum;
    private AlbumsActivity mActivity;

    /*UI*/
    private RelativeLayout mRowAlbumLayout;
    private ImageView mThumbnail;
    private TextView mName;
    /**
     * Always this instance; initHolder stores it as the row's tag.
     */
    private AlbumHolder mHolder;

    public AlbumHolder(AlbumsActivity activity, Album album) {
        mAlbum = album;
        mActivity = activity;
        mHolder = this;
    }

    private void assignComponentView(View convertView) {
        mThumbnail = (ImageView) convertView.findViewById(R.id.row_album_thumbnail);
        mName = (TextView) convertView.findViewById(R.id.row_album_name);
        mRowAlbumLayout = (RelativeLayout) convertView.findViewById(R.id.row_album);
    }

    private void drawComponentView() {
        mName.setText(mAlbum.getName());
        drawCoverImage();
    }

    /**
     * Rebinding through setElements reaches this method every time, so clearing the drawable first
     * stops a row from keeping the previous album's picture when the new album sets none.
     */
    private void drawCoverImage() {
        // Each album type picks its thumbnail source. A NORMAL album without a cover image, or any
        // other type, leaves the thumbnail empty.
        mThumbnail.setImageDrawable(null);
        if (mAlbum.getType() == Album.Type.NORMAL) {
            LocalImage image = mAlbum.getCoverImage();
            if (image != null) {
                // The stored orientation is passed along so the cover is rotated as it is
                // displayed.
                ImageViewUtil.rotateAndDisplayImage(mThumbnail,
                        image.getImageUrl(),
                        ImageLoaderUtil.getDisplayOptions(),
                        image.getOrientation());
            }
        } else if (mAlbum.getType() == Album.Type.FACEBOOK) {
            mThumbnail.setImageResource(R.drawable.ic_facebook);
        } else if (mAlbum.getType() == Album.Type.INSTAGRAM) {
            mThumbnail.setImageResource(R.drawable.ic_instagram);
        }
    }

    @Override
    public void initHolder(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        // A fresh row is inflated every time, and the convertView passed in is overwritten rather
        // than reused.
        convertView = inflater.inflate(R.layout.row_album, parent, false);
        assignComponentView(convertView);
        setConvertView(convertView);
        setALlListeners();
        convertView.setTag(mHolder);
    }

    private void setALlListeners() {
        setAlbumClickListener();
    }

    @Override
    public void setElements(Object t) {
        // Replacing mAlbum also changes what the click listener opens, because the listener reads
        // the field at click time instead of capturing an album.
        mAlbum = (Album) t;
        drawComponentView();
    }

    private void setAlbumClickListener() {
        mRowAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.openAlbum(mAlbum);
            }
        });
    }
}
