/*
 * Binds the four thumbnail-row views onto a ThumbnailViewHolder's fields and nulls them on unbind.
 * A missing view or a view of the wrong type fails in the constructor. No click handlers are wired
 * here, because the holder sets its own listener.
 */
package me.taldenex.simpleprints.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.taldenex.simpleprints.R;

public class ThumbnailsAdapter$ThumbnailViewHolder_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, and that null marks the binding as cleared.
   */
  private ThumbnailsAdapter.ThumbnailViewHolder target;

  public ThumbnailsAdapter$ThumbnailViewHolder_ViewBinding(ThumbnailsAdapter.ThumbnailViewHolder target,
      View source) {
    this.target = target;

    target.thumbnailLayout = Utils.findRequiredViewAsType(source, R.id.holder_thumbnail_layout, "field 'thumbnailLayout'", RelativeLayout.class);
    target.galleryImageView = Utils.findRequiredViewAsType(source, R.id.holder_select_one_image_thumb, "field 'galleryImageView'", SimpleDraweeView.class);
    target.overlayImageView = Utils.findRequiredViewAsType(source, R.id.holder_select_one_image_overlay, "field 'overlayImageView'", ImageView.class);
    target.transparentBlackImageView = Utils.findRequiredViewAsType(source, R.id.holder_select_one_image_gray, "field 'transparentBlackImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ThumbnailsAdapter.ThumbnailViewHolder target = this.target;
    // Calling unbind twice throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnailLayout = null;
    target.galleryImageView = null;
    target.overlayImageView = null;
    target.transparentBlackImageView = null;
  }
}
