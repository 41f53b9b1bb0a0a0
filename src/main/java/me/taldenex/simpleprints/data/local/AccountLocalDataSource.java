/*
 * Account storage behind the AccountDataSource interface, kept as one lazily created shared
 * instance until destroyInstance clears it. Each call looks up the database-level account source
 * in the service registry by its TAG and forwards to it, so that service must be registered before
 * either method runs.
 */
package me.taldenex.simpleprints.data.local;

import android.content.Context;

import me.taldenex.simpleprints.data.source.AccountDataSource;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class AccountLocalDataSource implements AccountDataSource {
    private static final String TAG = AccountDataSource.class.getSimpleName();

    private static AccountLocalDataSource INSTANCE = null;

    /**
     * The first context passed is kept; later calls return the same instance and ignore their
     * argument until destroyInstance clears it.
     */
    public static AccountLocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AccountLocalDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private Context context;

    private AccountLocalDataSource(Context context) {
        super();
        this.context = context;
    }


    @Override
    public Account getAccount() {
        // The fully qualified AccountDataSource here is the database-level one, distinct from the
        // interface this class implements; it is looked up on each call rather than at
        // construction.
        return ((me.taldenex.simpleprints.database.datasource.AccountDataSource)
                ServiceRegistry.getService(me.taldenex.simpleprints.database.datasource.AccountDataSource.TAG)).getAccount();
    }

    @Override
    public void updateAccount(Account account) {
        ((me.taldenex.simpleprints.database.datasource.AccountDataSource)
                ServiceRegistry.getService(me.taldenex.simpleprints.database.datasource.AccountDataSource.TAG)).updateAccount(account);
    }
}
