/*
 * Does for a NormalPageRightViewHolder what the left-page binding does for its holder. It fills
 * the right-hand image, wedge icon, remove-page icon and failed-to-save overlay from the item
 * view, and unbind nulls them again.
 */
package me.taldenex.simpleprints.bookLayout;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.taldenex.simpleprints.R;

public class BookEditorRecyclerViewAdapter$NormalPageRightViewHolder_ViewBinding implements Unbinder {
  private BookEditorRecyclerViewAdapter.NormalPageRightViewHolder target;

  @UiThread
  public BookEditorRecyclerViewAdapter$NormalPageRightViewHolder_ViewBinding(
      BookEditorRecyclerViewAdapter.NormalPageRightViewHolder target, View source) {
    // Stored so unbind knows which holder to clear; once unbind sets it to null, any further
    // unbind throws IllegalStateException.
    this.target = target;

    target.rightImageView =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_image_right_image, "field 'rightImageView'",
            SimpleDraweeView.class);
    // The wedge id here is the right-page one; the adapter attaches the add-empty-page click to
    // this view.
    target.rightWedgeImageView =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_image_right_wedge, "field 'rightWedgeImageView'",
            ImageView.class);
    target.rightRemoveImageView =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_image_right_remove_page, "field 'rightRemoveImageView'",
            ImageView.class);
    // Shares its id with the cover and left-page layouts, so the lookup depends on searching only
    // within this item's view.
    target.failedToSaveLayout =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_failed_to_save_layout, "field 'failedToSaveLayout'",
            RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookEditorRecyclerViewAdapter.NormalPageRightViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rightImageView = null;
    target.rightWedgeImageView = null;
    target.rightRemoveImageView = null;
    target.failedToSaveLayout = null;
  }
}
