/*
 * Shows a themed promo code prompt through a second AlertDialog that the constructor builds and
 * shows; this instance owns the bound views and click handlers, while the inner dialog is the one
 * put on screen. The inflated layout is bound to this object, so the Yes and No buttons call back
 * here. Each handler hides the keyboard, cancels the inner dialog and then notifies one of the two
 * listeners. A non-empty starting code is written into the field with the cursor after it.
 */
package me.taldenex.simpleprints.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.listener.OnCancelledPromoCodeListener;
import me.taldenex.simpleprints.listener.OnEnterPromoCodeListener;
import me.taldenex.simpleprints.util.KeyboardUtil;

public class PromoCodeDialog extends AlertDialog {
    private static final String TAG = PromoCodeDialog.class.getSimpleName();

    @BindView(R.id.dialog_promo_code_edit_text)
    protected EditText promoCodeEditText;

    private Context context;
    /**
     * The dialog actually on screen; the button handlers cancel it, not this instance.
     */
    private AlertDialog promoCode;
    private OnEnterPromoCodeListener yesListener;
    private OnCancelledPromoCodeListener noListener;
    private String couponCode;

    public PromoCodeDialog(Context context, String couponCode,
                           OnEnterPromoCodeListener yesListener,
                           OnCancelledPromoCodeListener noListener) {
        super(context);
        this.context = context;
        this.couponCode = couponCode;
        this.yesListener = yesListener;
        this.noListener = noListener;
        this.createPromoCodeDialog();
    }

    @OnClick(R.id.dialog_promo_code_no)
    protected void dialogButtonNoOnClick() {
        KeyboardUtil.hideSoftKeyboardOfEditText(super.getContext(), this.promoCodeEditText);
        this.promoCode.cancel();
        // Both listeners are invoked without a null check, so callers must supply non-null ones.
        this.noListener.onCancelledPromoCode();
    }

    @OnClick(R.id.dialog_promo_code_yes)
    protected void dialogButtonYesOnClick() {
        // The text is read before the dialog is cancelled and is passed on untrimmed, possibly
        // empty.
        String couponCode = this.promoCodeEditText.getText().toString();
        KeyboardUtil.hideSoftKeyboardOfEditText(super.getContext(), this.promoCodeEditText);
        this.promoCode.cancel();
        this.yesListener.onEnteredPromoCode(couponCode);
    }

    private void createPromoCodeDialog() {
        try {
            AlertDialog.Builder promoCodeDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this.context, R.style.AlertDialog));
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_promo_code, null);
            // Binding this object to the inflated view fills promoCodeEditText and wires the
            // buttons, so it must precede the setText below.
            ButterKnife.bind(this, dialogView);
            promoCodeDialogBuilder.setView(dialogView);
            this.promoCode = promoCodeDialogBuilder.create();
            this.promoCode.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            this.promoCode.show();
            // Null or empty leaves the field blank; for a code of length 6 the cursor is placed at
            // index 6, after the last character.
            if (!TextUtils.isEmpty(this.couponCode)) {
                this.promoCodeEditText.setText(this.couponCode);
                this.promoCodeEditText.setSelection(this.couponCode.length());
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so the constructor still returns normally.
            Log.e(TAG, "createPromoCodeDialog", e);
        }
    }
}
