/*
 * Delivers a single Page, or the failure through onFailed.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Page;

public interface OnGetPageListener extends GenericListener<Page> {
}
