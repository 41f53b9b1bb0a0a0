/*
 * Two-button bar screen that hides the right button after the parent onCreate builds the bar.
 */
package me.taldenex.simpleprints.activity.base;

import android.os.Bundle;

public abstract class LeftButtonNavBarActivity extends TwoButtonNavBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.hideRightButton();
    }

}
