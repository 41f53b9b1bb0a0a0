/*
 * Binds a CoverPageViewHolder to its item view, filling the image view, the remove-page icon and
 * the failed-to-save overlay, and clears all three on unbind.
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

public class BookEditorRecyclerViewAdapter$CoverPageViewHolder_ViewBinding implements Unbinder {
  private BookEditorRecyclerViewAdapter.CoverPageViewHolder target;

  @UiThread
  public BookEditorRecyclerViewAdapter$CoverPageViewHolder_ViewBinding(
      BookEditorRecyclerViewAdapter.CoverPageViewHolder target, View source) {
    this.target = target;

    target.coverImageView =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_image_cover_image, "field 'coverImageView'",
            SimpleDraweeView.class);
    target.coverRemoveImageView =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_image_cover_remove_page, "field 'coverRemoveImageView'",
            ImageView.class);
    // The failed-to-save overlay uses an id shared with the normal page layouts, so each holder
    // finds its own copy by searching only inside its own item view.
    target.failedToSaveLayout =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_failed_to_save_layout, "field 'failedToSaveLayout'",
            RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local before the null check lets unbind throw on a repeat call, and
    // still clear the right holder's fields after this.target is reset.
    BookEditorRecyclerViewAdapter.CoverPageViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.coverImageView = null;
    target.coverRemoveImageView = null;
    target.failedToSaveLayout = null;
  }
}
