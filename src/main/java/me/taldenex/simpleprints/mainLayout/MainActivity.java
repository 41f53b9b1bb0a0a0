/*
 * Entry screen. It calls ServerUtil's initDebugData, measures the screen, places the shared
 * MainFragment, and wires a MainPresenter with the account, analytics, books and features
 * repositories plus shared preferences. The fragment must exist before the presenter, whose
 * constructor registers itself on it. The fragment's onResume then starts the presenter.
 */
package me.taldenex.simpleprints.mainLayout;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.util.ActivityUtils;
import me.taldenex.simpleprints.util.ApplicationUtil;
import me.taldenex.simpleprints.util.ServerUtil;

public class MainActivity extends BaseActivity {

    public static final String TAG = "MainActivity";

    private MainContract.Presenter presenter;
    private MainFragment fragment;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setContentView(R.layout.activity_main);
        // mRootView is inherited from BaseActivity and points at the container the fragment goes
        // into.
        this.mRootView = (ViewGroup) super.findViewById(R.id.main_container);

        this.initData();
        this.drawFragment();
        this.createPresenter();
    }

    @Override
    protected void onDestroy() {
        this.presenter = null;
        // The fragment's onDestroy is invoked directly here, before both references are dropped.
        this.fragment.onDestroy();
        this.fragment = null;
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest intent instead of
        // the one that created this activity.
        setIntent(intent);
    }

    private void initData() {
        ServerUtil.getInstance().initDebugData(super.getApplicationContext());
        ApplicationUtil.calculateSizeOfScreen(this);
    }

    private void drawFragment() {
        this.fragment = MainFragment.getInstance();
        ActivityUtils.replaceFragmentToActivity(super.getSupportFragmentManager(), this.fragment, R.id.main_container);
    }

    private void createPresenter() {
        // Of the repositories, only the features repository is given the shared Volley instance.
        this.presenter = new MainPresenter(
                this,
                this.fragment,
                Injection.provideAccountRepository(super.getApplicationContext()),
                Injection.provideAnalyticsRepository(super.getApplicationContext()),
                Injection.provideBooksRepository(super.getApplicationContext()),
                Injection.provideFeaturesRepository(
                        super.getApplicationContext(),
                        SimplePrintsVolley.getInstance(super.getApplicationContext())
                ),
                Injection.provideSharedPreferencesUtil(super.getApplicationContext()));
    }


}
