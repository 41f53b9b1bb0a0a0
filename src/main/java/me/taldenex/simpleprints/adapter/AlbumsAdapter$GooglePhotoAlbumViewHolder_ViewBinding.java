/*
 * Connects a Google Photos album row holder to its views. The constructor stores the name and
 * thumbnail views, found by id in the source view, in the holder's nameTextView and
 * thumbnailImageView fields. It also makes a row click call rowAlbumOnClick. unbind nulls those
 * fields and removes the listener, and a second unbind throws.
 */
package me.taldenex.simpleprints.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.taldenex.simpleprints.R;

public class AlbumsAdapter$GooglePhotoAlbumViewHolder_ViewBinding implements Unbinder {
  private AlbumsAdapter.GooglePhotoAlbumViewHolder target;

  /**
   * Kept so the click listener can be removed again in unbind.
   */
  private View rowAlbumView;

  public AlbumsAdapter$GooglePhotoAlbumViewHolder_ViewBinding(final AlbumsAdapter.GooglePhotoAlbumViewHolder target,
      View source) {
    this.target = target;

    View view;
    // The holder's fields here are nameTextView and thumbnailImageView, unlike the name and
    // thumbnail fields of the other two holders.
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.row_album_name, "field 'nameTextView'", TextView.class);
    target.thumbnailImageView = Utils.findRequiredViewAsType(source, R.id.row_album_thumbnail, "field 'thumbnailImageView'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.row_album, "method 'rowAlbumOnClick'");
    rowAlbumView = view;
    // The debouncing listener suppresses rapid repeated clicks on the row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rowAlbumOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumsAdapter.GooglePhotoAlbumViewHolder target = this.target;
    // A null target marks bindings already cleared, so unbind cannot run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTextView = null;
    target.thumbnailImageView = null;

    // Detaching the listener releases the holder from the row view.
    rowAlbumView.setOnClickListener(null);
    rowAlbumView = null;
  }
}
