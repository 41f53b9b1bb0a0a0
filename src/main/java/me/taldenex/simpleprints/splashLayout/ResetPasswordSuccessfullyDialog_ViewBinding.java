/*
 * Connects ResetPasswordSuccessfullyDialog to its inflated view by assigning the email text view
 * and routing the return button to returnButtonOnClick through a debounced listener. unbind may
 * run once: it clears the target, the field and the button's listener, and a second call throws.
 */
package me.taldenex.simpleprints.splashLayout;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class ResetPasswordSuccessfullyDialog_ViewBinding implements Unbinder {
    private ResetPasswordSuccessfullyDialog target;

    private View returnButton;

    @UiThread
    public ResetPasswordSuccessfullyDialog_ViewBinding(final ResetPasswordSuccessfullyDialog target, View source) {
        this.target = target;

        // Throws if the layout lacks either id, so the layout must define both the text view and
        // the return button.
        target.emailTextView = Utils.findRequiredViewAsType(source, R.id.dialog_reset_password_successfully_email, "field 'emailTextView'", TextView.class);
        returnButton = Utils.findRequiredView(source, R.id.dialog_reset_password_successfully_return_button, "method 'returnButtonOnClick'");
        returnButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.returnButtonOnClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ResetPasswordSuccessfullyDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.emailTextView = null;

        // Removing the listener drops the button's hold on the dialog before the button reference
        // is cleared.
        returnButton.setOnClickListener(null);
        returnButton = null;
    }
}
