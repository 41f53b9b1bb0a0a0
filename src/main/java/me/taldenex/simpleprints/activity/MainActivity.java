/*
 * Entry screen that chooses the server type, starts Crashlytics and waits two seconds. It then
 * routes by whether an account is stored: to MyBooksActivity if one exists, otherwise to
 * SplashActivity. Both paths finish this activity, so pressing back does not return to it.
 */
package me.taldenex.simpleprints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ServerUtil;

public class MainActivity extends BaseActivity {

    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before the account check runs.
     */
    private static final int SPLASH_TIMEOUT = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindComponentViews();

        ServerUtil.getInstance().initServerType(this);
        Crashlytics.start(this);
        launchSimplePrints();
    }

    private void bindComponentViews() {
        mRootView = (ViewGroup) findViewById(R.id.main_layout);
    }

    private void checkAccountAndLaunchActivity() {
        AccountBusiness accountBusiness = (AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG);
        // A null account sends the user to SplashActivity; any stored account is logged through
        // toString and opens the book list.
        Account account = accountBusiness.getAccount();
        if (account != null) {
            Log.i(TAG, account.toString());
            launchMyBooks();
        } else {
            launchSplash();
        }
    }

    private void launchMyBooks() {
        Intent intent = new Intent(this, MyBooksActivity.class);
        startActivity(intent);
        finish();
    }

    private void launchSimplePrints() {
        // Replaces the inherited mHandler with a new Handler created on the main thread in
        // onCreate, so the delayed check also runs on the main thread.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAccountAndLaunchActivity();
            }
        }, SPLASH_TIMEOUT);
    }

    private void launchSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }
}
