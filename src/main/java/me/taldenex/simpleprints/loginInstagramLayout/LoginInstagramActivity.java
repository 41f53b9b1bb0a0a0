/*
 * Hosts the Instagram login screen. On creation it sets its layout, places the shared
 * LoginInstagramFragment in the container, and then builds a LoginInstagramPresenter from that
 * fragment and the Instagram repository.
 */
package me.taldenex.simpleprints.loginInstagramLayout;

import android.os.Bundle;

import butterknife.ButterKnife;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.util.ActivityUtils;

public class LoginInstagramActivity extends LeftButtonNavBarActivity {

    private static final String TAG = "LoginInstagramActivity";

    private LoginInstagramFragment view;
    private LoginInstagramContract.Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_login_instagram);
        ButterKnife.bind(this);

        drawComponentView();
    }

    private void drawComponentView() {
        // Order matters here: the presenter constructor rejects a null view and calls setPresenter
        // on it, so the fragment must exist first.
        drawFragment();
        createPresenter();
    }

    private void drawFragment() {
        // getInstance may hand back the fragment cached behind its weak reference rather than a
        // new one.
        if (view == null)
            view = LoginInstagramFragment.getInstance();
        ActivityUtils.replaceFragmentToActivity(super.getSupportFragmentManager(), view, R.id.activity_login_instagram_container);
    }

    private void createPresenter() {
        presenter = new LoginInstagramPresenter(
                view,
                Injection.provideInstagramRepository()
        );
    }
}
