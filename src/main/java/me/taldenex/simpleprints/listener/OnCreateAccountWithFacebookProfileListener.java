/*
 * Delivers the Account created from a Facebook profile, or the failure.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Account;

public interface OnCreateAccountWithFacebookProfileListener extends GenericListener<Account> {
}
