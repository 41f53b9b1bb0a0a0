/*
 * Delivers the Facebook profile mapped to an Account, or a failure.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Account;

public interface OnGetFacebookProfileListener extends GenericListener<Account> {
}
