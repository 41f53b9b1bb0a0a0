/*
 * Delivers a place detail as an Address, or a failure through onFailed.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Address;

public interface OnGetPlaceDetailListener extends GenericListener<Address> {
}
