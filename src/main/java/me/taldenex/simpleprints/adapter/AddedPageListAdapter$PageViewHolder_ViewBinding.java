/*
 * Binds the page preview image view of an AddedPageListAdapter.PageViewHolder from its row view
 * when constructed, and clears it in unbind; a second unbind throws because the first has already
 * dropped the target.
 */
package me.taldenex.simpleprints.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.taldenex.simpleprints.R;

public class AddedPageListAdapter$PageViewHolder_ViewBinding implements Unbinder {
  private AddedPageListAdapter.PageViewHolder target;

  public AddedPageListAdapter$PageViewHolder_ViewBinding(
      AddedPageListAdapter.PageViewHolder target, View source) {
    this.target = target;

    target.pagePreviewImageView = Utils.findRequiredViewAsType(source, R.id.row_added_page_image_view, "field 'pagePreviewImageView'", SimpleDraweeView.class);
  }

  @Override
  public void unbind() {
    AddedPageListAdapter.PageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field means any later unbind hits the check above.
    this.target = null;

    target.pagePreviewImageView = null;
  }
}
