/*
 * Connects AlbumFragment's two annotated view fields to views found by id in the inflated layout,
 * and clears them again on unbind. findRequiredViewAsType throws if a view is missing or has
 * another type. unbind works once; a second call throws IllegalStateException because target has
 * been set to null.
 */
package me.taldenex.simpleprints.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class AlbumFragment_ViewBinding implements Unbinder {
  private AlbumFragment target;

  @UiThread
  public AlbumFragment_ViewBinding(AlbumFragment target, View source) {
    this.target = target;

    target.albumsRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_albums_recycler_view, "field 'albumsRecyclerView'", RecyclerView.class);
    target.noAlbumsAlertTextView = Utils.findRequiredViewAsType(source, R.id.fragment_albums_not_album_alert, "field 'noAlbumsAlertTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields is what makes any later unbind fail fast.
    this.target = null;

    target.albumsRecyclerView = null;
    target.noAlbumsAlertTextView = null;
  }
}
