/*
 * Looks up the row_page_editor_header_layout view inside the source view and stores it in the
 * header holder's headerLayout field. unbind clears that field. Because the target is nulled
 * first, a second unbind throws IllegalStateException.
 */
package me.taldenex.simpleprints.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class PageEditorAdapter$PageEditorHeaderViewHolder_ViewBinding implements Unbinder {
  private PageEditorAdapter.PageEditorHeaderViewHolder target;

  public PageEditorAdapter$PageEditorHeaderViewHolder_ViewBinding(
      PageEditorAdapter.PageEditorHeaderViewHolder target, View source) {
    this.target = target;

    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.row_page_editor_header_layout, "field 'headerLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PageEditorAdapter.PageEditorHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerLayout = null;
  }
}
