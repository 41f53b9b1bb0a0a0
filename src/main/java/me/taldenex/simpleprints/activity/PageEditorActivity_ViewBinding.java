/*
 * Binds five views of PageEditorActivity to its fields by resource id and clears them again on
 * unbind. The one-argument constructor searches the activity window's decor view; the two-argument
 * one searches any given root.
 */
package me.taldenex.simpleprints.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class PageEditorActivity_ViewBinding implements Unbinder {
  private PageEditorActivity target;

  public PageEditorActivity_ViewBinding(PageEditorActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PageEditorActivity_ViewBinding(PageEditorActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the given
    // class; the quoted field name goes into that error message.
    target.pageEditorLayout = Utils.findRequiredViewAsType(source, R.id.page_editor_layout, "field 'pageEditorLayout'", RelativeLayout.class);
    target.listPageRecyclerView = Utils.findRequiredViewAsType(source, R.id.page_editor_recycler_view, "field 'listPageRecyclerView'", RecyclerView.class);
    // previousImageView and nextImageView are bound as RelativeLayout.
    target.previousImageView = Utils.findRequiredViewAsType(source, R.id.page_editor_previous, "field 'previousImageView'", RelativeLayout.class);
    target.nextImageView = Utils.findRequiredViewAsType(source, R.id.page_editor_next, "field 'nextImageView'", RelativeLayout.class);
    target.bottomFrameLayout = Utils.findRequiredViewAsType(source, R.id.page_editor_bottom_tab_container, "field 'bottomFrameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    PageEditorActivity target = this.target;
    // The reference is cleared before the fields, so any later unbind call hits this check and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pageEditorLayout = null;
    target.listPageRecyclerView = null;
    target.previousImageView = null;
    target.nextImageView = null;
    target.bottomFrameLayout = null;
  }
}
