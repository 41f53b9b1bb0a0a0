/*
 * Connects ResetPasswordDialog to its inflated view. The constructor assigns the email field and
 * routes the cancel and reset buttons to cancelOnClick and dialogButtonYesOnClick. unbind undoes
 * all of it and may run only once. ButterKnife.bind in the dialog's onCreateView creates this
 * binding.
 */
package me.taldenex.simpleprints.splashLayout;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class ResetPasswordDialog_ViewBinding implements Unbinder {
    private ResetPasswordDialog target;

    private View cancelButton;
    private View dialogButton;

    @UiThread
    public ResetPasswordDialog_ViewBinding(final ResetPasswordDialog target, View source) {
        this.target = target;

        // The findRequired lookups throw when an id is missing from the layout, naming the field
        // or method in the message.
        target.emailEditText = Utils.findRequiredViewAsType(source, R.id.dialog_reset_password_email, "field 'emailEditText'", EditText.class);
        cancelButton = Utils.findRequiredView(source, R.id.dialog_reset_password_cancel, "method 'cancelOnClick'");
        // DebouncingOnClickListener ignores repeat taps that arrive in quick succession, so a
        // double tap does not run the handler twice.
        cancelButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelOnClick();
            }
        });
        dialogButton = Utils.findRequiredView(source, R.id.dialog_reset_password_button, "method 'dialogButtonYesOnClick'");
        dialogButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dialogButtonYesOnClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ResetPasswordDialog target = this.target;
        // A second unbind throws, since the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emailEditText = null;

        // Listeners are removed so the buttons no longer hold a reference to the dialog before
        // their own references are dropped.
        cancelButton.setOnClickListener(null);
        cancelButton = null;
        dialogButton.setOnClickListener(null);
        dialogButton = null;
    }
}
