/*
 * Callback type whose result payload is an Account, built on GenericListener.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Account;

public interface OnSignInListener extends GenericListener<Account> {
}
