/*
 * Binds the add-new-images row layout of an AddedPageListAdapter.AddNewImagesViewHolder. The
 * constructor looks the layout up in the row view and stores it on the holder, and unbind clears
 * it, so each binding can be released only once.
 */
package me.taldenex.simpleprints.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class AddedPageListAdapter$AddNewImagesViewHolder_ViewBinding implements Unbinder {
  private AddedPageListAdapter.AddNewImagesViewHolder target;

  public AddedPageListAdapter$AddNewImagesViewHolder_ViewBinding(
      AddedPageListAdapter.AddNewImagesViewHolder target, View source) {
    this.target = target;

    target.addNewImagesLayout = Utils.findRequiredViewAsType(source, R.id.row_add_new_images_at_top_bar_layout, "field 'addNewImagesLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AddedPageListAdapter.AddNewImagesViewHolder target = this.target;
    // A second unbind throws here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addNewImagesLayout = null;
  }
}
