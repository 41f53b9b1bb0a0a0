/*
 * Delivers the newly created Page, or the failure through onFailed.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Page;

public interface OnCreateNewPageListener extends GenericListener<Page> {
}
