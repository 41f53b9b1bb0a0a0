/*
 * Delivers the LastOrder record, or a failure through onFailed.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.LastOrder;

public interface OnGetLastOrderListener extends GenericListener<LastOrder> {
}
