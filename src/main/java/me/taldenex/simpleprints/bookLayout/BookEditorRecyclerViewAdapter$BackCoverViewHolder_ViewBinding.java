/*
 * Connects a BookEditorRecyclerViewAdapter.BackCoverViewHolder to the views inside its item
 * layout, and later detaches them. The constructor finds the add-row button, the remove-row button
 * and the back-cover frame in the given view. It writes each one straight into the holder's
 * fields. unbind then clears those fields, and it may run only once per binding.
 */
package me.taldenex.simpleprints.bookLayout;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class BookEditorRecyclerViewAdapter$BackCoverViewHolder_ViewBinding implements Unbinder {
  private BookEditorRecyclerViewAdapter.BackCoverViewHolder target;

  @UiThread
  public BookEditorRecyclerViewAdapter$BackCoverViewHolder_ViewBinding(
      BookEditorRecyclerViewAdapter.BackCoverViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the quoted field if the id is absent or the view
    // has another type.
    target.addRowButton =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_add_row_button, "field 'addRowButton'",
            Button.class);
    target.removeRowButton =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_remove_row_button, "field 'removeRowButton'",
            Button.class);
    target.backCoverLayout =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_back_cover_page, "field 'backCoverLayout'",
            FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookEditorRecyclerViewAdapter.BackCoverViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.addRowButton = null;
    target.removeRowButton = null;
    target.backCoverLayout = null;
  }
}
