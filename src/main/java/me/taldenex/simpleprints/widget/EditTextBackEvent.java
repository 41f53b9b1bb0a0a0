package me.taldenex.simpleprints.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * EditText that reports closing the keyboard with Back as the DONE editor action, so leaving the
 * field that way applies it like the DONE key does.
 */
public class EditTextBackEvent extends EditText {

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
