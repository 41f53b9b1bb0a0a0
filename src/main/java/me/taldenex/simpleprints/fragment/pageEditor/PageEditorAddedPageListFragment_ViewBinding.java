/*
 * Links PageEditorAddedPageListFragment's addedPagesRecyclerView field to the
 * page_editor_added_pages_list_recycler_view view of the inflated layout, and clears that field
 * again on unbind.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class PageEditorAddedPageListFragment_ViewBinding implements Unbinder {
  private PageEditorAddedPageListFragment target;

  public PageEditorAddedPageListFragment_ViewBinding(PageEditorAddedPageListFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks this view or it is not a RecyclerView.
    target.addedPagesRecyclerView = Utils.findRequiredViewAsType(source, R.id.page_editor_added_pages_list_recycler_view, "field 'addedPagesRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PageEditorAddedPageListFragment target = this.target;
    // Unbinding works once; a second call throws because the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addedPagesRecyclerView = null;
  }
}
