/*
 * Fills the single layout field of a BlankPageLeftViewHolder from its item view, and clears it
 * again on unbind.
 */
package me.taldenex.simpleprints.bookLayout;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class BookEditorRecyclerViewAdapter$BlankPageLeftViewHolder_ViewBinding implements Unbinder {
  private BookEditorRecyclerViewAdapter.BlankPageLeftViewHolder target;

  @UiThread
  public BookEditorRecyclerViewAdapter$BlankPageLeftViewHolder_ViewBinding(
      BookEditorRecyclerViewAdapter.BlankPageLeftViewHolder target, View source) {
    this.target = target;

    // Fails with an exception that names field 'layout' if the item layout lacks this id or the
    // view is not a LinearLayout.
    target.layout =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_image_blank_left_layout, "field 'layout'",
            LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookEditorRecyclerViewAdapter.BlankPageLeftViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first makes any later unbind throw 'Bindings already cleared.' rather than
    // touch the holder again.
    this.target = null;

    target.layout = null;
  }
}
