/*
 * Binds the gallery RecyclerView of SelectOneImageFromBookActivity by resource id and clears it on
 * unbind. The one-argument constructor searches the window's decor view.
 */
package me.taldenex.simpleprints.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class SelectOneImageFromBookActivity_ViewBinding implements Unbinder {
  private SelectOneImageFromBookActivity target;

  public SelectOneImageFromBookActivity_ViewBinding(SelectOneImageFromBookActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectOneImageFromBookActivity_ViewBinding(SelectOneImageFromBookActivity target, View source) {
    this.target = target;

    // Throws if the id is missing from the layout or the view is not a RecyclerView.
    target.galleryRecyclerView = Utils.findRequiredViewAsType(source, R.id.select_one_image_gallery, "field 'galleryRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectOneImageFromBookActivity target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.galleryRecyclerView = null;
  }
}
