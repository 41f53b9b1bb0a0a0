/*
 * Connects CoverPhotoCaptionActivity's caption layout to its onCoverEditorLayoutTouch method by
 * installing a touch listener, and removes that listener on unbind. The one-argument constructor
 * searches for the view from the activity's decor view.
 */
package me.taldenex.simpleprints.activity;

import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class CoverPhotoCaptionActivity_ViewBinding implements Unbinder {
  private CoverPhotoCaptionActivity target;

  private View view2131296506;

  public CoverPhotoCaptionActivity_ViewBinding(CoverPhotoCaptionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CoverPhotoCaptionActivity_ViewBinding(final CoverPhotoCaptionActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cover_photo_caption_layout, "method 'onCoverEditorLayoutTouch'");
    view2131296506 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onCoverEditorLayoutTouch(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // target is nulled on the first unbind, so a second unbind throws instead of detaching twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131296506.setOnTouchListener(null);
    view2131296506 = null;
  }
}
