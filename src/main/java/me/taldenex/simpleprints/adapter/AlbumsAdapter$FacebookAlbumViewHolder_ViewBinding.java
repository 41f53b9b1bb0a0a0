/*
 * Connects a Facebook album row holder to its views. The constructor looks up the name text view
 * and the thumbnail by id in the source view and stores them in the holder's fields. It also puts
 * a click listener on the row that calls the holder's rowAlbumOnClick. unbind reverses all of this
 * and may run only once.
 */
package me.taldenex.simpleprints.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.taldenex.simpleprints.R;

public class AlbumsAdapter$FacebookAlbumViewHolder_ViewBinding implements Unbinder {
  private AlbumsAdapter.FacebookAlbumViewHolder target;

  /**
   * Kept so unbind can remove the listener that the constructor set on this view.
   */
  private View rowAlbumView;

  public AlbumsAdapter$FacebookAlbumViewHolder_ViewBinding(final AlbumsAdapter.FacebookAlbumViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field in its message, if the id is absent or the
    // view is of the wrong type.
    target.name = Utils.findRequiredViewAsType(source, R.id.row_album_name, "field 'name'", TextView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.row_album_thumbnail, "field 'thumbnail'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.row_album, "method 'rowAlbumOnClick'");
    rowAlbumView = view;
    // The debouncing listener swallows rapid repeated clicks, so one tap starts a single album
    // load.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rowAlbumOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    AlbumsAdapter.FacebookAlbumViewHolder target = this.target;
    // A null target means unbind already ran, so a second call fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.thumbnail = null;

    // Removing the listener drops the row's last reference to the holder through the anonymous
    // class.
    rowAlbumView.setOnClickListener(null);
    rowAlbumView = null;
  }
}
