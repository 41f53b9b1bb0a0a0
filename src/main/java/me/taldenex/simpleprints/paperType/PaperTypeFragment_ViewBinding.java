/*
 * Binds the views of a PaperTypeFragment layout into that fragment's fields, and clears them
 * again. The constructor finds five views by id inside the given root view and assigns each one,
 * typed, to the fragment. unbind sets the same five fields to null. unbind works only once: it
 * clears the stored target first, so a second call throws.
 */
package me.taldenex.simpleprints.paperType;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.CirclePageIndicator;

import me.taldenex.simpleprints.R;

public class PaperTypeFragment_ViewBinding implements Unbinder {
  private PaperTypeFragment target;

  public PaperTypeFragment_ViewBinding(PaperTypeFragment target, View source) {
    this.target = target;

    // Each lookup is required. A missing id, or a view of the wrong type, fails here with the
    // field name in the message instead of leaving the field null.
    target.imagesViewPager = Utils.findRequiredViewAsType(source, R.id.fragment_paper_type_images_layout_view_pager, "field 'imagesViewPager'", ViewPager.class);
    target.circlePageIndicator = Utils.findRequiredViewAsType(source, R.id.fragment_paper_type_images_layout_circle_indicator, "field 'circlePageIndicator'", CirclePageIndicator.class);
    target.paperTypeListLinearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_paper_type_list, "field 'paperTypeListLinearLayout'", LinearLayout.class);
    target.standardRelativeLayout = Utils.findRequiredViewAsType(source, R.id.fragment_paper_type_list_standard, "field 'standardRelativeLayout'", RelativeLayout.class);
    target.premiumRelativeLayout = Utils.findRequiredViewAsType(source, R.id.fragment_paper_type_list_premium, "field 'premiumRelativeLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PaperTypeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imagesViewPager = null;
    target.circlePageIndicator = null;
    target.paperTypeListLinearLayout = null;
    target.standardRelativeLayout = null;
    target.premiumRelativeLayout = null;
  }
}
