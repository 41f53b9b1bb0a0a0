/*
 * Binds a BlankPageRightViewHolder to the dedication row of its item view. That row holds the
 * enclosing layout, the text view that the adapter fills with the book name, and the overlay
 * image. unbind reverses this by clearing the same three fields in the holder.
 */
package me.taldenex.simpleprints.bookLayout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class BookEditorRecyclerViewAdapter$BlankPageRightViewHolder_ViewBinding implements Unbinder {
  private BookEditorRecyclerViewAdapter.BlankPageRightViewHolder target;

  @UiThread
  public BookEditorRecyclerViewAdapter$BlankPageRightViewHolder_ViewBinding(
      BookEditorRecyclerViewAdapter.BlankPageRightViewHolder target, View source) {
    // The holder is kept so unbind can clear the fields assigned here; a null target later marks
    // the binding as already undone.
    this.target = target;

    target.layout =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_image_blank_right_dedication_layout, "field 'layout'",
            LinearLayout.class);
    target.dedicationTextView =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_image_blank_right_dedication, "field 'dedicationTextView'",
            TextView.class);
    // All three lookups are required; a missing id stops construction with an exception naming the
    // field.
    target.overlayImageView =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_image_blank_right_dedication_overlay, "field 'overlayImageView'",
            ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookEditorRecyclerViewAdapter.BlankPageRightViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.layout = null;
    target.dedicationTextView = null;
    target.overlayImageView = null;
  }
}
