/*
 * Connects a paper type row holder's public view fields to the views in an inflated row layout,
 * and later clears them. The constructor looks up each view by id inside the given source view and
 * stores it on the holder. unbind drops the holder reference first and then nulls every field it
 * set. unbind can run only once for each binding.
 */
package me.taldenex.simpleprints.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.taldenex.simpleprints.R;

public class CheckoutPaperTypesAdapter$PaperTypeViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields this binding fills; a null value here marks a binding that unbind has
   * already cleared.
   */
  private CheckoutPaperTypesAdapter.PaperTypeViewHolder target;

  @UiThread
  public CheckoutPaperTypesAdapter$PaperTypeViewHolder_ViewBinding(CheckoutPaperTypesAdapter.PaperTypeViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing from source or the view is not of the
    // given class, and the quoted field name appears in that error.
    target.paperTypeImageView = Utils.findRequiredViewAsType(source, R.id.row_checkout_paper_type_image, "field 'paperTypeImageView'", SimpleDraweeView.class);
    // The cover needs no particular view class, so the plain lookup with no cast is used.
    target.transparentCoverView = Utils.findRequiredView(source, R.id.row_checkout_paper_type_transparent_cover, "field 'transparentCoverView'");
    target.paperTypeToggleButton = Utils.findRequiredViewAsType(source, R.id.row_checkout_paper_type_toggle_button, "field 'paperTypeToggleButton'", ImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.row_checkout_paper_type_name, "field 'nameTextView'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.row_checkout_paper_type_price, "field 'priceTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.row_checkout_paper_type_description, "field 'descriptionTextView'", TextView.class);
    target.learnMoreTextView = Utils.findRequiredViewAsType(source, R.id.row_checkout_paper_type_learn_more, "field 'learnMoreTextView'", TextView.class);
    target.detailLayout = Utils.findRequiredViewAsType(source, R.id.row_checkout_paper_type_detail_layout, "field 'detailLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckoutPaperTypesAdapter.PaperTypeViewHolder target = this.target;
    // A second unbind call on the same binding throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so a later call hits the check above.
    this.target = null;

    target.paperTypeImageView = null;
    target.transparentCoverView = null;
    target.paperTypeToggleButton = null;
    target.nameTextView = null;
    target.priceTextView = null;
    target.descriptionTextView = null;
    target.learnMoreTextView = null;
    target.detailLayout = null;
  }
}
