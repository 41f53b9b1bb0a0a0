/*
 * Binds the header layout of an AddedPageListAdapter.NullViewHolder from its row view in the
 * constructor, and sets it back to null in unbind, which may run only once per binding.
 */
package me.taldenex.simpleprints.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class AddedPageListAdapter$NullViewHolder_ViewBinding implements Unbinder {
  private AddedPageListAdapter.NullViewHolder target;

  public AddedPageListAdapter$NullViewHolder_ViewBinding(AddedPageListAdapter.NullViewHolder target,
      View source) {
    this.target = target;

    // The lookup throws if the row has no view with this id, so the holder is never left with a
    // null header.
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.row_page_editor_header_layout, "field 'headerLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AddedPageListAdapter.NullViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerLayout = null;
  }
}
