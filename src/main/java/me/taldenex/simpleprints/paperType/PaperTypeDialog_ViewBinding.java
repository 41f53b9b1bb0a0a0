/*
 * ButterKnife binding for PaperTypeDialog. The constructor finds each annotated view in the
 * inflated source, assigns it to the dialog's fields and attaches click listeners to the select
 * and close buttons. unbind reverses this by nulling the fields and detaching the listeners, and
 * it may run only once.
 */
package me.taldenex.simpleprints.paperType;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.taldenex.simpleprints.R;

public class PaperTypeDialog_ViewBinding implements Unbinder {
  private PaperTypeDialog target;

  /**
   * Holds the select button view so unbind can clear its click listener.
   */
  private View view2131296546;

  /**
   * Holds the close button view for the same reason.
   */
  private View view2131296541;

  public PaperTypeDialog_ViewBinding(final PaperTypeDialog target, View source) {
    this.target = target;

    View view;
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.dialog_paper_type_name, "field 'nameTextView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.dialog_paper_type_image, "field 'imageView'", SimpleDraweeView.class);
    target.standardDetailLayout = Utils.findRequiredViewAsType(source, R.id.dialog_paper_type_standard_detail_layout, "field 'standardDetailLayout'", LinearLayout.class);
    target.premiumDetailLayout = Utils.findRequiredViewAsType(source, R.id.dialog_paper_type_premium_detail_layout, "field 'premiumDetailLayout'", LinearLayout.class);
    target.hingedDetailLayout = Utils.findRequiredViewAsType(source, R.id.dialog_paper_type_hinged_detail_layout, "field 'hingedDetailLayout'", LinearLayout.class);
    // The select button backs both a field and a click handler, so it is looked up once and then
    // cast to Button.
    view = Utils.findRequiredView(source, R.id.dialog_paper_type_select_button, "field 'selectPaperTypeButton' and method 'selectButtonOnClick'");
    target.selectPaperTypeButton = Utils.castView(view, R.id.dialog_paper_type_select_button, "field 'selectPaperTypeButton'", Button.class);
    view2131296546 = view;
    // DebouncingOnClickListener filters out repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectButtonOnClick();
      }
    });
    // The close button has no field, only a click handler.
    view = Utils.findRequiredView(source, R.id.dialog_paper_type_close_button, "method 'closeButtonOnClick'");
    view2131296541 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButtonOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    PaperTypeDialog target = this.target;
    // A second unbind call throws here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTextView = null;
    target.imageView = null;
    target.standardDetailLayout = null;
    target.premiumDetailLayout = null;
    target.hingedDetailLayout = null;
    target.selectPaperTypeButton = null;

    view2131296546.setOnClickListener(null);
    view2131296546 = null;
    view2131296541.setOnClickListener(null);
    view2131296541 = null;
  }
}
