/*
 * Reads and replaces the stored account, synchronously, with no listener.
 */
package me.taldenex.simpleprints.data.source;

import me.taldenex.simpleprints.database.table.Account;

public interface AccountDataSource {
    Account getAccount();

    void updateAccount(Account account);
}
