package me.taldenex.simpleprints.widget;

import android.app.Activity;
import android.view.View;

import me.taldenex.simpleprints.widget.dialog.TestModeDialog;

/**
 * Invisible corner button: a long press opens the test mode dialog.
 */
public class TestModeButton extends View {

    public TestModeButton(final Activity activity) {
        super(activity);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog shows itself when it is built.
                new TestModeDialog(activity);
                return true;
            }
        });
    }
}
