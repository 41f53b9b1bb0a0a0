/*
 * Binds the right normal-page holder of the background adapter to its index TextView, and unbinds
 * it. The constructor finds the view by id inside the holder's item view and stores it in the
 * holder's field. unbind clears that field and may run only once per binding.
 */
package me.taldenex.simpleprints.bookLayout;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class BookEditorBackgroundRecyclerViewAdapter$NormalPageRightViewHolder_ViewBinding implements Unbinder {
  private BookEditorBackgroundRecyclerViewAdapter.NormalPageRightViewHolder target;

  public BookEditorBackgroundRecyclerViewAdapter$NormalPageRightViewHolder_ViewBinding(BookEditorBackgroundRecyclerViewAdapter.NormalPageRightViewHolder target,
      View source) {
    this.target = target;

    // The lookup fails with an exception naming rightIndexTextView if the inflated layout lacks
    // this id, so the holder never gets a null field.
    target.rightIndexTextView = Utils.findRequiredViewAsType(source, R.id.book_editor_recycler_view_image_right_background_index, "field 'rightIndexTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookEditorBackgroundRecyclerViewAdapter.NormalPageRightViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding is cleared exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rightIndexTextView = null;
  }
}
