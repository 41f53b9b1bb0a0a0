/*
 * Looks up the row_page_editor_layout view inside the source view and stores it in the page
 * holder's containerLayout field, failing if the view is missing or is not a RelativeLayout.
 * unbind releases that field and throws IllegalStateException if it is called again.
 */
package me.taldenex.simpleprints.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class PageEditorAdapter$PageEditorViewHolder_ViewBinding implements Unbinder {
  private PageEditorAdapter.PageEditorViewHolder target;

  public PageEditorAdapter$PageEditorViewHolder_ViewBinding(
      PageEditorAdapter.PageEditorViewHolder target, View source) {
    this.target = target;

    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.row_page_editor_layout, "field 'containerLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PageEditorAdapter.PageEditorViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
  }
}
