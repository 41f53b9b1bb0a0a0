/*
 * Binds PageEditorBottomTabsFragment's four views and two tab click handlers through ButterKnife,
 * and releases them all in unbind.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class PageEditorBottomTabsFragment_ViewBinding implements Unbinder {
  private PageEditorBottomTabsFragment target;

  private View captionTabView;

  private View collageTabView;

  public PageEditorBottomTabsFragment_ViewBinding(final PageEditorBottomTabsFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the view is missing or of another type, naming the field in the
    // message.
    target.collageIconButton = Utils.findRequiredViewAsType(source, R.id.page_editor_tabs_layout_collage_icon, "field 'collageIconButton'", Button.class);
    target.collageTitleTextView = Utils.findRequiredViewAsType(source, R.id.page_editor_tabs_layout_collage_title, "field 'collageTitleTextView'", TextView.class);
    target.captionIconButton = Utils.findRequiredViewAsType(source, R.id.page_editor_tabs_layout_caption_icon, "field 'captionIconButton'", Button.class);
    target.captionTitleTextView = Utils.findRequiredViewAsType(source, R.id.page_editor_tabs_layout_caption_title, "field 'captionTitleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.page_editor_tabs_layout_collage, "method 'collageTabOnClick'");
    collageTabView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before it re-enables itself, so
    // a quick double tap calls collageTabOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.collageTabOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.page_editor_tabs_layout_caption, "method 'captionTabOnClick'");
    captionTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.captionTabOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    PageEditorBottomTabsFragment target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collageIconButton = null;
    target.collageTitleTextView = null;
    target.captionIconButton = null;
    target.captionTitleTextView = null;

    // Removing the listeners drops their references to the fragment.
    collageTabView.setOnClickListener(null);
    collageTabView = null;
    captionTabView.setOnClickListener(null);
    captionTabView = null;
  }
}
