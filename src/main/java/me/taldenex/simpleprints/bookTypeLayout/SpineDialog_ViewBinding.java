/*
 * Connects a SpineDialog to its views: fills spineEditText, spineWarningText and clearTextButton,
 * forwards each text change to onSpineTextChanged, and sends clicks on the clear and set buttons
 * to their handlers. The views and the watcher are kept in fields so unbind can detach them and
 * null the dialog's fields. SpineDialog.createSpineDialog binds against its inflated layout, which
 * goes through the two-argument constructor; the one-argument form searches the dialog's own
 * window instead.
 */
package me.taldenex.simpleprints.bookTypeLayout;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class SpineDialog_ViewBinding implements Unbinder {
    private SpineDialog target;

    private View spineEditTextView;
    private TextWatcher spineEditTextWatcher;
    private View clearTextButtonView;
    private View setTextButtonView;

    @UiThread
    public SpineDialog_ViewBinding(SpineDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SpineDialog_ViewBinding(final SpineDialog target, View source) {
        this.target = target;

        View view;
        // The description names both the field and the handler that depend on this view, and is
        // used in the error thrown when the view is missing.
        view = Utils.findRequiredView(source, R.id.dialog_add_spine_text_edit, "field 'spineEditText' and method 'onSpineTextChanged'");
        target.spineEditText = Utils.castView(view, R.id.dialog_add_spine_text_edit, "field 'spineEditText'", EditText.class);
        spineEditTextView = view;
        // Only onTextChanged forwards anything; the other two callbacks are required by
        // TextWatcher and do nothing.
        spineEditTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // castParam casts the CharSequence to the Editable the handler takes, and fails
                // with a described error if it is not one.
                target.onSpineTextChanged(Utils.castParam(p0, "onTextChanged", 0, "onSpineTextChanged", 0, Editable.class));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(spineEditTextWatcher);
        target.spineWarningText = Utils.findRequiredViewAsType(source, R.id.dialog_add_spine_warning, "field 'spineWarningText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.dialog_clear_spine_text_button, "field 'clearTextButton' and method 'clearSpineTextButtonOnClick'");
        target.clearTextButton = Utils.castView(view, R.id.dialog_clear_spine_text_button, "field 'clearTextButton'", Button.class);
        clearTextButtonView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run the
        // handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearSpineTextButtonOnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.dialog_set_spine_text_button, "method 'setSpineTextButtonOnClick'");
        // This button has no field in the dialog; its view is kept only so unbind can remove the
        // listener.
        setTextButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setSpineTextButtonOnClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SpineDialog target = this.target;
        // A second unbind throws rather than repeating the cleanup.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After these fields are nulled, the watcher and both click listeners are detached so the
        // views no longer call into the dialog.
        target.spineEditText = null;
        target.spineWarningText = null;
        target.clearTextButton = null;

        ((TextView) spineEditTextView).removeTextChangedListener(spineEditTextWatcher);
        spineEditTextWatcher = null;
        spineEditTextView = null;
        clearTextButtonView.setOnClickListener(null);
        clearTextButtonView = null;
        setTextButtonView.setOnClickListener(null);
        setTextButtonView = null;
    }
}
