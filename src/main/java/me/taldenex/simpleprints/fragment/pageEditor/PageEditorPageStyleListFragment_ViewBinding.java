/*
 * Binds the page-style list fragment's views: it looks up the stitch list container and twenty-one
 * stitch option layouts in the inflated view, stores them in the fragment's fields, and unbind
 * clears them again.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

/**
 * Implements the Unbinder contract: the constructor fills the target's view fields, and unbind
 * releases them once.
 */
public class PageEditorPageStyleListFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, and null afterwards; that null is what marks the binding as cleared.
   */
  private PageEditorPageStyleListFragment target;

  /**
   * source must be the inflated view that holds every id below. A missing id or a view of another
   * type makes findRequiredViewAsType throw, so construction fails instead of leaving a field
   * null.
   */
  public PageEditorPageStyleListFragment_ViewBinding(PageEditorPageStyleListFragment target,
      View source) {
    this.target = target;

    target.stitchListLayout = Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_list_layout, "field 'stitchListLayout'", RelativeLayout.class);
    // The list keeps the order written here, from the full_page layout at index 0 to the 3_by_3
    // layout at index 20. listFilteringNull would drop null entries, but required lookups never
    // return null.
    target.stitchLayouts = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_full_page, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_fit_to_page, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_above_and_below, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_side_by_side, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_1_left_2_right, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_2_left_1_right, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_1_above_2_below, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_2_by_2, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_2_by_2_mirror, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_1_above_3_below, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_2_above_3_below, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_2_left_3_right, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_3_above_2_below, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_3_left_2_right, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_4_left_1_right, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_4_above_1_below, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_1_left_4_right, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_1_above_4_below, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_2_columns_3_rows, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_3_columns_2_rows, "field 'stitchLayouts'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.page_editor_horizontal_stitch_3_by_3, "field 'stitchLayouts'", LinearLayout.class));
  }

  @Override
  public void unbind() {
    PageEditorPageStyleListFragment target = this.target;
    // A second unbind throws rather than passing quietly, so a double release shows up at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later call hits the guard above.
    this.target = null;

    // Nulling both fields drops the fragment's references to views that belong to the unbound
    // hierarchy.
    target.stitchListLayout = null;
    target.stitchLayouts = null;
  }
}
