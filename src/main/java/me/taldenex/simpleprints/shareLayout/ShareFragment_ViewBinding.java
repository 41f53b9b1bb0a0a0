/*
 * Links ShareFragment's annotated view fields to the views of an inflated layout, and unlinks them
 * again. The constructor looks up each view by its id and checks its type, throwing if a view is
 * absent or of another class. unbind clears all six fields, so the fragment holds no views
 * afterwards.
 */
package me.taldenex.simpleprints.shareLayout;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.taldenex.simpleprints.R;

public class ShareFragment_ViewBinding implements Unbinder {
  private ShareFragment target;

  public ShareFragment_ViewBinding(ShareFragment target, View source) {
    this.target = target;

    target.bookHardCoverImageView = Utils.findRequiredViewAsType(source, R.id.share_book_image, "field 'bookHardCoverImageView'", SimpleDraweeView.class);
    target.bookLayout = Utils.findRequiredViewAsType(source, R.id.share_book_layout, "field 'bookLayout'", RelativeLayout.class);
    target.shareEmailToTestTextView = Utils.findRequiredViewAsType(source, R.id.share_email_to_test, "field 'shareEmailToTestTextView'", TextView.class);
    target.shareViaEmailLayout = Utils.findRequiredViewAsType(source, R.id.share_via_email, "field 'shareViaEmailLayout'", LinearLayout.class);
    target.shareOnFacebookLayout = Utils.findRequiredViewAsType(source, R.id.share_on_facebook, "field 'shareOnFacebookLayout'", LinearLayout.class);
    target.shareMoreOptionLayout = Utils.findRequiredViewAsType(source, R.id.share_more_options, "field 'shareMoreOptionLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ShareFragment target = this.target;
    // A second unbind call finds the target already cleared and throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are cleared, so even the first unbind leaves this
    // binding unusable.
    this.target = null;

    target.bookHardCoverImageView = null;
    target.bookLayout = null;
    target.shareEmailToTestTextView = null;
    target.shareViaEmailLayout = null;
    target.shareOnFacebookLayout = null;
    target.shareMoreOptionLayout = null;
  }
}
