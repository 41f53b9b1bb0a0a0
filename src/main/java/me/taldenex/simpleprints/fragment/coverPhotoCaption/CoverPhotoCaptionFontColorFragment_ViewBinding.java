/*
 * Binds the white and black swatch views to their fields and wires each to its click method
 * through a debouncing listener. Each view is also kept so unbind can detach its listener. Unbind
 * clears the fields and stored views, so calling it twice throws IllegalStateException.
 */
package me.taldenex.simpleprints.fragment.coverPhotoCaption;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class CoverPhotoCaptionFontColorFragment_ViewBinding implements Unbinder {
  private CoverPhotoCaptionFontColorFragment target;

  /**
   * White swatch view (select_white_text), kept so unbind can remove its listener.
   */
  private View view2131297427;

  /**
   * Black swatch view (select_black_text), kept for the same reason.
   */
  private View view2131297415;

  public CoverPhotoCaptionFontColorFragment_ViewBinding(
      final CoverPhotoCaptionFontColorFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field cast and the listener; it fails if the view is missing.
    view = Utils.findRequiredView(source, R.id.select_white_text, "field 'captionTextWhite' and method 'onWhiteClick'");
    target.captionTextWhite = Utils.castView(view, R.id.select_white_text, "field 'captionTextWhite'", ImageView.class);
    view2131297427 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWhiteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_black_text, "field 'captionTextBlack' and method 'onBlackClick'");
    target.captionTextBlack = Utils.castView(view, R.id.select_black_text, "field 'captionTextBlack'", ImageView.class);
    view2131297415 = view;
    // DebouncingOnClickListener ignores rapid repeat taps, so one tap posts one colour change.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBlackClick();
      }
    });
  }

  @Override
  public void unbind() {
    CoverPhotoCaptionFontColorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.captionTextWhite = null;
    target.captionTextBlack = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the old target.
    view2131297427.setOnClickListener(null);
    view2131297427 = null;
    view2131297415.setOnClickListener(null);
    view2131297415 = null;
  }
}
