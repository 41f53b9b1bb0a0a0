/*
 * ButterKnife binding that fills AlbumsActivity's albumsLayout and selectedImagesCountView from
 * the given root view. The one-argument constructor uses the window's decor view as that root.
 * unbind clears both fields and drops the target, so a second unbind throws IllegalStateException.
 */
package me.taldenex.simpleprints.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class AlbumsActivity_ViewBinding implements Unbinder {
  private AlbumsActivity target;

  @UiThread
  public AlbumsActivity_ViewBinding(AlbumsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumsActivity_ViewBinding(AlbumsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or has another view type, so a layout
    // without these views cannot bind.
    target.albumsLayout = Utils.findRequiredViewAsType(source, R.id.activity_albums_layout, "field 'albumsLayout'", RelativeLayout.class);
    target.selectedImagesCountView = Utils.findRequiredViewAsType(source, R.id.selected_images_count, "field 'selectedImagesCountView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.albumsLayout = null;
    target.selectedImagesCountView = null;
  }
}
