/*
 * Replaces the action bar's content with an inflated bar that holds a title between a left and a
 * right button. onCreate runs in a fixed order: parent setup, inflating and binding the views,
 * attaching them as the custom action bar view, then wiring clicks. Subclasses can therefore hide
 * or retitle the buttons only after calling super.onCreate. By default the left button goes back,
 * and the right button does nothing until onRightButtonClick is overridden.
 */
package me.taldenex.simpleprints.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

public abstract class TwoButtonNavBarActivity extends BaseAuthenticatedActivity {

    public View navBarView;
    protected LinearLayout leftLinearLayout, rightLinearLayout;
    protected TextView titleTextView, leftTitleTextView, rightTitleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindComponentView();
        initActionBar();
        setListeners();
    }

    protected void bindComponentView() {
        // No root is passed, so the layout's own root params are dropped, and initActionBar
        // supplies MATCH_PARENT params through setCustomView.
        navBarView = LayoutInflater.from(this).inflate(R.layout.two_button_nav_bar, null);
        leftLinearLayout = navBarView.findViewById(R.id.action_bar_left_button);
        rightLinearLayout = navBarView.findViewById(R.id.action_bar_right_button);
        titleTextView = navBarView.findViewById(R.id.action_bar_title);
        leftTitleTextView = navBarView.findViewById(R.id.action_bar_left_title);
        rightTitleTextView = navBarView.findViewById(R.id.action_bar_right_title);
    }

    /**
     * Place the title textView between the left and right buttons
     */
    protected void setLeftAndRightOfTitle() {
        // Edits the title's existing params in place, placing the title right of the left button
        // and left of the right one. The title's parent must be a RelativeLayout for this cast to
        // hold.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, R.id.action_bar_left_button);
        params.addRule(RelativeLayout.LEFT_OF, R.id.action_bar_right_button);
    }

    private void initActionBar() {
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
        ActionBar actionBar = super.getSupportActionBar();
        if (actionBar != null) {
            // The mask covers custom, title and home, and the value turns on only custom. The
            // default title and home icon are hidden while the bar is shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setCustomView(navBarView, layout);
        }

        // Once attached, the bar's parent is the toolbar, and zeroing its content insets lets the
        // bar span the full width. Without an action bar the bar has no parent, and this step is
        // skipped.
        Toolbar parent = (Toolbar) navBarView.getParent();
        if (parent != null) {
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    protected void setListeners() {
        // Clicks go through OnSingleClickListener to the overridable hooks below.
        leftLinearLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                onLeftButtonClick();
            }
        });

        rightLinearLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                onRightButtonClick();
            }
        });
    }

    protected void onLeftButtonClick() {
        // Default back action, which also plays the trans_right transition from BaseActivity.
        onBackPressed();
    }

    protected void hideLeftButton() {
        leftLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Empty by default, so the right button does nothing unless a subclass overrides this.
     */
    protected void onRightButtonClick() {

    }

    public void hideRightButton() {
        rightLinearLayout.setVisibility(View.GONE);
    }

    public void showRightButton() {
        rightLinearLayout.setVisibility(View.VISIBLE);
    }

    public void setTitleOfActionBar(String title) {
        titleTextView.setText(title);
    }

    protected void setLeftButtonTitle(String title) {
        leftTitleTextView.setText(title);
    }

    public String getRightButtonTitle() {
        return rightTitleTextView.getText().toString();
    }

    public void setRightButtonTitle(String title) {
        rightTitleTextView.setText(title);
    }

    public void hideLeftImage() {
        // Clears every compound drawable from the left title, leaving only its text.
        leftTitleTextView.setCompoundDrawables(null, null, null, null);
    }

}
