/*
 * Binds the single wedge button of a LastEmptyRightViewHolder from its item view and clears it on
 * unbind; a second unbind throws because target is already null.
 */
package me.taldenex.simpleprints.bookLayout;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class BookEditorRecyclerViewAdapter$LastEmptyRightViewHolder_ViewBinding implements Unbinder {
  private BookEditorRecyclerViewAdapter.LastEmptyRightViewHolder target;

  @UiThread
  public BookEditorRecyclerViewAdapter$LastEmptyRightViewHolder_ViewBinding(
      BookEditorRecyclerViewAdapter.LastEmptyRightViewHolder target, View source) {
    this.target = target;

    // Required lookup: construction fails with an exception naming 'rightWedgeImageView' if the id
    // is missing or the view is not an ImageView.
    target.rightWedgeImageView =
        Utils.findRequiredViewAsType(
            source, R.id.book_editor_recycler_view_last_empty_right_wedge_button, "field 'rightWedgeImageView'",
            ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookEditorRecyclerViewAdapter.LastEmptyRightViewHolder target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rightWedgeImageView = null;
  }
}
