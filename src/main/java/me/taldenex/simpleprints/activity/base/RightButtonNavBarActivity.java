/*
 * Two-button bar screen that hides the left button after the parent onCreate builds the bar.
 */
package me.taldenex.simpleprints.activity.base;

import android.os.Bundle;

public abstract class RightButtonNavBarActivity extends TwoButtonNavBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideLeftButton();
    }

}
