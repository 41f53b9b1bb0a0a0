/*
 * ButterKnife view binding for ContactInfoFragment: the constructor fills the email and phone
 * EditText fields from the source view, and unbind clears them.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class ContactInfoFragment_ViewBinding implements Unbinder {
  private ContactInfoFragment target;

  public ContactInfoFragment_ViewBinding(ContactInfoFragment target, View source) {
    this.target = target;

    // Both views are required; a layout without either one fails here.
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.checkout_contact_info_email, "field 'emailEditText'", EditText.class);
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.checkout_contact_info_phone_number, "field 'phoneEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    ContactInfoFragment target = this.target;
    // Unbinding twice throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailEditText = null;
    target.phoneEditText = null;
  }
}
