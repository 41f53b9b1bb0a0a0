/*
 * Callback type whose result payload is a Page, built on GenericListener.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Page;

public interface OnModifyPageListener extends GenericListener<Page> {
}
