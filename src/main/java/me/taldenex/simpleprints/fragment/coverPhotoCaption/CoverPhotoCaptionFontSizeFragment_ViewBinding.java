/*
 * Binds the scale-down and scale-up image buttons to their fields and connects each to its click
 * method through a debouncing listener. Both views are kept so unbind can detach the listeners,
 * clear the fields and drop the target. A second unbind throws IllegalStateException.
 */
package me.taldenex.simpleprints.fragment.coverPhotoCaption;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class CoverPhotoCaptionFontSizeFragment_ViewBinding implements Unbinder {
  private CoverPhotoCaptionFontSizeFragment target;

  /**
   * Scale-down view, kept so unbind can remove its listener.
   */
  private View view2131296664;

  /**
   * Scale-up view, kept for the same reason.
   */
  private View view2131296665;

  public CoverPhotoCaptionFontSizeFragment_ViewBinding(
      final CoverPhotoCaptionFontSizeFragment target, View source) {
    this.target = target;

    View view;
    // Fails if the view is missing; the same view is then cast for the field and given the
    // listener.
    view = Utils.findRequiredView(source, R.id.fragment_cover_photo_caption_font_size_scale_down, "field 'captionTextScaleDown' and method 'onScaleDownClick'");
    target.captionTextScaleDown = Utils.castView(view, R.id.fragment_cover_photo_caption_font_size_scale_down, "field 'captionTextScaleDown'", ImageView.class);
    view2131296664 = view;
    // The debouncing listener ignores rapid repeat taps, so each tap posts one size step.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScaleDownClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_cover_photo_caption_font_size_scale_up, "field 'captionTextScaleUp' and method 'onScaleUpClick'");
    target.captionTextScaleUp = Utils.castView(view, R.id.fragment_cover_photo_caption_font_size_scale_up, "field 'captionTextScaleUp'", ImageView.class);
    view2131296665 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScaleUpClick();
      }
    });
  }

  @Override
  public void unbind() {
    CoverPhotoCaptionFontSizeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.captionTextScaleDown = null;
    target.captionTextScaleUp = null;

    // Listeners are detached before the stored views are dropped, so later taps no longer reach
    // the unbound target.
    view2131296664.setOnClickListener(null);
    view2131296664 = null;
    view2131296665.setOnClickListener(null);
    view2131296665 = null;
  }
}
