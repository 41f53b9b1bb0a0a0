/*
 * Binds a NormalPageLeftViewHolder to its item view. It fills four fields: the image the adapter
 * draws and drags, the wedge icon that inserts a page, the remove-page icon and the failed-to-save
 * overlay. unbind clears all four fields and marks the binding as used, so it cannot be repeated.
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

public class BookEditorRecyclerViewAdapter$NormalPageLeftViewHolder_ViewBinding implements Unbinder {
  private BookEditorRecyclerViewAdapter.NormalPageLeftViewHolder target;

  @UiThread
  public BookEditorRecyclerViewAdapter$NormalPageLeftViewHolder_ViewBinding(
      BookEditorRecyclerViewAdapter.NormalPageLeftViewHolder target, View source) {
    this.target = target;

    // Typed as SimpleDraweeView because the adapter hands this view to its Fresco drawing helper;
    // a layout holding another view type fails here with an exception naming the field.
    target.leftImageView =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_image_left_image, "field 'leftImageView'",
            SimpleDraweeView.class);
    target.leftWedgeImageView =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_image_left_wedge, "field 'leftWedgeImageView'",
            ImageView.class);
    target.leftRemoveImageView =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_image_left_remove_page, "field 'leftRemoveImageView'",
            ImageView.class);
    target.failedToSaveLayout =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_failed_to_save_layout, "field 'failedToSaveLayout'",
            RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookEditorRecyclerViewAdapter.NormalPageLeftViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Fields are nulled only after target is cleared, so a repeated call throws before touching
    // the holder.
    target.leftImageView = null;
    target.leftWedgeImageView = null;
    target.leftRemoveImageView = null;
    target.failedToSaveLayout = null;
  }
}
