/*
 * Extends the base screen with access to the signed-in account. onCreate fetches AccountBusiness
 * from ServiceRegistry and, when an account exists, tags Crashlytics reports with the account's
 * email.
 */
package me.taldenex.simpleprints.activity.base;

import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class BaseAuthenticatedActivity extends BaseActivity {

    private static final String TAG = "BaseAuthenticatedActivity";

    private AccountBusiness accountBusiness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getAccount depends on this lookup, so it can be used only after onCreate.
        accountBusiness = (AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG);
        logUserForCrashlytics();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public Account getAccount() {
        return accountBusiness.getAccount();
    }

    private void logUserForCrashlytics() {
        if (getAccount() != null) {
            FirebaseCrashlytics.getInstance().setUserId(getAccount().getEmail());
        }
    }

}
