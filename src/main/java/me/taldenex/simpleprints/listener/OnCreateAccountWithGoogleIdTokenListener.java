/*
 * Delivers the Account created from a Google ID token, or the failure.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Account;

public interface OnCreateAccountWithGoogleIdTokenListener extends GenericListener<Account> {
}
