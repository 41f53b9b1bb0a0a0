/*
 * Gives subclasses the auth key of the locally stored account, looked up on each call and null
 * when no account is stored.
 */
package me.taldenex.simpleprints.business;

import me.taldenex.simpleprints.database.datasource.AccountDataSource;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class BaseBusiness {

    protected String getAuthKey(){
        String authKey = null;
        // Because the lookup happens on every call, a sign-in or logout is reflected the next time
        // the key is requested.
        AccountDataSource accountDataSource = (AccountDataSource) ServiceRegistry.getService(AccountDataSource.TAG);
        Account account = accountDataSource.getAccount();
        if (account != null){
            authKey = account.getAuthKey();
        }
        return authKey;
    }
}
