/*
 * Looks up the RecyclerView with id select_one_image_gallery in the given root view and stores it
 * in galleryRecyclerView. Unbinding clears that field and the stored target, so a second unbind
 * throws IllegalStateException.
 */
package me.taldenex.simpleprints.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class SelectOneGalleryImageFragment_ViewBinding implements Unbinder {
  private SelectOneGalleryImageFragment target;

  public SelectOneGalleryImageFragment_ViewBinding(SelectOneGalleryImageFragment target,
      View source) {
    this.target = target;

    // Fails if the view is missing or is not a RecyclerView.
    target.galleryRecyclerView = Utils.findRequiredViewAsType(source, R.id.select_one_image_gallery, "field 'galleryRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectOneGalleryImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.galleryRecyclerView = null;
  }
}
